package fendelor.map.descriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class MapDescriptorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MapDescriptor load(String version, String extra) throws Exception {
		StartApp.start();
		File file = new File(tmp.getRoot(), "alps.map");
		Files.write(file.toPath(), ("Version=" + version + "\nMapNickName=Alps\nMapWidth=2000\nMapHeight=2000\n"
			+ "RefSection0=0,0,47.0,8.0,2000,0,47.0,9.0,2000,2000,46.0,9.0\n"
			+ "MapName=Alps\nMapPrefix=alps\nMapPath=tiles\nProjection=GEO,x,0.0005\n"
			+ "TiledColumns=8\nTiledRows=8\nTiledWidth=256\nTiledHeight=256\n"
			+ "TileInfo=OSM,@Z/@X/@Y,12\n" + extra).getBytes("ISO-8859-1"));
		return new MapDescriptor("file://" + file.getPath(), true, null);
	}

	/** A 2000x2000 pixel grid map of 46-47° N, 8-9° E in 256-pixel tiles at zoom 12. */
	@Test
	public void aMapFileGivesItsAreaZoomAndTilePixels() throws Exception {
		MapDescriptor map = load("4", "");
		assertEquals(0, map.appendDescription(new StringBuffer()));
		assertEquals("Alps", map.nickName);
		assertEquals(2000, map.width);
		assertEquals(0.0005, map.getScale(), 1e-9);
		assertEquals(12, map.getZoom());
		assertTrue(map.contains3(new Coordinate(46.5, 8.5, 0)));
		assertFalse(map.contains3(new Coordinate(45.9, 8.5, 0)));
		assertFalse(map.contains3(new Coordinate(46.5, 9.1, 0)));

		int[] xy = map.locate(new Coordinate(46.5, 8.2, 0));
		assertArrayEquals(new int[] { 400, 1000 }, xy);
		assertEquals(46.5, map.toPoint(400, 1000).getLatitude(), 1e-9);
		MapDescriptor.MapInfo info = map.getInfo();
		assertEquals(1, info.toColumn(xy[0]));
		assertEquals(3, info.toRow(xy[1]));
		assertTrue(map.getTileFileName(1, 3), map.getTileFileName(1, 3).endsWith("/tiles/12/1/3.npg"));
		assertEquals("12/1/3", map.getTileKey(1, 3));
	}

	/** A map locked to a licence that this device does not hold is refused. */
	@Test
	public void aLicensedMapWithoutItsLicenceIsRefused() throws Exception {
		assertEquals(2, load("6", "EncryptionMode=3\nContentId=00112233445566778899aabbccddeeff\n").appendDescription(new StringBuffer()));
	}

	/** A map of 33-34° S has its centre halfway between, at 33.5° S. */
	@Test
	public void aSouthernMapHasItsCentreInTheSouth() throws Exception {
		MapDescriptor map = load("4", "RefSection0=0,0,-33.0,18.0,2000,0,-33.0,19.0,2000,2000,-34.0,19.0\n");
		assertEquals(-33.5, map.getCenter().getLatitude(), 1e-9);
	}
}
