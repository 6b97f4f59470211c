package app.map4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fendelor.apps.navBrowser.StartApp;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A JPEG tile whose left half is red and right half blue. */
	static byte[] tile() {
		Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(b).drawRect(128, 0, 256, 256, blue);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** Starts the app as a new process does: with no loading dialog left from an earlier start. */
	static void start() {
		javax.microedition.midlet.MIDlet.loadingDialog = null;
		StartApp.start();
	}

	/** After the start, a map of zoom levels 1 to 3 in a folder (3 has no tiles of its own) with tile 1,3 of zoom 2. */
	public static AtlasMap makeMap(File dir, String url) throws Exception {
		start();
		File info = new File(dir, "map.info");
		try (FileWriter w = new FileWriter(info)) {
			w.write("name=Test\nminzoom=1\nmaxzoom=3\nminzoomVirtual=3\ntilesize=256\nurl=" + url + "\n");
		}
		File tile = new File(dir, "2/1/3.npg");
		tile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(tile)) {
			out.write(tile());
		}
		return AtlasMap.fromFile("file://" + info.getAbsolutePath());
	}

	/**
	 * After the start, makeMap's map open on the screen at zoom 3's map pixel 768,1664, with the tiles
	 * it has not asked of the server stand-in (which stays up, so no later fetch fails a connection).
	 */
	public static AtlasMap openOnScreen(File dir) throws Exception {
		StartApp.start();
		AtlasMap map = makeMap(dir, StartApp.server.getUrl() + "/t/@Z/@X/@Y.png");
		assertTrue(fendelor.apps.navBrowser.NavBrowser.instance.switchMap(map, MapMarker.of(map.getDescriptor(0).toPoint(768, 1664)),
				MapView2.Kind.MAP_TYPE_FROM_DESCRIPTOR));
		return map;
	}

	static int colourAt(MapTile tile, int x) throws Exception {
		tile.load(null, true);
		assertTrue(tile.isReady());
		int pixel = tile.getImage().mBitmap.getPixel(x, 128);
		tile.release();
		return Color.red(pixel) > 200 ? Color.RED : Color.blue(pixel) > 200 ? Color.BLUE : pixel;
	}

	@Test
	public void aTileOfAMapInAFolderLoadsAsItsImage() throws Exception {
		AtlasMap map = makeMap(tmp.getRoot(), "http://localhost/@Z/@X/@Y.png");
		MapDescriptor zoom2 = map.getDescriptor(1);
		assertEquals(2, zoom2.getZoom());
		// MapTile numbers tiles from one
		assertEquals(Color.BLUE, colourAt(MapTile.create(zoom2, 2, 4), 200));
		MapTile missing = MapTile.create(zoom2, 1, 1);
		missing.load(null, true);
		assertFalse(missing.isReady());
	}

	@Test
	public void tilesMissingInAMapLoadFromTheMapLinkedToIt() throws Exception {
		MapDescriptor zoom2 = makeMap(tmp.newFolder("base"), "http://localhost/@Z/@X/@Y.png").getDescriptor(1);
		File related = tmp.newFolder("related");
		MapDescriptor relatedZoom2 = makeMap(related, "http://localhost/@Z/@X/@Y.png").getDescriptor(1);
		for (String name : new String[] { "2/0/3.npg", "2/1/2.npg" }) {
			new File(related, name).getParentFile().mkdirs();
			Files.write(new File(related, name).toPath(), tile());
		}
		zoom2.addChild(relatedZoom2);
		// tiles 0,3 and 1,2, one after the other
		assertEquals(Color.RED, colourAt(MapTile.create(zoom2, 1, 4), 50));
		assertEquals(Color.RED, colourAt(MapTile.create(zoom2, 2, 3), 50));
	}

	@Test
	public void aLevelWithoutTilesShowsThePartOfTheCoarserTileEnlarged() throws Exception {
		AtlasMap map = makeMap(tmp.getRoot(), "http://localhost/@Z/@X/@Y.png");
		// zoom 3, tiles 2,6 and 3,6: the left and right half of zoom 2's tile 1,3, scaled up
		assertEquals(Color.RED, colourAt(MapTile.create(map.getDescriptor(0), 3, 7), 200));
		assertEquals(Color.BLUE, colourAt(MapTile.create(map.getDescriptor(0), 4, 7), 50));
	}
}
