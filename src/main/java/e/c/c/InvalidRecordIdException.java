/*
 * Subtype of RecordStoreException, built with or without a message.
 */
package e.c.c;

public class InvalidRecordIdException extends RecordStoreException {
    public InvalidRecordIdException(String name) {
        super(name);
    }

    public InvalidRecordIdException() {
    }
}
