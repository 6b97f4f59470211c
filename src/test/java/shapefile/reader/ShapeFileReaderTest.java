package shapefile.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import app.archive.DataSource;

public class ShapeFileReaderTest {

    /** A byte array read as the project's file input is: length() is the position so far. */
    private static class Bytes implements DataSource {
        private final byte[] data;
        private int pos;

        Bytes(byte[] data) {
            this.data = data;
        }

        @Override
        public boolean isReady() {
            return pos >= data.length;
        }

        @Override
        public int read(byte[] buf, int off, int len) {
            int n = Math.min(len, data.length - pos);
            System.arraycopy(data, pos, buf, off, n);
            pos += n;
            return n;
        }

        @Override
        public void skip(long n) {
            pos += (int) n;
        }

        @Override
        public long length() {
            return pos;
        }
    }

    private static ByteBuffer little(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] shapes() {
        ByteBuffer b = little(100 + 28 + 88);
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        b.putInt(b.capacity() / 2);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(1).position(100);
        // a point
        b.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt(10);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(11.5).putDouble(47.25);
        // a polyline of one part and two points
        b.order(ByteOrder.BIG_ENDIAN).putInt(2).putInt((44 + 4 + 32) / 2);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(3).position(b.position() + 32);
        b.putInt(1).putInt(2).putInt(0);
        b.putDouble(1).putDouble(2).putDouble(3).putDouble(4);
        return b.array();
    }

    private static void field(ByteBuffer b, String name, char type, int length, int decimals) {
        int start = b.position();
        b.put(name.getBytes(StandardCharsets.US_ASCII)).position(start + 11);
        b.put((byte) type).position(start + 16);
        b.put((byte) length).put((byte) decimals).position(start + 32);
    }

    private static String row(char flag, String name, String count, String height, char open) {
        return String.format("%c%-8s%5s%6s%c", flag, name, count, height, open);
    }

    private static byte[] table(String... records) {
        int recordLength = 1 + 8 + 5 + 6 + 1;
        ByteBuffer b = little(32 + 4 * 32 + 1 + records.length * recordLength + 1);
        b.put((byte) 3).position(4);
        b.putInt(records.length).putShort((short) (32 + 4 * 32 + 1)).putShort((short) recordLength);
        b.position(32);
        field(b, "NAME", 'C', 8, 0);
        field(b, "COUNT", 'N', 5, 0);
        field(b, "HEIGHT", 'N', 6, 1);
        field(b, "OPEN", 'L', 1, 0);
        b.put((byte) '\r');
        for (String r : records) {
            b.put(r.getBytes(StandardCharsets.ISO_8859_1));
        }
        b.put((byte) 0x1A);
        return b.array();
    }

    @Test
    public void readsShapesPairedWithTheirAttributes() throws Exception {
        ShapeFileReader reader = new ShapeFileReader(new Bytes(shapes()),
                new Bytes(table(row(' ', "Hut", "3", "812.5", 'T'), row(' ', "Peak", "-12", "", 't'))));

        ShapeFileReader.PointRecord point = (ShapeFileReader.PointRecord) reader.readRecord();
        assertEquals(11.5, point.point.x, 0);
        assertEquals(47.25, point.point.y, 0);
        assertEquals("Hut", point.getAttribute("NAME"));
        assertEquals("3", point.getAttribute("COUNT"));
        assertEquals("812.5", point.getAttribute("HEIGHT"));
        assertEquals("true", point.getAttribute("OPEN"));

        ShapeFileReader.PolyLine line = (ShapeFileReader.PolyLine) reader.readRecord();
        assertEquals(2, line.points.length);
        assertEquals(3.0, line.points[1].x, 0);
        assertEquals(4.0, line.points[1].y, 0);
        assertEquals("Peak", line.getFirstValue());
        assertEquals("-12", line.getAttribute("COUNT"));
        // a blank decimal field falls back to 0.0, and only an uppercase T is true
        assertEquals("0.0", line.getAttribute("HEIGHT"));
        assertEquals("false", line.getAttribute("OPEN"));

        assertNull(reader.readRecord());
    }

    @Test
    public void tableEndsAtTheEndMarkerOrAtADeletedRecord() throws IOException {
        DbfFile table = new DbfFile(new Bytes(table(row(' ', "One", "1", "1.0", 'T'), row('*', "Gone", "2", "2.0", 'T'))));
        assertEquals("One", table.readRecord().getValueString(0));
        assertNull(table.readRecord());

        DbfFile empty = new DbfFile(new Bytes(table()));
        assertNull(empty.readRecord());
    }

    @Test
    public void unknownFieldNameNamesTheAvailableFields() throws IOException {
        DbfFile table = new DbfFile(new Bytes(table(row(' ', "One", "1", "1.0", 'T'))));
        try {
            table.readRecord().requireFieldIndex("MISSING");
        } catch (Exception e) {
            assertTrue(e.getMessage().endsWith("\"NAME,COUNT,HEIGHT,OPEN\""));
            return;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void aLatin1LetterInATextFieldReadsAsThatLetter() throws IOException {
        DbfFile table = new DbfFile(new Bytes(table(row(' ', "Caf\u00e9", "1", "1.0", 'T'))));
        assertEquals("Caf\u00e9", table.readRecord().getValueString(0));
    }
}
