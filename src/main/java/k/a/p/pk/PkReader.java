/*
 * Locates and opens single entries inside PK1 and PK2 archives. getFile takes a reader for the
 * locator from a shared cache, makes it the target stream's lock and calls readEntry. readEntry
 * reopens the archive when its path changes, loads the top-level index of folder hashes and
 * offsets, finds the folder's entry table by binary search and keeps up to 16 such tables in a
 * round-robin cache. A second search by file hash gives the entry's offset and size, and the
 * target then reads from the stream at that offset. PK2 data may span numbered files of blockSize
 * bytes each, while PK1 uses one stream; names are matched by the hashCode of their lower-case
 * text.
 */
package k.a.p.pk;

import java.io.DataInput;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import app.archive.LengthSetter;
import app.archive.LimitedInputStream;
import app.archive.ResettableInput;
import app.archive.ResourceCache;
import app.log2.Log2;
import app.resource.ResourceHelper;
import app.util.ObjectList;
import app.util.Mapper;
import app.util.Releasable;

/**
 * Reads entries of PK1/PK2 archives. Readers are pooled per archive path.
 */
public final class PkReader implements LimitedInputStream.StreamLock, Releasable {
    /**
     * Builds a reader on a cache miss; only the format is taken here, and the streams are opened
     * later by readEntry.
     */
    private static final ResourceCache<PkReader> cache = new ResourceCache<PkReader>(new Mapper<PkLocator, PkReader>() {

        @Override
        public PkReader map(PkLocator locator) {
            return new PkReader(locator.getFormat() == PkLocator.Format.PK2);
        }
    });

    /**
     * Each slot holds a folder hash followed by fileHash, offset, size triples sorted by file
     * hash; the initial one-element slots hold 0 as their hash.
     */
    private int[][] pageCache = new int[16][1];
    private int cacheSlot;
    private PkHeader header;
    private long blockSize;
    private long index[] = null;
    private DataInput streams[];
    private PkLocator locator;
    private long position = 0;
    private long dataOffset;
    private boolean isPk2;
    private boolean open;

    protected PkReader(boolean pk2) {
        isPk2 = pk2;
    }

    private void seek(long position) {
        // In a PK2 archive a position is global: with a blockSize of 1000, position 2500 is offset
        // 500 in stream 2, the third file listed by getFileNames.
        int streamNumber = (int) (isPk2 ? (position / blockSize) : 0);
        seekStream(isPk2 ? (position % blockSize) : position, streamNumber);
    }

    private void seekStream(long offset, int streamNumber) {
        ((LengthSetter) streams[streamNumber]).setLength(offset);
    }

    /**
     * Binary search over fixed-size records of a sorted int or long array.
     *
     * @param array     an int[] or long[] array
     * @param value     the key to find
     * @param increment record length
     * @param offset    key position within a record
     * @return index of the key, or -(insertion record + 1) if not found
     */
    private static int binarySearch(Object array, int value, int increment, int offset) {
        int[] intArray = null;
        long[] longArray = null;
        int low = 0;
        int mid;
        int high;

        if (array instanceof int[]) {
            intArray = (int[]) array;
            // high is the last record index: a table of 3n + 1 ints searched with increment 3 and
            // offset 1 has records 0 to n - 1.
            high = intArray.length / increment - 1;
        } else {
            longArray = (long[]) array;
            high = longArray.length / increment - 1;
        }

        while (low <= high) {
            mid = (low + high) >>> 1;
            // The key of record mid sits at mid × increment + offset. A hit returns that array
            // index, so callers add 1 and 2 to reach the fields after it.
            long midVal = intArray != null ? intArray[mid * increment + offset] : longArray[mid * increment + offset];
            if (midVal < value)
                low = mid + 1;
            else if (midVal > value)
                high = mid - 1;
            else
                return mid * increment + offset;
        }
        return -(low + 1);
    }

    public static boolean isPk(PkLocator locator) {
        return locator.getFormat() == PkLocator.Format.PK2 || locator.getFormat() == PkLocator.Format.PK1;
    }

    public static void clearCache(){
        cache.closeAll();
    }

    private int getStreamIndex(long position) {
        return (int) (isPk2 ? (position / blockSize) : 0);
    }

    /**
     * Seeks to the entry referenced by the locator.
     *
     * @param locator the locator instance referencing a pk file
     * @return entry size, or -1 if not found
     */
    private int readEntry(PkLocator locator) {
        // A different archive path drops the open streams and all cached index data before this
        // reader is reused.
        if (!locator.isSameSource(this.locator)) {
            this.close();
            resetIndex();
        }
        this.locator = locator;

        try {
            int folderHash = locator.getFolder().toLowerCase().hashCode();
            int fileHash = locator.getFile().toLowerCase().hashCode();
            if (index == null) {
                if (!openStreams())
                    return -1;
                int dataStart2 = 0;
                //header size (pk2 only)
                if (isPk2) {
                    if (header == null) {
                        header = new PkHeader();
                        if (!header.readFrom(streams[0]))
                            return -1;
                        dataStart2 = header.getSize2();
                        // The header's creationTime field holds the PK2 block size used by seek.
                        blockSize = header.creationTime;
                    } else {
                        dataStart2 = header.getSize2();
                        // With the header already known, its bytes are skipped rather than parsed
                        // again; a skip of one byte or less is taken as failure.
                        if (streams[0].skipBytes(dataStart2) <= 1)
                            return -1;
                    }
                }
                int streamNum = streams[0].readInt();//get index folder count
                if (streamNum > 10000 || streamNum < 0)
                    return -1;
                // The index holds folderHash, offset pairs sorted by hash for binarySearch; PK1
                // stores them as ints, PK2 as longs.
                index = new long[streamNum * 2];
                for (int i = 0; i < index.length; i++)
                    index[i] = isPk2 ? streams[0].readLong() : streams[0].readInt();
                // Data starts right after the index: a PK1 archive with 3 folders gives 4 + 6 × 4
                // = 28, while PK2 adds the header size and uses 8-byte values.
                position = isPk2 ? (4 + index.length * 8 + dataStart2) : (4 + index.length * 4);
                dataOffset = position;
            }
            int slot = -1;
            for (int i = 0; i < pageCache.length; i++) {
                if (pageCache[i][0] == folderHash) {
                    slot = i;
                    break;
                }
            }
            int idxByte = binarySearch(index, folderHash, 2, 0);
            if (idxByte >= 0) {
                // PK1 offsets are read as signed ints, so the mask turns them back into unsigned
                // values.
                position = (isPk2 ? index[idxByte + 1] : (index[idxByte + 1] & 0xFFFFFFFFL));
                if (slot == -1) {
                    //read the folder's entry table at this offset and cache it
                    if (position <= 0)
                        return -1;
                    try {
                        seek(position);
                        int entryCount = streams[getStreamIndex(position)].readInt();
                        if (entryCount > 10000 || entryCount < 0)
                            return -1;
                        // Slots are reused in turn, so the 17th folder table loaded replaces the
                        // first.
                        slot = cacheSlot++;
                        cacheSlot = cacheSlot % 16;

                        pageCache[slot] = new int[(entryCount * 3) + 1];

                        pageCache[slot][0] = folderHash;
                        for (int i = 1; i < pageCache[slot].length; i++)
                            pageCache[slot][i] = streams[getStreamIndex(position)].readInt();
                    } catch (EOFException e) {
                        Log2.error("Possible invalid PK format! " + locator);
                        return -1;
                    }
                }
                // Moves past the folder's table. PK2 entry offsets count from here, while PK1
                // offsets count from the end of the top-level index.
                position += pageCache[slot].length * 4;
                int dataByte = binarySearch(pageCache[slot], fileHash, 3, 1);
                if (dataByte >= 0) {
                    long entryOffset = (pageCache[slot][dataByte + 1] & 0xFFFFFFFFL) + (isPk2 ? position : dataOffset);
                    int size = pageCache[slot][dataByte + 2];
                    position = entryOffset;
                    seek(entryOffset);
                    // The stream is now at the entry and position records where, so getFile can
                    // pick the matching stream.
                    return size;
                }
            }
        } catch (Exception e) {
            throw rethrow(e);
        }
        // A folder or file not found in the index gives -1.
        return -1;
    }

    public static LimitedInputStream getFile(PkLocator locator, boolean exclusiveRead, LimitedInputStream target) {
        try {
            if (target == null)
                target = new LimitedInputStream();

            // A locator with no file name gets no reader and no source.
            if (locator.getFile() != null) {
                PkReader reader = cache.get(locator);

                target.lock = reader;
                // The lock is taken before readEntry moves this reader's streams.
                target.acquireLock(exclusiveRead);

                int size = reader.readEntry(locator);
                // header is null for PK1 archives; size is -1 when the entry was not found.
                target.data = reader.header;
                target.size = size;
                target.setSource((InputStream) reader.streams[reader.getStreamIndex(reader.position)], size);
            }
        } catch (Exception e) {
            Log2.printError("getFile '" + locator + "' failed '" + e.getMessage() + "'", e);
            throw e;
        } finally {
            if (target != null && target.isEmpty())
                target.close();
        }

        return target;
    }

    private boolean openStreams() {
        close();
        try {
            // res:/ paths are read whole into memory, and only when available() reports between 1
            // and 999999 bytes.
            if (locator.getPath().startsWith("res:/")) {
                InputStream rs = ResourceHelper.openStream(locator.getPath());
                streams = new DataInput[1];
                if (rs != null) {
                    int maxSize = rs.available();
                    if (maxSize > 0 && maxSize < 1000000) {
                        byte[] bytes = new byte[maxSize];
                        for (int offset = 0; offset < maxSize; ) {
                            int read = rs.read(bytes, offset, maxSize - offset);
                            if (read < 0)
                                break;
                            else
                                offset += read;
                        }
                        streams[0] = new ResettableInput(bytes);
                        // This returns true only when the bytes were loaded. A null or too-large
                        // resource returns false below.
                        return true;
                    }
                }
                return false;
            } else {
                // Other paths open every numbered part in order, so stream index i matches the
                // i-th name from getFileNames.
                ObjectList<String> filenames = locator.getFileNames();
                streams = new DataInput[filenames.size()];
                for (int i = 0; i < filenames.size(); i++) {
                    FileConnection nestedFile = (FileConnection) Connector.open(filenames.elementAt(i), 4);
                    streams[i] = (DataInput) nestedFile.openStream();
                }
            }
            return true;
        } catch (Exception t) {
            t.printStackTrace();
            return false;
        }
    }

    private void resetIndex() {
        index = null;
        header = null;
        // Fresh one-element slots also drop any folder tables cached from the previous archive.
        pageCache = new int[16][1];
    }

    @Override
    public void setLocked(boolean locked) {
        open = locked;
    }

    @Override
    public void close() {
        position = 0;
        if (streams != null)
            try {
                // The cache entry is removed by archive path, and the index is cleared so the next
                // readEntry reopens the streams and reloads it.
                cache.remove(locator.getPath());
                index = null;
                synchronized (this) {
                    for (DataInput input : streams)
                        if (input != null)
                            ((InputStream) input).close();
                    setLocked(false);
                    // Clears the lock flag and wakes one thread waiting on this reader's monitor.
                    notify();
                }
            } catch (Exception t) {
                t.printStackTrace();
            }
        streams = null;
    }

    @Override
    public void finalize() {
        close();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
