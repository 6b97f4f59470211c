package buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SegmentedByteStringTest {

    private static ByteString flat(String s) {
        return new ByteString(s.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void readsAcrossSegmentsLikeOneFlatString() {
        Buffer buffer = new Buffer();
        flat("Hel").write(buffer);
        // second segment starts at pos 2 of its array
        buffer.head.prev.push(new Segment("xxlo, World".getBytes(StandardCharsets.US_ASCII), 2, 11, false, true));
        // The buffer size is kept by hand here: 3 + 9 = 12 bytes, "Hello, World".
        buffer.size += 9;

        // Only the first 7 bytes, "Hello, ": 3 from the first segment and 4 from the second.
        SegmentedByteString s = new SegmentedByteString(buffer, 7);
        assertEquals(7, s.size());
        assertEquals("Hello, ", s.utf8());
        assertEquals('l', s.getByte(3));
        assertEquals(',', s.getByte(5));
        assertTrue(s.equals(flat("Hello, ")));
        assertEquals(flat("Hello, ").hashCode(), s.hashCode());
        assertTrue(s.rangeEquals(1, flat("ello"), 0, 4));
        // Compares s from index 2 with array bytes 1 to 4, "llo,".
        assertTrue(s.rangeEquals(2, "xllo,".getBytes(StandardCharsets.US_ASCII), 1, 4));
        assertFalse(s.rangeEquals(2, flat("lla"), 0, 3));
        // Offset 5 plus 3 bytes runs past size 7, so the ranges cannot match.
        assertFalse(s.rangeEquals(5, flat("Hello, W"), 5, 3));
    }
}
