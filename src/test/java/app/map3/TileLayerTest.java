package app.map3;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.MapElement;
import org.oscim.core.Tile;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.QueryResult;

@RunWith(MidletTestRunner.class)
public class TileLayerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aTileNoMapFileCoversIsCrossedOut() throws Exception {
		MultiMapDataSource maps = new MultiMapDataSource() {
			@Override
			protected boolean acceptFile(String name, boolean primary) {
				return true;
			}
		};
		maps.setPathAndFilter("file://" + tmp.getRoot().getAbsolutePath() + "/", "");
		List<MapElement> drawn = new ArrayList<>();
		maps.getDataSource().query(new MapTile(null, 100, 50, 8), new ITileDataSink() {
			public void process(MapElement element) {
				drawn.add(element);
			}

			public void setTileImage(Bitmap bitmap) {
			}

			public void completed(QueryResult result) {
			}
		});
		assertEquals(1, drawn.size());
		MapElement cross = drawn.get(0);
		// two diagonals, 1/15 of the tile in from its corners, drawn as a country border
		assertEquals(4, cross.index[0]);
		assertEquals(4, cross.index[1]);
		assertEquals(Tile.SIZE / 15, cross.points[0], 0f);
		assertEquals(Tile.SIZE - Tile.SIZE / 15, cross.points[2], 0f);
		assertEquals("administrative", cross.tags.getValue("boundary"));
		maps.close();
	}
}
