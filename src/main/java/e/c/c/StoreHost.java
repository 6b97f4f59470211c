/*
 * Host callbacks for PersistentRecordStore: size limit, saving, and named events.
 */
package e.c.c;

public interface StoreHost {
    public int getMaxSize(PersistentRecordStore store);

    public void saveRecord(PersistentRecordStore store);

    public void onEvent(int eventType, String recordStoreName);
}
