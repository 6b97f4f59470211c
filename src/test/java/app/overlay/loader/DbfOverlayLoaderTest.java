package app.overlay.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.airspace.overlay.Overlay;
import app.airspace.overlay.Polygon;

public class DbfOverlayLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A polygon record of two parts (x = longitude, y = latitude). */
	private static byte[] shapes() {
		// The size is 100 header bytes, 8 record-header bytes and 180 content bytes. The content
		// is type 4 + box 32 + counts 8 + part starts 8 + 8 points × 16 = 180.
		ByteBuffer b = ByteBuffer.allocate(100 + 8 + 180);
		// The file code is big-endian. Bytes 4 to 23 stay zero, and the file length follows at
		// byte 24.
		b.putInt(9994).position(24);
		// The file length counts 16-bit words: 288 / 2 = 144.
		b.putInt(b.capacity() / 2);
		// Version 1000 and shape type 5 (polygon) are little-endian. The 64 bytes up to 100 are
		// left zero.
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5).position(100);
		// The record header is big-endian: record number 1, then the content length in words, 180
		// / 2 = 90.
		b.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt(180 / 2);
		// The shape type is repeated in the record, and the 32-byte bounding box is skipped and
		// left zero.
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(5).position(b.position() + 32);
		// There are 2 parts and 8 points in all. The parts start at point 0 and point 4.
		b.putInt(2).putInt(8).putInt(0).putInt(4);
		// Each part ends on its own first point. The second ring lies inside the first.
		double[] xy = {11, 47, 12, 47, 12, 48, 11, 47, 11.2, 47.2, 11.4, 47.2, 11.4, 47.4, 11.2, 47.2};
		for (double v : xy) {
			b.putDouble(v);
		}
		return b.array();
	}

	private static byte[] table(String name) {
		// The size is 32 header + 32 field descriptor + 1 terminator + 9 record + 1 end mark = 75.
		ByteBuffer b = ByteBuffer.allocate(32 + 32 + 1 + 9 + 1).order(ByteOrder.LITTLE_ENDIAN);
		// Version byte 3. Bytes 1 to 3 are left zero.
		b.put((byte) 3).position(4);
		// One record. The header length 65 = 32 + 32 + 1, and the record length 9 = 1 flag byte +
		// 8 characters.
		b.putInt(1).putShort((short) 65).putShort((short) 9).position(32);
		// The name field's descriptor holds its name at 0, its type at 11 and its length at 16.
		b.put("NAME".getBytes(StandardCharsets.US_ASCII)).position(32 + 11);
		b.put((byte) 'C').position(32 + 16);
		b.put((byte) 8).put((byte) 0).position(64);
		// 0x0D ends the descriptors. The record's leading space is its deletion flag, then the
		// value is padded to 8 characters.
		b.put((byte) '\r').put(String.format(" %-8s", name).getBytes(StandardCharsets.US_ASCII));
		b.put((byte) 0x1A);
		return b.array();
	}

	/** A shapefile with its .dbf and .prop.mf loads as one polygon per part, titled from the
	 * attribute the properties name, with lat/lon taken from y/x. */
	@Test
	public void shapefileLoadsAsPolygonsWithAttributes() throws Exception {
		File dir = tmp.getRoot();
		Files.write(new File(dir, "lakes.shp").toPath(), shapes());
		Files.write(new File(dir, "lakes.dbf").toPath(), table("Lake"));
		Files.write(new File(dir, "lakes.prop.mf").toPath(),
				"ObjectNameField=NAME\nObjectTypeField=NAME\n".getBytes(StandardCharsets.ISO_8859_1));

		FeatureSource src = LoaderRegistry.createSource("file://" + new File(dir, "lakes.shp").getAbsolutePath(), null, false);
		Overlay outer = src.next();
		Overlay inner = src.next();
		assertNull(src.next());

		assertTrue(outer instanceof Polygon && inner instanceof Polygon);
		assertEquals("Lake", outer.title);
		assertTrue(outer.subtitle.contains("Lake"));
		assertEquals(4, outer.points.length);
		// Point 2 of the outer ring is (x 12, y 48), so latitude comes from y.
		assertEquals(48.0, outer.points[2].coordinate.getLatitude(), 1e-9);
		assertEquals(12.0, outer.points[2].coordinate.getLongitude(), 1e-9);
		assertEquals(11.4, inner.points[1].coordinate.getLongitude(), 1e-9);
	}
}
