/*
 * Builds an in-memory list of a PersistentRecordStore's records, drops those the filter rejects
 * and orders the rest with the comparator, then walks the list with a cursor to hand out record
 * ids in that order. rebuildIndex reads the store's records table directly, so the list is a
 * snapshot. When the enumerator is built with updating set, its listener is registered on the
 * store and every add, change or delete rebuilds the snapshot.
 */
package e.c.c;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

public class FilteredRecordEnumerator implements RecordEnumerator {
    /**
     * Cursor into items. rebuildIndex does not reset it, so after a rebuild it points at the same
     * position in the new list, not at the same record.
     */
    private int index;
    private Vector items = new Vector();
    private RecordListener listener = new RecordListener() {
            @Override
            public void onRecordAdded(RecordStore s, int id) {
                rebuildIndex();
            }

            @Override
            public void onRecordChanged(RecordStore s, int id) {
                rebuildIndex();
            }

            @Override
            public void onRecordDeleted(RecordStore s, int id) {
                rebuildIndex();
            }
        };
    private PersistentRecordStore store;
    private RecordFilter filter;
    private RecordComparator comparator;

    public FilteredRecordEnumerator(PersistentRecordStore store, RecordFilter filter,
        RecordComparator comparator, boolean updating) {
        this.store = store;
        this.filter = filter;
        this.comparator = comparator;
        rebuildIndex();

        if (updating) {
            store.addListener(listener);
        }
    }

    @Override
    public boolean hasNextElement() {
        return (index < size());
    }

    @Override
    public int nextRecordId() {
        if (index >= size()) {
            throw new InvalidRecordIdException();
        }

        int id = ((RecordEntry)items.elementAt(index)).id;
        index++;

        return id;
    }

    public int size() {
        return items.size();
    }

    @Override
    public void rebuild() {
    }

    class RecordEntry {
        int id;
        byte[] data;

        RecordEntry(int id, byte[] data) {
            this.id = id;
            this.data = data;
        }
    }

    /**
     * Called from the constructor and from the listener. It clears items first, so repeated calls
     * never duplicate entries.
     */
    public void rebuildIndex() {
        items.removeAllElements();

        // Hashtable key order is unspecified, so without a comparator the enumeration order is
        // unspecified too.
        Enumeration e = store.records.keys();

        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            // Step 0: Fetch record
            byte[] data = (byte[])store.records.get(key);

            // Step 1: Cull according to filter
            if ((filter != null) && !filter.accept(data)) {
                continue;
            }

            // Step 2: Add entry
            items.add(new RecordEntry(((Integer)key).intValue(), data));
        }

        if (comparator != null) {
            Collections.sort(items,
                new Comparator() {
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        // Only an exact result of 1 counts as greater: 0 gives 0, and any other
                        // value, such as 2 or -1, gives -1.
                        int r = comparator.compare(((RecordEntry)obj1).data, ((RecordEntry)obj2).data);

                        if (r == 0) {
                            return 0;
                        }

                        if (r == 1) {
                            return 1;
                        }

                        return -1;
                    }
                });
        }
    }
}
