/*
 * Callbacks that each receive a store and a record id.
 */
package e.c.c;

public interface RecordListener {
    public void onRecordChanged(RecordStore s, int id);

    public void onRecordDeleted(RecordStore s, int id);

    public void onRecordAdded(RecordStore s, int id);
}
