package fendelor.map.descriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import app.geo.Coordinate;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class AtlasMapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A tiled map's info file gives one layer per zoom level, highest first, on OSM tile pixels. */
	@Test
	public void aMapInfoFileGivesOneOsmLayerPerZoom() throws Exception {
		StartApp.start();
		File file = new File(tmp.getRoot(), "alps.info");
		Files.write(file.toPath(), ("name=alps\nnickname=Alps\nminzoom=8\nmaxzoom=12\ntilesize=256\n"
			+ "url=https://tiles.example/@Z/@X/@Y.png\nboundingBox=8.0,46.0,9.0,47.0\n").getBytes("ISO-8859-1"));
		AtlasMap map = AtlasMap.fromFile("file://" + file.getPath());

		assertEquals("Alps", map.nickName);
		assertEquals(8.0, map.boundingBox.getWest(), 1e-9);
		assertEquals(47.0, map.boundingBox.getNorth(), 1e-9);
		// Zooms 8 to 12 inclusive give 5 layers; index 0 is the highest zoom, 12.
		assertEquals(5, map.getMapCount());
		assertEquals(12, map.getDescriptor(0).getZoom());
		assertEquals(8, map.getDescriptor(4).getZoom());

		MapDescriptor z12 = map.findDescriptorById(12);
		// Zurich lies in OSM tile 2145/1434 at zoom 12.
		int[] xy = z12.locate(new Coordinate(47.3769, 8.5417, 0));
		// Pixels are tile times 256 plus the offset within it: 2145*256+48 = 549168 and
		// 1434*256+92 = 367196.
		assertArrayEquals(new int[] { 549168, 367196 }, xy);
		assertEquals(2145, z12.getInfo().toColumn(xy[0]));
		assertEquals(1434, z12.getInfo().toRow(xy[1]));
		assertEquals("https://tiles.example/12/2145/1434.png", z12.getTileKey(2145, 1434));
		// Only to 1e-3, as the pixel position rounds the latitude.
		assertEquals(47.3769, z12.toPoint(549168, 367196).getLatitude(), 1e-3);
	}
}
