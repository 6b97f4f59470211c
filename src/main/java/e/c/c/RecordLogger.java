/*
 * Adds event hooks taking an event code and a timestamp.
 */
package e.c.c;

public interface RecordLogger extends RecordListener {
    void onLogEvent(int event, long timestamp, String storeName);

    void onRecordEvent(int event, long timestamp, RecordStore s, int id);
}
