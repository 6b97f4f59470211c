package app.map4;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.map.descriptor.MapDescriptor;

@RunWith(MidletTestRunner.class)
public class TileUrlBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aMapsTileInfoGivesTheTilesUrlAndFileName() throws Exception {
		MapDescriptor layer = MapTileTest.makeMap(tmp.getRoot(), "x").getDescriptor(1);
		// "OSM,<url template>,<zoom>": the URL from the template, the file as zoom/x/y
		MapSourceFactory osm = MapSourceFactory.parse(layer, "OSM,http://tiles.test/@Z/@X/@Y.png,7");
		assertEquals("http://tiles.test/7/5/9.png", osm.getCacheKey(5, 9));
		// true appends ".npg" to the zoom/x/y path and false appends nothing.
		assertEquals("maps/7/5/9.npg", osm.tileUrl("maps/", 5, 9, true));
		assertEquals("maps/7/5/9", osm.tileUrl("maps/", 5, 9, false));
		// any other tile info: files grouped in folders of 5 x zoom and zoom tiles
		layer.getInfo().tiledDelimiter = 4;
		layer.getInfo().path = "base";
		MapSourceFactory grouped = MapSourceFactory.parse(layer, "plain");
		// With delimiter 4: 100/20 = 5 and 37/20 = 1 give 5_1; 100/4 = 25 and 37/4 = 9 give 25_9.
		assertEquals("base/5_1/25_9/map_100_37.npg", grouped.tileUrl(null, 100, 37, true));
		layer.getInfo().tiledDelimiter = 0;
		// Delimiter 0 adds no folders: only the prefix and map_x_y.
		assertEquals("dir/map_100_37", MapSourceFactory.parse(layer, "plain").tileUrl("dir", 100, 37, false));
	}
}
