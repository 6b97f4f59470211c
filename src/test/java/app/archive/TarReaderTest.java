package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TarReaderTest {

    private static byte[] header(String name, int size) {
        byte[] h = new byte[512];
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, h, 0, n.length);
        byte[] s = String.format("%011o", size).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(s, 0, h, 124, s.length);
        return h;
    }

    private static void entry(ByteArrayOutputStream out, String name, byte[] data) {
        out.write(header(name, data.length), 0, 512);
        out.write(data, 0, data.length);
        int pad = (512 - data.length % 512) % 512;
        out.write(new byte[pad], 0, pad);
    }

    private static class Collector extends TarReader {
        final List<String> names = new ArrayList<>();
        final List<byte[]> contents = new ArrayList<>();

        @Override
        protected void onEntry(DataInputStream input, String name, long size) {
            byte[] data = new byte[(int) size];
            try {
                input.readFully(data);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            names.add(name);
            contents.add(data);
        }
    }

    @Test
    public void readsEachEntryAndStopsAtTheEndBlocks() throws Exception {
        byte[] first = "hello tar".getBytes(StandardCharsets.US_ASCII);
        byte[] second = new byte[700];
        for (int i = 0; i < second.length; i++) second[i] = (byte) i;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entry(out, "maps/a.txt", first);
        entry(out, "maps/b.bin", second);
        out.write(new byte[1024], 0, 1024);

        Collector reader = new Collector();
        reader.read(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(List.of("maps/a.txt", "maps/b.bin"), reader.names);
        assertArrayEquals(first, reader.contents.get(0));
        assertArrayEquals(second, reader.contents.get(1));
    }

    @Test
    public void archiveWithoutEndBlocksEndsWithTheLastName() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entry(out, "only.txt", "x".getBytes(StandardCharsets.US_ASCII));
        try {
            new Collector().read(new ByteArrayInputStream(out.toByteArray()));
            fail();
        } catch (TarReader.TarFinishedException e) {
            assertEquals("Reading Tar finished \"only.txt\"!", e.getMessage());
        }
    }

    @Test
    public void anEmptyFileDoesNotEndTheArchive() throws Exception {
        byte[] last = "after".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entry(out, "maps/empty.txt", new byte[0]);
        entry(out, "maps/last.txt", last);
        out.write(new byte[1024], 0, 1024);

        Collector reader = new Collector();
        reader.read(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(List.of("maps/empty.txt", "maps/last.txt"), reader.names);
        assertArrayEquals(last, reader.contents.get(1));
    }
}
