package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

public class LineReaderTest {

    @Test
    public void readsSectionsAndEntriesSkippingCommentsUntilEnd() {
        LineReader r = new LineReader(new StringReader(
                "; comment\n\n[Maps]\r\nname=Alps=West\n  \nzoom=12\n--end--\nafter=1\n"));
        // The comment line, the blank line and the brackets are dropped, and the CRLF ending is
        // accepted.
        assertArrayEquals(new String[] { "Maps" }, r.readEntry());
        // only the first '=' splits
        assertArrayEquals(new String[] { "name", "Alps=West" }, r.readEntry());
        assertArrayEquals(new String[] { "zoom", "12" }, r.readEntry());
        // "--end--" ends the reading, so "after=1" is never returned; the whitespace-only line was
        // skipped.
        assertNull(r.readEntry());
    }
}
