package e.c.c;

/**
 * Decides which records an enumeration includes.
 */
public interface RecordFilter {
    /** Return true if the record data matches filter */
    public boolean accept(byte[] data);
}
