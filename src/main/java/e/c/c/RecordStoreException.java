/*
 * Unchecked base of the record-store exceptions, so no method has to declare it.
 */
package e.c.c;

public class RecordStoreException extends RuntimeException {
    public RecordStoreException(String name) {
        super(name);
    }

    public RecordStoreException() {
    }
}
