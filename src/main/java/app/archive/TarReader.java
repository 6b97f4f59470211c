/*
 * Reads a tar stream header by header: each 512-byte header gives a name and an octal size, the
 * subclass's onEntry consumes that entry's data, and the padding after it is skipped. onEntry has
 * to read exactly size bytes, since padding is skipped from wherever it stops. A header with an
 * empty name and zero size ends reading normally.
 */
package app.archive;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class TarReader {
    /**
     * Reused for every header.
     */
    private byte[] header = new byte[512];
    private DataInputStream input;
    private String entryName;
    private long entrySize;

    public static class TarFinishedException extends Exception {
        public TarFinishedException(String name) {
            super("Reading Tar finished \"" + name + "\"!");
        }
    }

    /**
     * Called with the stream positioned at the start of the entry's data.
     */
    protected abstract void onEntry(DataInputStream input, String name, long size);

    private static int indexOfByte(byte[] arr, int off, int size, int search) {
        for (int i = off; i < off + size; i++) {
            if (arr[i] == search) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: size 700 leaves 700 % 512 = 188, so 324 bytes are skipped; sizes that are multiples
     * of 512, including 0, skip nothing.
     */
    private void skipPadding() throws IOException {
        onEntry(this.input, this.entryName, this.entrySize);
        // Entry data is padded up to the next 512-byte block.
        int zeros = (int) (((long) 512) - (this.entrySize % ((long) 512)));
        if (zeros < 512) {
            this.input.readFully(new byte[zeros], 0, zeros);
        }
    }

    private void readHeader() throws Exception {
        this.input.readFully(this.header, 0, this.header.length);
        this.entryName = parseName(this.header);
        this.entrySize = parseSize(this.header);
    }

    /**
     * Reads the 12-byte size field at offset 124 up to its first zero byte as octal digits, so
     * "1750" gives 1*512 + 7*64 + 5*8 + 0 = 1000. No zero byte within the field throws.
     */
    private static long parseSize(byte[] headerBytes) throws Exception {
        int j = indexOfByte(headerBytes, 124, 12, 0);
        if (j < 0) {
            throw new Exception("tarHeaderExtractFileSize failed! 0x0 termination byte not found!");
        }
        String sizeOctals = new String(headerBytes, 124, j - 124);
        long size = 0;
        long multiplier = 1;
        for (int i = sizeOctals.length() - 1; i >= 0; i--) {
            size += ((long) (sizeOctals.charAt(i) - 48)) * multiplier;
            multiplier *= 8;
        }
        return size;
    }

    /**
     * The name is the first 100 bytes up to a zero byte, decoded with the platform default
     * charset.
     */
    private static String parseName(byte[] headerBytes) throws Exception {
        int end = indexOfByte(headerBytes, 0, 100, 0);
        if (end >= 0) {
            return new String(headerBytes, 0, end);
        }
        // Dump the whole header before failing.
        for (int i = 0; i < headerBytes.length; i++) {
            System.out.print(" " + ((char) headerBytes[i]));
            if (i % 30 == 0) {
                System.out.println("");
            }
        }
        throw new Exception("tarHeaderExtractFilename failed! 0x0 termination byte not found!");
    }

    /**
     * An IOException on the very first header is rethrown as is; once an entry has been read, it
     * becomes a TarFinishedException naming the last entry.
     */
    public void read(InputStream is) throws Exception {
        if (is instanceof DataInputStream) {
            this.input = (DataInputStream) is;
        } else {
            this.input = new DataInputStream(is);
        }
        String lastName = null;
        while (true) {
            try {
                readHeader();
            } catch (IOException e) {
                if (lastName == null) {
                    throw e;
                }
                throw new TarFinishedException(lastName);
            }
            // A zero size with an empty name, as in the zero blocks at the end of an archive, ends
            // reading; a real empty file does not stop it.
            if (this.entrySize == 0 && this.entryName.length() == 0) {
                return;
            }
            skipPadding();
            lastName = this.entryName;
        }
    }
}
