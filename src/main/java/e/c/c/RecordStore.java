/*
 * Static methods pass opening and deleting stores by name to MIDlet.platformServices. Each
 * instance method body is throw null, which throws NullPointerException, so a record operation
 * works only on an object whose class overrides it.
 */
package e.c.c;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.uninstall.UninstallPolicy;

/**
 * Base record store; opening and deleting stores goes through the MIDlet's store manager.
 */
public class RecordStore {
    public static void deleteStore(String recordStoreName) {
        MIDlet.platformServices.deleteStore(recordStoreName);
    }

    /**
     * The name, the create flag and the uninstall policy are passed through unchanged, and the
     * store that platformServices returns is handed back as is.
     */
    public static RecordStore openStore(String recordStoreName, boolean createIfNecessary, UninstallPolicy mode) {
        return MIDlet.platformServices.openStore(recordStoreName, createIfNecessary, mode);
    }

    public int addRecord(byte[] data, int offset, int numBytes) {
        throw null;
    }

    public void close() {
        throw null;
    }

    public void deleteRecord(int recordId) {
        throw null;
    }

    public RecordEnumerator enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) {
        throw null;
    }

    public int getNumRecords() {
        throw null;
    }

    public byte[] getRecord(int recordId) {
        throw null;
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) {
        throw null;
    }
}
