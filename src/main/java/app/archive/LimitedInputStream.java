/*
 * Wraps an input stream so that reads stop at a byte count and track the position, with available
 * giving what remains. A source comes from a file connection or a byte array, which the stream
 * then owns and closes, or from any stream through setSource or limit. acquireLock is the other
 * way to open: it waits on a shared StreamLock, and close then releases it and wakes one waiter.
 * readUTF and readInt read through a DataInput view of the same source and advance the position
 * themselves.
 */
package app.archive;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import lombok.SneakyThrows;

public class LimitedInputStream extends InputStream {
    protected javax.microedition.io.file.FileConnection connection;
    /**
     * In lock mode, makes close also close the lock itself.
     */
    protected boolean lockOwned;
    /**
     * Set by each open method and cleared by close, so repeated close calls do nothing and
     * acquireLock does not wait again while opened.
     */
    protected boolean opened;
    public StreamLock lock;
    /**
     * Byte limit; -1 marks the stream as empty.
     */
    public int size;
    protected int position;
    public Resource data;
    /**
     * Bytes given to openBytes; readAll returns them without reading.
     */
    protected byte[] buffer;
    protected InputStream source;
    protected DataInput dataInput;
    public boolean fromNetwork;

    public interface StreamLock {
        void close();

        boolean isOpen();

        void setLocked(boolean locked);
    }

    /**
     * A limit of 0 or less returns the input unwrapped. The wrapper is never marked opened, so its
     * close does not close the input.
     */
    public static InputStream limit(InputStream input, int limit) {
        if (limit <= 0) {
            return input;
        }
        LimitedInputStream r = new LimitedInputStream();
        r.setSource(input, limit);
        return r;
    }

    public LimitedInputStream() {
        this.size = Integer.MAX_VALUE;
    }

    public boolean isEmpty() {
        return this.source == null || this.size == -1;
    }

    /**
     * A missing file leaves the stream unopened with no source, so isEmpty reports true. The
     * length is cast to int.
     */
    @SneakyThrows
    public final void openConnection(javax.microedition.io.file.FileConnection connection) {
        if (connection.exists()) {
            this.opened = true;
            this.lockOwned = true;
            this.connection = connection;
            this.buffer = null;
            setSource(connection.openStream(), (int) connection.length());
        }
    }

    /**
     * Does nothing when already opened. Otherwise waits while the lock is open, up to five waits
     * of 4000 ms each, woken early by close's notify; when the count runs out a "#Stream timeout!"
     * IOException is thrown unchecked. Waiting and setLocked happen inside the lock's monitor, as
     * wait requires.
     */
    public final void acquireLock(boolean lockOwned) {
        try {
            if (!this.opened) {
                synchronized (this.lock) {
                    int n = 5;
                    while (this.lock.isOpen() && n > 0) {
                        this.lock.wait(4000);
                        n--;
                    }
                    if (n == 0) {
                        throw new IOException("#Stream timeout!");
                    }
                    this.lock.setLocked(true);
                }
                this.opened = true;
                this.buffer = null;
                this.lockOwned = lockOwned;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void openBytes(byte[] result) {
        this.opened = true;
        this.lockOwned = true;
        this.connection = null;
        this.buffer = result;
        setSource(new DataInputStream(new ByteArrayInputStream(result)), result.length);
    }

    /**
     * Reads from the position up to size; if the source ends early the rest of the array stays
     * zero, so its length is always the available count from the start.
     */
    public byte[] readAll() {
        if (this.buffer != null) {
            return this.buffer;
        }
        int to = available();
        byte[] result = new byte[to];
        int pos = 0;
        while (pos < to) {
            int read = read(result, pos, to - pos);
            if (read < 0) {
                break;
            }
            pos += read;
        }
        return result;
    }

    /**
     * Decodes DataInput's modified UTF-8: a two-byte unsigned length, then one-, two- or
     * three-byte forms, rejecting a high nibble of 8 to 11 or 15. ASCII bytes take a fast first
     * loop. Example: bytes C3 A9 have nibble 12 and decode to (3 << 6) | 0x29 = U+00E9. The char
     * array can be utflen long because each character takes at least one byte.
     */
    public final String readUTF() throws IOException {
        int next;
        int utflen = this.dataInput.readUnsignedShort();
        // The position moves by the length prefix plus its two bytes before reading, and is not
        // checked against size.
        this.position += utflen + 2;
        byte[] bytearr = new byte[utflen];
        char[] chararr = new char[utflen];
        this.dataInput.readFully(bytearr, 0, utflen);
        int i = 0;
        int count = 0;
        while (i < utflen) {
            int c = bytearr[i] & 255;
            if (c > 127) {
                break;
            }
            i++;
            chararr[count] = (char) c;
            count++;
        }
        while (i < utflen) {
            int c = bytearr[i] & 255;
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    i++;
                    next = count + 1;
                    chararr[count] = (char) c;
                    break;
                case 12:
                case 13:
                    i += 2;
                    if (i <= utflen) {
                        int char2 = bytearr[i - 1];
                        if ((char2 & 192) == 128) {
                            next = count + 1;
                            chararr[count] = (char) (((c & 31) << 6) | (char2 & 63));
                            break;
                        } else {
                            throw new UTFDataFormatException("malformed input around byte " + i);
                        }
                    } else {
                        throw new UTFDataFormatException("malformed input: partial character at end");
                    }
                case 14:
                    i += 3;
                    if (i <= utflen) {
                        int char2 = bytearr[i - 2];
                        int char3 = bytearr[i - 1];
                        if ((char2 & 192) != 128 || (char3 & 192) != 128) {
                            throw new UTFDataFormatException("malformed input around byte " + (i - 1));
                        }
                        next = count + 1;
                        chararr[count] = (char) (((c & 15) << 12) | ((char2 & 63) << 6) | ((char3 & 63) << 0));
                        break;
                    } else {
                        throw new UTFDataFormatException("malformed input: partial character at end");
                    }
                default:
                    throw new UTFDataFormatException("malformed input around byte " + i);
            }
            count = next;
        }
        return new String(chararr, 0, count);
    }

    /**
     * Not clamped, so it turns negative if readUTF, readInt or skip move the position past size.
     */
    public final int available() {
        return this.size - this.position;
    }

    public final boolean markSupported() {
        return false;
    }

    /**
     * Streams holding a buffer or connection close their source and connection, ignoring errors;
     * otherwise the lock is released, closed first when owned, and one waiter in acquireLock is
     * woken.
     */
    public final void close() {
        if (this.opened) {
            this.opened = false;
            if (this.buffer != null || this.connection != null) {
                try {
                    if (this.source != null) {
                        this.source.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (this.connection != null) {
                        this.connection.close();
                    }
                } catch (Exception e2) {
                }
            } else {
                synchronized (this.lock) {
                    if (this.lockOwned) {
                        this.lock.close();
                    }
                    if (this.lock.isOpen()) {
                        this.lock.setLocked(false);
                        this.lock.notify();
                    }
                }
            }
        }
    }

    /**
     * Does not reset the position, so after reading 5 bytes a new size of 10 leaves 5 available.
     */
    public void setSource(InputStream st, int size) {
        this.source = st;
        if (st instanceof DataInput) {
            this.dataInput = (DataInput) st;
        } else {
            this.dataInput = new DataInputStream(st);
        }
        this.size = size;
    }

    public final void mark(int off) {
        this.source.mark(off);
    }

    public int read() throws IOException {
        if (this.position >= this.size) {
            return -1;
        }
        int result = this.source.read();
        if (result != -1) {
            this.position++;
        }
        return result;
    }

    /**
     * The length is cut to what remains before size: with size 10, position 8 and len 5, at most 2
     * bytes are read. A zero or -1 from the source is passed through without moving the position.
     */
    public int read(byte[] b, int off, int len) {
        try {
            if (this.position >= this.size) {
                return -1;
            }
            int l = this.size - this.position;
            if (len > l) {
                len = l;
            }
            int len2 = this.source.read(b, off, len);
            if (len2 <= 0) {
                return len2;
            }
            this.position += len2;
            return len2;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final int readInt() throws IOException {
        this.position += 4;
        return this.dataInput.readInt();
    }

    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    /**
     * Restarts the count at 0; whether the source can reset is up to it.
     */
    public final void reset() throws IOException {
        this.position = 0;
        this.source.reset();
    }

    /**
     * Counts the bytes the source actually skipped, with no check against size.
     */
    public final long skip(long skip) throws IOException {
        long result = this.source.skip(skip);
        this.position += (int) result;
        return result;
    }

    public String toString() {
        return "# net = " + this.fromNetwork + " #size = " + this.size + " Sem = " + this.lock;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
