package app.map4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ExpandableListView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.draw.AppState;
import app.geo.Coordinate;
import app.menu.KeyValuePair;
import app.menu.MenuLookup;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.track.TrackPoint;
import app.ui.CanvasGraphics;
import app.ui.MessageDialog;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import app.util.Session;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor2;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetMapDescriptorsTest {

	@Test
	public void theOnlineMapsFolderListsEachMapInfoAsAMap() throws Exception {
		MapTileTest.start();
		// resolveName gives a file: URL; the scheme is stripped to get a path java.io.File
		// accepts.
		File dir = new File(AppContext.getApp().resolveName("net/512x512/maps").replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		File info = new File(dir, "topo.info");
		try (FileWriter w = new FileWriter(info)) {
			w.write("name=Topo\nnickname=Topo Map\nminzoom=5\nmaxzoom=7\nurl=http://localhost/@Z/@X/@Y.png\n");
		}
		// Deleting the file in finally keeps this map out of later tests' map lists.
		try {
			MapDescriptor2[] maps = NetMapDescriptors.getInstance().findMaps();
			assertEquals(1, maps.length);
			AtlasMap map = (AtlasMap) maps[0];
			assertEquals("Topo Map", map.info().getDisplayName());
			// one layer per zoom level, from the highest down
			assertEquals(3, map.getEntryCount());
			assertEquals(7, map.getDescriptor(0).getZoom());
			assertEquals(5, map.getDescriptor(2).getZoom());
		} finally {
			info.delete();
		}
	}

	/** A PK1 package of the given entries (path, text, ...), each in its folder under the root folder ".pk". */
	static byte[] pk1(String... entries) throws Exception {
		TreeMap<Integer, TreeMap<Integer, byte[]>> folders = new TreeMap<>();
		for (int i = 0; i < entries.length; i += 2) {
			// A file with no slash gives -1 and lands in the root folder ".pk".
			int slash = entries[i].lastIndexOf('/');
			// Folder key: ".pk/" plus the path up to its last slash, e.g. "maps/topo/atlas.mf"
			// gives ".pk/maps/topo", "@files" gives ".pk"; the file key is the hash of the name
			// after the slash.
			folders.computeIfAbsent((".pk/" + entries[i]).substring(0, slash + 4).hashCode(), folder -> new TreeMap<>())
					.put(entries[i].substring(slash + 1).hashCode(), entries[i + 1].getBytes("ISO-8859-1"));
		}
		ByteArrayOutputStream pk = new ByteArrayOutputStream(), tables = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
		DataOutputStream index = new DataOutputStream(pk), table = new DataOutputStream(tables);
		int tablesSize = 0;
		for (TreeMap<Integer, byte[]> files : folders.values())
			tablesSize += 4 + files.size() * 12;
		index.writeInt(folders.size());
		// the folders' tables (sorted by hash) follow the index; the files' offsets count from the tables' start
		for (Map.Entry<Integer, TreeMap<Integer, byte[]>> folder : folders.entrySet()) {
			index.writeInt(folder.getKey());
			// A folder's table offset counts from the package start: a 4-byte count and 8 bytes
			// per folder, then the tables written so far; with three folders the first table is at
			// 28.
			index.writeInt(4 + folders.size() * 8 + tables.size());
			table.writeInt(folder.getValue().size());
			for (Map.Entry<Integer, byte[]> file : folder.getValue().entrySet()) {
				table.writeInt(file.getKey());
				table.writeInt(tablesSize + data.size());
				table.writeInt(file.getValue().length);
				data.write(file.getValue());
			}
		}
		tables.writeTo(pk);
		data.writeTo(pk);
		return pk.toByteArray();
	}

	/**
	 * A catalogue that names one network map (its atlas and its layer of zoom 3): the map opens from
	 * the map list and draws its tiles from the server stand-in; its download along a track asks for
	 * Pro, and without it no tile is fetched.
	 */
	@Test
	public void aNetworkMapOfTheCatalogueOpensFromTheMapListAndItsDownloadAsksForPro() throws Exception {
		NavBrowser nav = StartApp.start();
		// served where the app fetches it
		File catalogue = new File(StartApp.server.root, "net/properties15_512x512.pk");
		// Written where the server serves it, it replaces the catalogue the map list fetches.
		Files.write(catalogue.toPath(), pk1("properties15.mf", "version=1\nmap_groups=\n",
				"@files", "files\n/maps/topo/atlas.mf\n/maps/topo/3/map.mf\n",
				"maps/topo/atlas.mf", "MapNickName=Topo\nMapName=topo\nmapType0=2D\nmapName0=Topo3\n",
				"maps/topo/3/map.mf", "Version=4\nProjection=OSM,3\nMapNickName=Topo3\nMapName=Topo3\nMapPrefix=map\nMapPath=tiles\n"
						+ "MapWidth=2048\nMapHeight=2048\nRefSection0=0,0,85.0,-179.999, 2048,0,85.0,179.999, 2048,2048,-85.0,179.999\n"
						+ "TiledColumns=8\nTiledRows=8\nTiledWidth=256\nTiledHeight=256\n"));
		try {
			// the tiles in the middle of the map
			for (String tile : new String[] { "3_3", "3_4", "4_3", "4_4" }) {
				File file = new File(StartApp.server.root, "net/maps/topo/3/tiles/map_" + tile + ".npg");
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), MapTileTest.tile());
			}
			// Online first, so the map list's update below does fetch the catalogue.
			OfflineMapCacherTest.online();
			// the map list's update (which fetches the catalogue), then a tap on the map's name
			MapView view = (MapView) nav.getMapControl();
			MapListScreen list = (MapListScreen) MapMenuTest.field(MapMenuTest.openMapMenu(view), "mapPanel");
			MapMenuTest.waitFor(() -> !(Boolean) MapMenuTest.field(list, "loading"));
			list.onItemAction(((MapStyles) MapMenuTest.field(list, "commands")).tileStyle, list);
			ExpandableListView rows = (ExpandableListView) list.getContentView();
			MapMenuTest.waitFor(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getGroupCount() > 1
					&& "Topo".equals(rows.getExpandableListAdapter().getGroup(1).toString()));
			MapMenuTest.tapRow(list, "Topo", 150);
			MapMenuTest.waitFor(() -> "Topo".equals(MapMenuTest.name(view)));
			// Unlike a map of an info file, the catalogue's map is locked.
			assertTrue(nav.getMapView().getCurrentMap().isLocked());
			// drawn from the stand-in's tiles
			AppState surface = (AppState) ((MapLayer2D) view.map).getState();
			Bitmap b = Bitmap.createBitmap(view.map.getWidth(), view.map.getHeight(), Bitmap.Config.ARGB_8888);
			MapMenuTest.waitFor(() -> {
				surface.renderFrame(new CanvasGraphics(new Canvas(b), b.getWidth(), b.getHeight()));
				return MapViewDrawsTilesTest.colour(b, b.getWidth() / 2, b.getHeight() / 2) == Color.RED
						|| MapViewDrawsTilesTest.colour(b, b.getWidth() / 2, b.getHeight() / 2) == Color.BLUE;
			});
			assertTrue(StartApp.server.asked.contains("net/maps/topo/3/tiles/map_4_4.npg"));

			// the download along a track asks for Pro
			Track track = new Track(QueryOptionsFactory.getInstance().createDefault(), (String) null);
			track.appendPoint(new TrackPoint(new Coordinate(30, 10, 0), null, null));
			track.appendPoint(new TrackPoint(new Coordinate(29.9, 10.1, 0), null, null));
			nav.getTrack().addTrack(track, false);
			// Requests counted before the command, so only those made after it are checked.
			int asked = StartApp.server.asked.size();
			Session command = MenuLookup.findItemByHelp(nav.getTrackStorage(), MenuItem2.downloadMapItem);
			command.invoke(new KeyValuePair(nav, null), command);
			MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof MessageDialog
					&& StringTable.proFunctionQuestion.equals(MapMenuTest.field(DisplayController2.getScreen().getActiveScreen(), "message")));
			// A fetch that should not happen cannot be waited for; this pause gives one time to
			// reach the server.
			Thread.sleep(500);
			assertTrue(StartApp.server.asked.subList(asked, StartApp.server.asked.size()).stream().noneMatch(path -> path.startsWith("net/maps/")));
		} finally {
			// the next tests' map lists have the bundled catalogue again
			catalogue.delete();
			// Clears what the catalogue loaded, so later tests start from the bundled one.
			NetMapDescriptors.reset();
		}
	}
}
