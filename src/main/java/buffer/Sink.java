package buffer;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Receives a stream of bytes, for example for the network, storage, or a buffer in memory.
 */
public interface Sink extends Closeable, Flushable{

    /**
     * Removes {@code byteCount} bytes from {@code source} and appends them to
     * this.
     */
    void write(Buffer source, long byteCount);

    /**
     * Pushes all buffered bytes to their final destination.
     */
    @Override
    void flush() throws IOException;

    /**
     * Returns the timeout for this sink.
     */
    Timeout timeout();

    /**
     * Pushes all buffered bytes to their final destination and releases the
     * resources held by this sink.
     */
    @Override
    void close();
}
