package app.map4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fendelor.map.descriptor.AtlasMap;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileMapTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theTilesOfTheViewAreLaidOutFromTheMapAndKeptInTheCache() throws Exception {
		AtlasMap map = MapTileTest.makeMap(tmp.getRoot(), "http://localhost/@Z/@X/@Y.png");
		TileMap tiles = new TileMap(256, 256, false, false, map.getDescriptor(1));
		// the view's corner at pixel 300,800 of zoom 2: tile 1,3 is at -44,-32
		LayoutItem[] items = tiles.fillTiles(300, 800, null, false);
		LayoutItem at = null;
		for (LayoutItem item : items)
			if (item != null && item.column == 2 && item.row == 4) at = item;
		assertEquals(-32, at.yOffset);
		assertNotNull(at.image);
		assertTrue(Color.blue(at.image.mBitmap.getPixel(200, 128)) > 200);
		assertSame(at.image, tiles.cache.get(2, 4));
		assertTrue(tiles.cache.contains(2, 4));
		assertFalse(tiles.hasMissingAt(300, 800, false));
	}

	@Test
	public void inOfflineModeNoTileOfTheViewCountsAsMissing() throws Exception {
		AtlasMap map = MapTileTest.makeMap(tmp.getRoot(), "http://localhost/@Z/@X/@Y.png");
		TileMap tiles = new TileMap(256, 256, false, false, map.getDescriptor(1));
		assertTrue(tiles.hasMissingAt(300, 800, false));
		assertFalse(tiles.setOfflineMode(true));
		// offline, no tile is fetched, so none is missing
		assertFalse(tiles.hasMissingAt(300, 800, false));
	}
}
