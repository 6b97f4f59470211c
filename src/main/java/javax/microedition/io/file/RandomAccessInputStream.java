/*
 * Turns a RandomAccessFile into an InputStream and a DataInput. Every read, skip and DataInput
 * call goes to the file, so the stream position is always the file pointer. mark and reset record
 * that pointer and seek back to it, and setLength also moves the pointer.
 */
package javax.microedition.io.file;

import java.io.DataInput;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.archive.LengthSetter;

class RandomAccessInputStream extends FilterInputStream implements DataInput, LengthSetter {

    private RandomAccessFile file;
    private long markPosition;

    public RandomAccessInputStream(RandomAccessFile in) {
        // The parent gets no delegate because every method it would forward is overridden here to
        // use the file.
        super(null);
        this.file = in;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    /**
     * The remaining byte count is cast to int, so it is exact only up to Integer.MAX_VALUE.
     */
    @Override
    public int available() throws IOException {
        return (int)(file.length() - file.getFilePointer());
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    /**
     * Moves the read pointer to the given offset and leaves the file's size unchanged; a failure
     * is rethrown unchecked.
     */
    @Override
    public void setLength(long length) {
        try {
        	file.seek(length);
        } catch (Exception ex) {
            throw rethrow(ex);
        }
    }

    /**
     * The read limit is ignored, and reset can seek back any number of times. If the pointer
     * cannot be read, reset goes to the start.
     */
    @Override
    public void mark(int howMuch) {
        try {
            markPosition = file.getFilePointer();
        } catch(IOException ex) {
            markPosition = 0;
        }
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public boolean readBoolean() throws IOException {
        return file.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return file.readByte();
    }

    @Override
    public char readChar() throws IOException {
        return file.readChar();
    }

    @Override
    public double readDouble() throws IOException {
        return file.readDouble();
    }

    @Override
    public float readFloat() throws IOException {
        return file.readFloat();
    }

    @Override
    public void readFully(byte[] buffer) throws IOException {
        file.readFully(buffer);
    }

    @Override
    public int readInt() throws IOException {
        return file.readInt();
    }

    @Override
    public String readLine() throws IOException {
        return file.readLine();
    }

    @Override
    public long readLong() throws IOException {
        return file.readLong();
    }

    @Override
    public short readShort() throws IOException {
        return file.readShort();
    }

    @Override
    public final String readUTF() throws IOException {
        return file.readUTF();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return file.readUnsignedByte();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return file.readUnsignedShort();
    }

    @Override
    public void reset() throws IOException {
        file.seek(markPosition);
    }

    /**
     * The count is cast to int, and skipping stops at end of file: with 10 bytes left, skip(100)
     * returns 10.
     */
    @Override
    public long skip(long byteCount) throws IOException {
        return file.skipBytes((int)byteCount);
    }

    @Override
    public int skipBytes(int count) throws IOException {
        return file.skipBytes(count);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return file.read(buffer, 0, buffer.length);
    }

    @Override
    public void readFully(byte[] buffer, int offset, int length) throws IOException {
        file.readFully(buffer, offset, length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return file.read(buffer, offset, length);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
