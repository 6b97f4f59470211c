package app.map3;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.MapElement;
import org.oscim.core.MercatorProjection;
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

	/** A crossed-out tile is reported finished, once, so it stops loading. */
	@Test
	public void aCrossedOutTileIsCompletedOnce() throws Exception {
		MultiMapDataSource maps = new MultiMapDataSource() {
			@Override
			protected boolean acceptFile(String name, boolean primary) {
				return true;
			}
		};
		maps.setPathAndFilter("file://" + tmp.getRoot().getAbsolutePath() + "/", "");
		List<QueryResult> completed = new ArrayList<>();
		maps.getDataSource().query(new MapTile(null, 100, 50, 8), new ITileDataSink() {
			public void process(MapElement element) {
			}

			public void setTileImage(Bitmap bitmap) {
			}

			public void completed(QueryResult result) {
				completed.add(result);
			}
		});
		assertEquals("[" + QueryResult.SUCCESS + "]", completed.toString());
		maps.close();
	}

	@Test
	public void aPoiOfAMapFileBecomesTileData() throws Exception {
		double lat = 47.0, lon = 8.0;
		int tx = MercatorProjection.longitudeToTileX(lon, (byte) 10), ty = MercatorProjection.latitudeToTileY(lat, (byte) 10);
		int topLat = (int) (MercatorProjection.tileYToLatitude(ty, (byte) 10) * 1E6);
		int leftLon = (int) (MercatorProjection.tileXToLongitude(tx, (byte) 10) * 1E6);
		// one block at base zoom 10 for zooms 8..14: zoom table (1 POI, 0 ways) x 7, first way offset, the POI
		ByteArrayOutputStream poi = new ByteArrayOutputStream();
		vbeS(poi, (int) (lat * 1E6) - topLat);
		vbeS(poi, (int) (lon * 1E6) - leftLon);
		poi.write(new byte[] { 0x51, 0, 0 }); // layer 5, one tag (id 0), no name
		ByteArrayOutputStream sub = new ByteArrayOutputStream();
		sub.write(new byte[] { 0, 0, 0, 0, 5 }); // tile index: the block starts after the index
		for (int z = 8; z <= 14; z++)
			sub.write(new byte[] { 1, 0 });
		sub.write(poi.size());
		poi.writeTo(sub);
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(head);
		h.writeInt(5);
		h.writeLong(0); // file size, set below
		h.writeLong(1500000000000L);
		for (double d : new double[] { lat - .01, lon - .01, lat + .01, lon + .01 })
			h.writeInt((int) (d * 1E6));
		h.writeShort(256);
		str(h, "Mercator");
		h.writeByte(0);
		h.writeShort(1);
		str(h, "amenity=cafe");
		h.writeShort(0);
		h.write(new byte[] { 1, 10, 8, 14 });
		int start = 24 + head.size() + 16;
		h.writeLong(start);
		h.writeLong(sub.size());
		DataOutputStream f = new DataOutputStream(new FileOutputStream(new File(tmp.getRoot(), "test.map")));
		byte[] header = head.toByteArray();
		java.nio.ByteBuffer.wrap(header).putLong(4, start + sub.size());
		f.write("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII));
		f.writeInt(header.length);
		f.write(header);
		sub.writeTo(f);
		f.close();

		MultiMapDataSource maps = new MultiMapDataSource() {
			@Override
			protected boolean acceptFile(String name, boolean primary) {
				return true;
			}
		};
		maps.setPathAndFilter("file://" + tmp.getRoot().getAbsolutePath() + "/", "");
		int x = MercatorProjection.longitudeToTileX(lon, (byte) 12), y = MercatorProjection.latitudeToTileY(lat, (byte) 12);
		List<String> drawn = new ArrayList<>();
		maps.getDataSource().query(new MapTile(null, x, y, 12), new ITileDataSink() {
			public void process(MapElement e) {
				drawn.add(e.tags.getValue("amenity") + " " + Math.round(e.points[0]) + " " + Math.round(e.points[1]));
			}

			public void setTileImage(Bitmap bitmap) {
			}

			public void completed(QueryResult result) {
			}
		});
		long px = Math.round((MercatorProjection.longitudeToX(lon) * 4096 - x) * Tile.SIZE);
		long py = Math.round((MercatorProjection.latitudeToY(lat) * 4096 - y) * Tile.SIZE);
		// the POI, in the tile's pixels, and no cross since the tile is covered
		assertEquals("[cafe " + px + " " + py + "]", drawn.toString());
		maps.close();
	}

	private static void str(DataOutputStream out, String s) throws Exception {
		out.writeByte(s.length());
		out.writeBytes(s);
	}

	// variable-length signed number of the map file format, 7 bits a byte, sign in the last
	private static void vbeS(ByteArrayOutputStream out, int v) {
		int a = Math.abs(v);
		while (a > 0x3f) {
			out.write(0x80 | (a & 0x7f));
			a >>>= 7;
		}
		out.write(a | (v < 0 ? 0x40 : 0));
	}
}
