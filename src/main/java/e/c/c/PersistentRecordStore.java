/*
 * Keeps a named set of byte-array records in a Hashtable keyed by Integer id, together with a
 * running mod count, a last-modified time and the next id to assign. Every add, set or delete
 * checks the open flag and changes the table under the object lock. It then has the StoreHost save
 * the whole store and finally notifies listeners outside the lock. readFrom and writeTo share one
 * stream layout: name, mod count, timestamp, next id, then id, length and bytes for each record,
 * optionally passed through xorCipher. The host owns the open flag through setOpen and must set it
 * before any access, since nearly every method throws on a closed store.
 */
package e.c.c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.platform.AppInitializer;

import shared.onyx.microedition.lcdui.uninstall.UninstallPolicy;

public class PersistentRecordStore extends RecordStore {
    protected Hashtable records = new Hashtable();
    private int modCount = 0;
    private long lastModified = 0;
    /**
     * Ids only grow and are saved with the store, so a deleted id is not handed out again: with
     * ids 1, 2 and 3 and id 2 deleted, the next add returns 4.
     */
    private int nextRecordId = 1;
    private transient Vector listeners = new Vector();
    private String name;
    private transient boolean open;
    private transient StoreHost host;
    private UninstallPolicy mode;

    public PersistentRecordStore(StoreHost host, UninstallPolicy mode) {
        this.host = host;
        this.mode = mode;
    }

    public PersistentRecordStore(StoreHost host, String name, UninstallPolicy mode) {
        super();
        this.host = host;

        // Names longer than 32 characters are cut to their first 32.
        if (name.length() <= 32) {
            this.name = name;
        } else {
            this.name = name.substring(0, 32);
        }

        this.mode = mode;
        this.open = false;
    }

    /**
     * Event 1 maps to onRecordAdded, 3 to onRecordChanged and 4 to onRecordDeleted. A RecordLogger
     * gets every event raw instead, so event 2, sent by getRecordInto, reaches only loggers.
     */
    private void notifyListeners(int event, int id) {
        long timestamp = System.currentTimeMillis();

        if (listeners != null) {
            Enumeration e = listeners.elements();

            while (e.hasMoreElements()) {
                RecordListener l = (RecordListener)e.nextElement();

                // Record listener, offer all data
                if (l instanceof RecordLogger) {
                    ((RecordLogger)l).onRecordEvent(event, timestamp, this, id);
                } else {
                    switch (event) {
                    case 3:
                        l.onRecordChanged(this, id);

                        break;

                    case 1:
                        l.onRecordAdded(this, id);

                        break;

                    case 4:
                        l.onRecordDeleted(this, id);

                        break;
                    }
                }
            }
        }
    }

    /**
     * XORs each byte with the settings key byte at the same index, and bytes past the key's length
     * are copied unchanged, so applying it twice restores the input. If fetching the key fails,
     * the input array itself is returned.
     */
    public static byte[] xorCipher(final byte[] buffer) {
        try {
            final byte[] key = AppInitializer.getSettings().getKeyBytes();
            final byte[] out = new byte[buffer.length];

            for (int i = 0; i < buffer.length; i++) {
                out[i] = i < key.length ? (byte)(buffer[i] ^ key[i]) : buffer[i];
            }

            return out;
        } catch (Exception e) {
            e.printStackTrace();

            return buffer;
        }
    }

    @Override
    public int addRecord(byte[] data, int offset, int numBytes) {
        if (!open) {
            throw new RecordStoreNotOpenException();
        }

        if ((data == null) && (numBytes > 0)) {
            throw (RecordStoreException)null;
        }

        // The size limit applies to this one record, not to the store's total.
        if (numBytes > host.getMaxSize(this)) {
            throw new RecordStoreFullException();
        }

        byte[] userData = new byte[numBytes];

        if (data != null) {
            System.arraycopy(data, offset, userData, 0, numBytes);
        }

        int id;

        synchronized (this) {
            records.put(new Integer(nextRecordId), userData);
            modCount++;
            id = nextRecordId;
            nextRecordId++;
            lastModified = System.currentTimeMillis();
        }

        // Saving and notifying happen after the lock is released, so a listener that reads the
        // store back, such as an enumerator rebuilding, sees the new record.
        host.saveRecord(this);

        notifyListeners(1, id);

        return id;
    }

    @Override
    public void close() {
        if (!open) {
            throw new RecordStoreNotOpenException();
        }

        // Dropping listeners here also detaches enumerators that were kept updated, so they stop
        // rebuilding after close.
        if (listeners != null) {
            listeners.removeAllElements();
        }

        // Must run before open is cleared, because getName throws on a closed store.
        host.onEvent(9, getName());

        open = false;
    }

    @Override
    public void deleteRecord(int recordId) {
        if (!open) {
            throw new RecordStoreNotOpenException();
        }

        synchronized (this) {
            if (records.remove(new Integer(recordId)) == null) {
                throw new InvalidRecordIdException();
            }

            modCount++;
            lastModified = System.currentTimeMillis();
        }

        host.saveRecord(this);
        notifyListeners(4, recordId);
    }

    @Override
    public RecordEnumerator enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) {
        if (!open) {
            throw new RecordStoreNotOpenException();
        }

        return new FilteredRecordEnumerator(this, filter, comparator, keepUpdated);
    }

    @Override
    public int getNumRecords() {
        if (!open) {
            throw new RecordStoreNotOpenException();
        }

        synchronized (this) {
            return records.size();
        }
    }

    @Override
    public byte[] getRecord(int recordId) {
        synchronized (this) {
            // getRecordSize checks the open flag and the id before any copy. A zero-length record
            // comes back as null rather than as an empty array.
            byte[] data = new byte[getRecordSize(recordId)];
            getRecordInto(recordId, data, 0);

            return (data.length < 1) ? null : data;
        }
    }

    @Override
    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) {
        if (!open) {
            throw new RecordStoreNotOpenException();
        }

        if (numBytes > host.getMaxSize(this)) {
            throw new RecordStoreFullException();
        }

        byte[] userData = new byte[numBytes];
        System.arraycopy(newData, offset, userData, 0, numBytes);

        synchronized (this) {
            Integer key = new Integer(recordId);

            // Removing before putting keeps an unknown id from being added. A known id keeps its
            // number and only its bytes are replaced.
            if (records.remove(key) != null) {
                records.put(key, userData);
            } else {
                throw new InvalidRecordIdException("id=" + key);
            }

            modCount++;
            lastModified = System.currentTimeMillis();
        }

        host.saveRecord(this);
        notifyListeners(3, recordId);
    }

    public void addListener(RecordListener listener) {
        // Registering the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public UninstallPolicy getMode() {
        return mode;
    }

    public String getName() {
        if (!open) {
            throw new RecordStoreNotOpenException();
        }

        return name;
    }

    public int getRecordInto(int recordId, byte[] userData, int offset) {
        int size;

        synchronized (this) {
            size = getRecordSize(recordId);
            byte[] wholeData = (byte[])records.get(new Integer(recordId));
            // getRecordSize has already thrown for an unknown id, so wholeData is non-null here
            // and size matches its length.
            System.arraycopy(wholeData, 0, userData, offset, size);
        }

        notifyListeners(2, recordId);

        return size;
    }

    public int getRecordSize(int recordId) {
        if (!open) {
            throw new RecordStoreNotOpenException();
        }

        synchronized (this) {
            byte[] userData = (byte[])records.get(new Integer(recordId));

            if (userData == null) {
                throw new InvalidRecordIdException();
            }

            return userData.length;
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void load(DataInputStream in) throws IOException {
        readFrom(in, false);
    }

    public void readFrom(DataInputStream in, boolean xorCipher) throws IOException {
        name = in.readUTF();
        modCount = in.readInt();
        lastModified = in.readLong();
        nextRecordId = in.readInt();

        if (nextRecordId > 1000000) {
            throw new IOException("Max RecordID reached!");
        }

        // Reading stops with an IOException when the stored next id exceeds 1000000 or a record
        // claims more than 500 KiB. The loop has no count and ends only on EOFException, so a
        // stream cut inside a record drops that record and keeps the earlier ones.
        try {
            while (true) {
                int id = in.readInt();
                int length = in.readInt();

                if (length > 500 * 1024) {
                    // error if a record is bigger than 500 kB
                    throw new IOException("Err RecordLength!");
                }

                byte[] data = new byte[length];
                in.readFully(data, 0, length);

                if (xorCipher) {
                    data = xorCipher(data);
                }

                // Records already in the table are kept, and an id read again replaces the earlier
                // bytes.
                records.put(new Integer(id), data);
            }
        } catch (EOFException e) {
        }
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void save(DataOutputStream out) throws IOException {
        writeTo(out, false);
    }

    public void writeTo(DataOutputStream out, boolean xorCipher) throws IOException {
        out.writeUTF(name);
        out.writeInt(modCount);
        out.writeLong(lastModified);
        out.writeInt(nextRecordId);

        // Records are written in Hashtable order; readFrom does not depend on that order, since
        // each record carries its id.
        Enumeration e = records.keys();

        while (e.hasMoreElements()) {
            Integer key = (Integer)e.nextElement();
            out.writeInt(key.intValue());

            byte[] data = (byte[])records.get(key);

            if (xorCipher) {
                data = xorCipher(data);
            }

            out.writeInt(data.length);
            out.write(data);
        }
    }
}
