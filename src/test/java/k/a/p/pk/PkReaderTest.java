package k.a.p.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.archive.LimitedInputStream;
import app.archive.ResourceOpener;

public class PkReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        PkReader.clearCache();
    }

    /** A PK1 package with one folder ".pk" (the archive root) holding the given files. */
    private File writePk1(String... namesAndTexts) throws Exception {
        int n = namesAndTexts.length / 2;
        // file hashes must be sorted for the reader's binary search
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> Integer.compare(namesAndTexts[2 * a].hashCode(), namesAndTexts[2 * b].hashCode()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int dataOffset = 4 + 2 * 4;
        out.writeInt(1);
        out.writeInt(".pk".hashCode());
        out.writeInt(dataOffset);
        out.writeInt(n);
        int offset = 4 + n * 12;
        for (int i : order) {
            int len = namesAndTexts[2 * i + 1].length();
            out.writeInt(namesAndTexts[2 * i].hashCode());
            out.writeInt(offset);
            out.writeInt(len);
            offset += len;
        }
        for (int i : order) out.write(namesAndTexts[2 * i + 1].getBytes(StandardCharsets.US_ASCII));
        File f = tmp.newFile("alps.pk");
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(bytes.toByteArray());
        }
        return f;
    }

    private static String read(LimitedInputStream in) throws Exception {
        byte[] b = new byte[in.size];
        new java.io.DataInputStream(in).readFully(b);
        in.close();
        return new String(b, StandardCharsets.US_ASCII);
    }

    @Test
    public void readsAFileOutOfAMapPackage() throws Exception {
        File pk = writePk1("atlas.mf", "MapRelatedName=alps", "tile.png", "PNGDATA!", "b.txt", "bee");
        // as MapLoader opens a downloaded package's manifest
        LimitedInputStream in = PkReader.getFile(new PkLocator(pk.getPath() + "/atlas.mf"), false, null);
        assertEquals("MapRelatedName=alps", read(in));
        // names are found case-insensitively, other files from the same cached reader
        assertEquals("PNGDATA!", read(PkReader.getFile(new PkLocator(pk.getPath() + "/TILE.png"), false, null)));
        assertEquals("bee", read(PkReader.getFile(new PkLocator(pk.getPath() + "/b.txt"), false, null)));
    }

    /** A PK2 package split in two parts of 256 bytes: header, index and folder table, then data. */
    @Test
    public void readsAnEntryFromTheSecondPartOfASplitPk2() throws Exception {
        PkHeader header = new PkHeader();
        header.uuid = new byte[16];
        header.creationTime = 256;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        header.writeTo(out);
        int table = header.getSize2() + 4 + 16;
        out.writeInt(1);
        out.writeLong(".pk2/maps/12".hashCode());
        out.writeLong(table);
        out.writeInt(1);
        out.writeInt("7.png".hashCode());
        // offsets count from the end of the folder table
        out.writeInt(256 - (table + 16) + 3);
        out.writeInt(5);
        out.write(new byte[256 - out.size()]);
        File pk = tmp.newFile("alps.pk2");
        try (FileOutputStream fos = new FileOutputStream(pk)) {
            fos.write(bytes.toByteArray());
        }
        try (FileOutputStream fos = new FileOutputStream(new File(pk.getParentFile(), "alps_2.pk2"))) {
            fos.write("...tile!".getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals("tile!", read(PkReader.getFile(new PkLocator(pk.getPath() + "/maps/12/7.png"), false, null)));
    }

    @Test
    public void missingEntriesAndFoldersOpenNothing() throws Exception {
        File pk = writePk1("a.txt", "x");
        assertNull(ResourceOpener.openStreamDefault(pk.getPath() + "/none.txt", null, 2));
        assertNull(ResourceOpener.openStreamDefault(pk.getPath() + "/sub/a.txt", null, 2));
        assertEquals("x", read(ResourceOpener.openStreamDefault(pk.getPath() + "/a.txt", null, 2)));
    }
}
