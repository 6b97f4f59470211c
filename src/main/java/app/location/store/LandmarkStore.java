/*
 * Prefix search over a key-sorted landmark store held on the file system, either as a directory or
 * as a .pk archive. find normalises the key, then findOffset walks index blocks from offset 0
 * until it reaches a subdivided offset. readAllRecords loads that block into a doubly linked list
 * of records, which is handed to a cursor. The cursor steps through records while their keys start
 * with the searched key, loading the following or preceding block through lastOffset and
 * firstOffset. These fields and firstRecord describe only the block read last. Stores are shared
 * per path through a static cache, so this block state is shared by every cursor on the same
 * store.
 */
package app.location.store;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import app.archive.LimitedInputStream;
import app.archive.ResourceOpener;
import app.crypto.StreamCipherBase;
import app.license2.LicenseManager;
import app.location.BinaryLandmark;
import app.location.Landmark;
import app.location.LandmarkCursor;
import app.util.Logger2;
import app.util.PropertyMap2;
import app.archive.FileOperation;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

public class LandmarkStore {

    /**
     * Cursor over the records whose keys start with the searched key.
     */
    private class Cursor2 implements LandmarkCursor {
        /**
         * previous and next are the neighbours of current within a loaded block, and refresh sets
         * them to null once they leave the key prefix. current is the record returned last.
         */
        private Record previous, current, next;
        private String key;
        private boolean nextAvailable, previousAvailable;

        /**
         * Skips forward from the given record over keys that sort before the searched key and
         * stops at the first prefix match. If a key sorts after the searched key, or the block
         * ends first, the cursor stays empty. previous starts as null, so hasPrevious is false at
         * first.
         */
        public Cursor2(Record next, String key) {
                this.key = key;
                this.next = next;
                if (next != null) {
                    do {
                        BinaryLandmark n = this.next;
                        if (n != null) {
                            String nKey = n.getKey();
                            int comparison = KeyUtil.comparePrefix(nKey, key);
                            if (comparison == 0) {
                                nextAvailable = true;
                                break;
                            }
                            else if (comparison > 0) {
                                this.next = null;
                                break;
                            }
                            else {
                                this.next = this.next.next;
                            }
                        }
                        else {
                            break;
                        }
                    } while (true);
                } else {
                    nextAvailable = false;
                    previousAvailable = false;
                }
            }

        /**
         * Rechecks both neighbours against the key and drops any that no longer match. This makes
         * the flags stop the walk at the first key outside the prefix in either direction.
         */
        private void refresh() {
            BinaryLandmark next = this.next;
            if ((next != null) && (KeyUtil.comparePrefix(next.getKey(), key) == 0)) {
                nextAvailable = true;
            } else {
                this.next = null;
                nextAvailable = false;
            }
            BinaryLandmark previous = this.previous;
            if ((previous != null) && (KeyUtil.comparePrefix(previous.getKey(), key) == 0)) {
                previousAvailable = true;
            } else {
                this.previous = null;
                previousAvailable = false;
            }
        }

        /**
         * Follows the link inside the loaded block. At the block's end it loads the block at
         * lastOffset, unless that offset is -1; loading replaces the store's current block.
         */
        private Record loadNext() {
            // this.next still holds the record that next() just made current, so this is the
            // record after current.
            Record next = this.next.next;
            if ((next == null) && (lastOffset != -1)) {
                next = readAllRecords(lastOffset);
            }
            return next;
        }

        /**
         * this.previous still holds the record that previous() just made current. When that record
         * has no back link, the block at firstOffset is loaded instead.
         */
        private Record loadPrevious() {
            Record previous = this.previous.previous;
            if ((previous == null) && (firstOffset != -1)) {
                // A record from a replaced block has lost its links, so count the steps back
                // from the tail of the reloaded block.
                int back = 0;
                // back is 0 when current is the first record of the loaded block, 1 when the
                // record after current is, and 2 otherwise. The loop below then steps that many
                // records back from the tail of the newly loaded block.
                if (this.previous != firstRecord) {
                    back = (this.next == firstRecord) ? 1 : 2;
                }
                previous = readAllRecords(firstOffset);
                // Move to the last record of the loaded block
                Record p;
                while ((p = previous.next) != null) {
                    previous = p;
                }
                while ((back-- > 0) && (previous != null)) {
                    previous = previous.previous;
                }
            }
            return previous;
        }

        @Override
        public boolean hasNext() {
            return nextAvailable;
        }

        @Override
        public boolean hasPrevious() {
            return previousAvailable;
        }

        @Override
        public Landmark next() {
            if (!nextAvailable) {
                throw new NoSuchElementException();
            }
            // Shifts the window one step forward. refresh must run after loadNext so that the
            // flags match the new neighbours.
            previous = current;
            current = next;
            next = loadNext();
            refresh();
            return current;
        }

        @Override
        public Landmark previous() {
            if (!previousAvailable) {
                throw new NoSuchElementException();
            }
            // Mirrors next(): shifts the window back, then rechecks the flags.
            next = current;
            current = previous;
            previous = loadPrevious();
            refresh();
            return current;
        }
    }

    /**
     * Stores keyed by the name passed to open. They are kept until clearCache runs.
     */
    private static Hashtable cache = new Hashtable();
    private PropertyMap2     properties = new PropertyMap2();

    /**
     * Header and trailer values of the block read last. The cursor uses them as the blocks before
     * and after it, and loads nothing when they are -1.
     */
    private int         firstOffset;
    private int         lastOffset;
    private int         recordCount = 0;
    private Record      firstRecord;
    /**
     * Set only by the license check in the constructor. When present, each record's data is passed
     * through it after being read.
     */
    private StreamCipherBase checksum = null;
    /**
     * 2 for a .pk archive; for a directory, 1 when a .bk entry comes before any .bin entry,
     * otherwise 0. It is or-ed with 8 whenever a stream is opened.
     */
    private int         mode;
    private String      path;

    private LandmarkStore(String file) throws Exception {
        path = file;
        FileConnection fcon = (FileConnection) Connector.open(file, Connector.READ);
        if (fcon.exists()) {
            path = file;
            // A .pk path is taken as an archive without a directory check. Any other existing path
            // must be a directory.
            if (file.endsWith(".pk") || file.endsWith(".PK")) {
                mode = 2;
            } else {
                if (fcon.isDirectory()) {
                    Enumeration e = fcon.listEntries();
                    mode = 0;
                    // The first .bk or .bin entry decides the mode
                    while (e.hasMoreElements()) {
                        String entry = (String) e.nextElement();
                        if (entry.endsWith(".bk") || (entry.endsWith(".BK"))) {
                            mode = 1;
                            break;
                        }
                        else if (entry.endsWith(".bin") || (entry.endsWith(".BIN"))) {
                            mode = 0;
                            break;
                        }
                    }
                }
                else {
                    throw new Exception("FileRecordStore on " + path + " does not exist");
                }
            }
        } else {
            throw new Exception("FileRecordStore on " + path + " does not exist");
        }
        // Optional license check
        loadProperties();
        // Mode 3 looks up a license by the hex-decoded ContentId property and mode 1 looks one up
        // without an id. When no license is found, opening the store fails.
        int rbfMode = properties.getInt("Mode");
        if (rbfMode == 3) {
            if ((checksum = LicenseManager.getInstance().getLicenseFile(TextUtils2.hexToBytes(getProperty("ContentId")))) == null) {
                throw new Exception(StringTable.errNoLicenseOpenMap);
            }
        } else if (rbfMode == 1) {
            if ((checksum = LicenseManager.getInstance().getLicenseFile(null)) == null) {
                throw new Exception(StringTable.errNoLicenseOpenMap);
            }
        }
    }

    private LandmarkCursor newEmptyCursor(String key) {
        return new Cursor2(null, key);
    }

    /**
     * Descends the index from the block at parentOffset. Each index block holds a skipped int, a
     * child count, key/offset pairs in order and one trailing offset. The search takes the offset
     * of the first key not sorting before the phrase under comparePrefix, or the trailing offset
     * when every key does, and repeats until the offset is subdivided. Any read error gives -1.
     */
    private int findOffset(String phrase, int parentOffset) {
        LimitedInputStream din = openFile2(parentOffset);
        if (din == null) {
            return -1;
        }
        try {
            din.readInt();
            int childCount = din.readInt();
            String key;
            int i = 0;
            int offset = 0;
            do {
                if (i >= childCount) {
                    break;
                }
                key = din.readUTF();
                offset = din.readInt();
                int comparison = KeyUtil.comparePrefix(key, phrase);
                if (comparison >= 0) {
                    break;
                }
                i++;
            } while (true);
            if (i == childCount) {
                // Reached only when no key matched, which includes a child count of zero.
                offset = din.readInt();
            }
            din.close();
            // A subdivided offset names a record block. Any other offset is a further index block,
            // searched by the recursive call.
            if (RecordPath.isSubdivided(offset)) {
                return offset;
            } else {
                return findOffset(phrase, offset);
            }
        } catch (Throwable e) {
            Logger2.errorLine("FREI.readRecord()");
            return -1;
        }
    }

    /**
     * The next open for a name rereads its files and repeats the license check.
     */
    public static void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Synchronized so that two callers cannot build separate stores for one name. A constructor
     * that throws leaves nothing in the cache.
     */
    public synchronized static LandmarkStore open (String name) throws Exception {
        LandmarkStore store = (LandmarkStore) cache.get(name);
        if (store == null) {
            store = new LandmarkStore(name);
            cache.put(name, store);
        }
        return store;
    }

    /**
     * Resolves the path for offset under the store path. It returns null, after logging, when
     * opening throws.
     */
    private LimitedInputStream openFile2(int offset) {
        LimitedInputStream limin = null;
        try {
            String filename = RecordPath.pathFor(offset);
            if (mode != 2) {
                // Avoid a double slash when not archived
                if (filename.startsWith("/")) {
                    filename = filename.substring(1);
                }
            }
            limin = ResourceOpener.openStreamDefault(path + filename, null, mode | 8);
        } catch (Exception ex) {
            Logger2.logErrorDetail("openFile()", ex);
        }
        return limin;
    }

    /**
     * Replaces the loaded block with the one at offset. It unlinks the old list, reads the header,
     * links the records in file order, and then reads the trailing int into lastOffset. The first
     * record is returned and also kept in firstRecord. Read errors are logged and rethrown as
     * RuntimeException.
     */
    private Record readAllRecords(int offset) {
        // Cutting the old links is what lets loadPrevious see a missing back link on a record from
        // the replaced block.
        clearRecords();
        LimitedInputStream din = openFile2(offset);
        readHeader(din);
        int i=1;
        try {
            Record last;
            Record r = readRecord(din);
            firstRecord = r;
            while (true) {
                if (i >= recordCount) {
                    lastOffset = din.readInt();
                    break;
                }
                last = r;
                r = readRecord(din);
                if (r != null) {
                    i++;
                    last.next = r;
                    r.previous = last;
                }
                else {
                    break;
                }
            }
        } catch (Throwable e) {
            Logger2.logErrorDetail("FREI.readAllRecords()" + " rec[" + i + "]", e);
            throw new RuntimeException("error during read from din");
        } finally {
            try {
                if (din != null) {
                    din.close();
                }
            }
            catch (Exception ioe) {
                Logger2.logErrorDetail("FREI.readAllRecords()" + " rec[" + i + "]", ioe);
            }
        }
        return firstRecord;
    }

    /**
     * Reads the two leading ints of a block. On an IOException, firstOffset and recordCount keep
     * their earlier values.
     */
    private void readHeader(LimitedInputStream din) {
        try {
            firstOffset = din.readInt();
            recordCount = din.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads X.bin under the store path into properties. A missing or unreadable file is only
     * logged, and the properties stay unloaded for the license check that follows.
     */
    private void loadProperties() {
        LimitedInputStream istr = null;
        String filename = null;
        try {
            // Load properties from file
            filename = FileOperation.joinPath(path, "X.bin");

            istr = ResourceOpener.openStreamDefault(filename, null, mode | 8);

            if (istr == null) {
                Logger2.errorLine("0Property file not found \"" + filename + "\"!");
            }
            else {
                properties.load(istr);
            }
        } catch (Exception ex) {
            Logger2.errorLine("1Property file not found \"" + filename + "\"!");
        }
        finally {
            if (istr != null) {
                try {
                    istr.close();
                }
                catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Reads one record: a UTF key, an int length and that many data bytes. A null stream gives
     * null, and any failure becomes a RuntimeException.
     */
    private Record readRecord(LimitedInputStream limin) {
        Record r;
        if (limin != null) {
            try {
                String key = limin.readUTF();
                int len = limin.readInt();
                byte[] data = readRecordData(limin, len);
                if (checksum != null) {
                    // Resetting before each record makes its processing independent of the records
                    // read before it.
                    checksum.reset();
                    checksum.update(data, 0, len);
                }
                r = new Record(key, data);
            } catch (Throwable e) {
                Logger2.logErrorDetail("FREI.readRecord()", e);
                throw new RuntimeException("error during read from din " + e);
            }
        } else {
            r = null;
        }
        return r;
    }

    /**
     * Reads exactly len bytes in chunks of at most 4096, because a single read may return fewer.
     * For len 10000 with full reads, that is 4096, 4096 and 1808 bytes. len 0 returns an empty
     * array. A negative length or an early end of stream raises an IOException.
     */
    private static byte[] readRecordData(LimitedInputStream in, int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid record length " + len);
        }
        int chunk = Math.min(len, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(remaining, buf.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Replaces the umlauts Ä, ä, Ü, ü and ß by plain letters; ö and Ö are kept.
     * @param phrase string that might contain umlauts
     * @return the converted string.
     */
    private static String normalizeUmlauts(String phrase) {
        StringBuffer buf = new StringBuffer();
        int len = phrase.length();
        for (int i = 0; i < len; i++) {
            char c = phrase.charAt(i);
            switch (c) {
                case 'ö' :
                    buf.append('ö');
                    break;
                case 'Ä' :
                    buf.append('A');
                    break;
                case 'ä' :
                    buf.append('A');
                    break;
                case 'Ü' :
                    buf.append('U');
                    break;
                case 'ü' :
                    buf.append('u');
                    break;
                case 'ß' :
                    buf.append('s');
                    break;
                case 'Ö' :
                    buf.append('Ö');
                    break;
                default :
                    buf.append(c);
                    break;
            }
        }
        return buf.toString();
    }

    /**
     * Clears every next and previous link along the list from firstRecord. firstRecord itself
     * stays set until readAllRecords replaces it.
     */
    private void clearRecords() {
        Record r = firstRecord;
        if (r != null) {
            Record next = r.next;
            while (next != null) {
                r.next = null;
                next.previous = null;
                r = next;
                next = r.next;
            }
        }
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    /**
     * Returns a cursor over the records whose keys start with key, compared case-insensitively.
     * The cursor is empty when the index search yields -1.
     */
    public LandmarkCursor find(String key) {
        key = normalizeUmlauts(key);
        // The empty cursor keeps the untrimmed key. The index search and any non-empty cursor use
        // the trimmed key.
        LandmarkCursor cursor = newEmptyCursor(key);
        key = key.trim();
        int recordOffset = findOffset(key, 0);
        if (recordOffset != -1) {
            cursor = new Cursor2(readAllRecords(recordOffset), key);
        }
        return cursor;
    }
}
