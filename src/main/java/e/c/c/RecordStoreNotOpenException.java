/*
 * Record-store exception with only the implicit constructor, so it carries no message.
 */
package e.c.c;

public class RecordStoreNotOpenException extends RecordStoreException {
}
