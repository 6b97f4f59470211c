package app.util;

/**
 * A string value kept as one record of a record store; recordId is -1 until it has been written.
 */
public class StoredRecord extends ValueEntry<String> {
    public int recordId;

    /**
     * Pass -1 for a value not yet written.
     */
    public StoredRecord(String value, int recordId) {
        this.value = value;
        this.recordId = recordId;
    }
}
