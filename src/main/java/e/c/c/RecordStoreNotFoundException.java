/*
 * Record-store exception whose single constructor requires a message for the base.
 */
package e.c.c;

public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException(String name) {
        super(name);
    }
}
