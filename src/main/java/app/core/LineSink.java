/*
 * Receives text one line at a time. Implementers must also supply toString.
 */
package app.core;

import java.io.IOException;

public interface LineSink {
    void writeLine(String line) throws IOException;

    @Override
    String toString();
}
