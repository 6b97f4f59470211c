package e.c.c;

/**
 * Cursor over record ids. Check hasNextElement before each nextRecordId.
 */
public interface RecordEnumerator {
    /** Returns true if there are more records. */
    public boolean hasNextElement();

    /** Rebuilds the enumeration. */
    public void rebuild();

    /** Returns the id of the next record in the store. */
    public int nextRecordId();
}
