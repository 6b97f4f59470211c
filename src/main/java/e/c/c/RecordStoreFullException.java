/*
 * Record-store exception with only the implicit no-argument constructor, so no message.
 */
package e.c.c;

public class RecordStoreFullException extends RecordStoreException {
}
