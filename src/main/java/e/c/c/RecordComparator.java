package e.c.c;

/**
 * FilteredRecordEnumerator treats only 1 as greater and 0 as equal; anything else sorts as less.
 */
public interface RecordComparator {
    /// Compares the two byte arrays.
    public int compare(byte[] rec1, byte[] rec2);
}
