package k.a.p.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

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

    /** A PK1 package: its root folder ".pk" holds the files, their table sorted by name hash. */
    private String writePk1(String... namesAndTexts) throws Exception {
        Map<Integer, String[]> files = new TreeMap<>();
        for (int i = 0; i < namesAndTexts.length; i += 2)
            files.put(namesAndTexts[i].hashCode(), new String[] { namesAndTexts[i], namesAndTexts[i + 1] });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeInt(".pk".hashCode());
        out.writeInt(12);
        out.writeInt(files.size());
        int offset = 4 + files.size() * 12;
        for (String[] f : files.values()) {
            out.writeInt(f[0].hashCode());
            out.writeInt(offset);
            out.writeInt(f[1].length());
            offset += f[1].length();
        }
        for (String[] f : files.values()) out.writeBytes(f[1]);
        File pk = tmp.newFile("alps.pk");
        Files.write(pk.toPath(), bytes.toByteArray());
        return pk.getPath();
    }

    private static String read(LimitedInputStream in) throws Exception {
        byte[] b = new byte[in.size];
        new DataInputStream(in).readFully(b);
        in.close();
        return new String(b, "US-ASCII");
    }

    @Test
    public void readsFilesOutOfAMapPackage() throws Exception {
        String pk = writePk1("atlas.mf", "MapRelatedName=alps", "tile.png", "PNGDATA!", "b.txt", "bee");
        // as MapLoader opens a downloaded package's manifest
        assertEquals("MapRelatedName=alps", read(PkReader.getFile(new PkLocator(pk + "/atlas.mf"), false, null)));
        // names are found case-insensitively, through the same cached reader
        assertEquals("PNGDATA!", read(PkReader.getFile(new PkLocator(pk + "/TILE.png"), false, null)));
        assertEquals("bee", read(ResourceOpener.openStreamDefault(pk + "/b.txt", null, 2)));
        assertNull(ResourceOpener.openStreamDefault(pk + "/none.txt", null, 2));
        assertNull(ResourceOpener.openStreamDefault(pk + "/sub/b.txt", null, 2));
    }

    /** A PK2 package split in parts of 256 bytes: header, index and folder table, then the data. */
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
        Files.write(pk.toPath(), bytes.toByteArray());
        Files.write(new File(pk.getParentFile(), "alps_2.pk2").toPath(), "...tile!".getBytes("US-ASCII"));
        assertEquals("tile!", read(PkReader.getFile(new PkLocator(pk.getPath() + "/maps/12/7.png"), false, null)));
    }

    /** A package that the app's resources do not hold reads as not found. */
    @Test
    public void aPackageMissingFromTheResourcesReadsAsNotFound() throws Exception {
        assertNull(ResourceOpener.openStreamDefault("res:/none.pk/b.txt", null, 2));
    }
}
