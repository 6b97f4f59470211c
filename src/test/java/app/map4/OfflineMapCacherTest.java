package app.map4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.geo.Coordinate;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.track.TrackPoint;
import shared.onyx.lang.StringTable;
import app.menu.KeyValuePair;
import app.menu.MenuLookup;
import app.ui.ActionLabel;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import app.util.Session;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import fendelor.map.descriptor.AtlasMap;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineMapCacherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A loopback tile server, answering every tile with tile(), that keeps its connections open, as the app's HTTP client expects. */
	static ServerSocket serveTiles(List<String> asked) throws IOException {
		byte[] tile = MapTileTest.tile();
		// Port 0 picks a free port; a backlog of 5, bound to loopback only.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (!server.isClosed()) {
				// One connection at a time; every request on it is answered in turn, so a client
				// reusing its connection is served.
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					for (String line; (line = in.readLine()) != null;) {
						// The request line's second word is the path, e.g. "/3/4/3.jpg" from "GET
						// /3/4/3.jpg HTTP/1.1".
						asked.add(line.split(" ")[1]);
						// Reads the headers up to the blank line that ends them.
						while (!in.readLine().isEmpty()) {
						}
						// Content-Length marks the body's end without closing the connection.
						s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + tile.length + "\r\n\r\n").getBytes());
						s.getOutputStream().write(tile);
					}
				} catch (IOException e) {
				}
			}
		}).start();
		return server;
	}

	/** The device online, as the app sees it. */
	static void online() throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Thread.sleep(2100); // the app keeps its online state for two seconds
	}

	/** A map of MapTileTest.makeMap served by the server, with the device online. */
	static AtlasMap onlineMap(File dir, ServerSocket server) throws Exception {
		AtlasMap map = MapTileTest.makeMap(dir, "http://localhost:" + server.getLocalPort() + "/@Z/@X/@Y.jpg");
		online();
		return map;
	}

	@Test
	public void savingAnAreaDownloadsItsTilesAndDeletingRemovesThem() throws Exception {
		byte[] tile = MapTileTest.tile();
		List<String> asked = java.util.Collections.synchronizedList(new ArrayList<>());
		ServerSocket server = serveTiles(asked);
		try {
			File dir = tmp.getRoot();
			AtlasMap map = onlineMap(dir, server);
			// an area inside zoom 3's tile 4,3, zoom 2's tile 2,1 and zoom 1's tile 1,0
			Coordinate[] area = { new Coordinate(30, 10, 0), new Coordinate(29.9, 10.1, 0) };
			// hide is overridden to nothing, and doWork runs on the test thread, so the download
			// ends before the assertions.
			new OfflineMapCacher(area, map, true) {
				public void hide() {
				}
			}.doWork();
			// One tile per zoom, highest zoom first, because the area lies inside one tile of
			// each.
			assertEquals("[/3/4/3.jpg, /2/2/1.jpg, /1/1/0.jpg]", asked.toString());
			assertArrayEquals(tile, Files.readAllBytes(new File(dir, "2/2/1.npg").toPath()));
			asked.clear();
			// false deletes: no tile is requested and the saved files go.
			new OfflineMapCacher(area, map, false) {
				public void hide() {
				}
			}.doWork();
			assertEquals(0, asked.size());
			assertFalse(new File(dir, "2/2/1.npg").exists());
			assertFalse(new File(dir, "3/4/3.npg").exists());
		} finally {
			server.close();
		}
	}

	/** The download menu's cancel stops the running download along a track before its next tile. */
	@Test
	public void theCancelDownloadCommandStopsTheDownloadAlongTheTrack() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		// the server answers its first tile once the test lets it
		List<String> asked = new CopyOnWriteArrayList<String>() {
			@Override
			public boolean add(String path) {
				super.add(path);
				try {
					answer.await();
				} catch (InterruptedException e) {
				}
				return true;
			}
		};
		ServerSocket server = serveTiles(asked);
		try {
			NavBrowser nav = StartApp.start();
			AtlasMap map = onlineMap(tmp.getRoot(), server);
			Track track = new Track(QueryOptionsFactory.getInstance().createDefault(), (String) null);
			track.appendPoint(new TrackPoint(new Coordinate(30, 10, 0), null, null, 0L));
			track.appendPoint(new TrackPoint(new Coordinate(29.97, 10.03, 0), null, null, 0L));
			// the task that the download map command runs (a tile of each of the map's three zooms)
			int[] done = { -1 };
			// -1 tells a download that never returned from one that returned a count.
			Thread download = new Thread(() -> done[0] = new MapDownloader(map, track).downloadAll(0));
			download.start();
			MapMenuTest.waitFor(() -> asked.size() == 1);
			Session command = MenuLookup.findItemByHelp(nav.getTrackStorage(), MenuItem2.cancelDownloadItem);
			command.invoke(new KeyValuePair(nav, null), command);
			answer.countDown();
			// A bounded join, so a download that ignores the cancel fails the test rather than
			// hanging it.
			download.join(10000);
			assertEquals(1, done[0]);
			// Still one request: cancelled, the download asked for no tile after the first.
			assertEquals(1, asked.size());
		} finally {
			server.close();
		}
	}

	/**
	 * A map of MapTileTest.makeMap whose tiles the server stand-in serves (it stays up after the
	 * test, so a tile the map still asks for later fails no connection), with the device online.
	 */
	static AtlasMap standInMap(File dir) throws Exception {
		StartApp.start();
		for (int zoom = 1; zoom <= 3; zoom++) {
			// the tiles around map pixel 768,1664 of zoom 3
			File tile = new File(StartApp.server.root, "area/" + zoom + "/" + (3 >> (3 - zoom)) + "/" + (6 >> (3 - zoom)) + ".jpg");
			tile.getParentFile().mkdirs();
			Files.write(tile.toPath(), MapTileTest.tile());
		}
		AtlasMap map = MapTileTest.makeMap(dir, StartApp.server.getUrl() + "/area/@Z/@X/@Y.jpg");
		online();
		assertTrue(NavBrowser.instance.switchMap(map, MapMarker.of(map.getDescriptor(0).toPoint(768, 1664)), MapView2.Kind.MAP_TYPE_FROM_DESCRIPTOR));
		return map;
	}

	/** The download menu's map area command: two corners tapped on the open map, then Save and start. */
	@Test
	public void theMapAreaCommandTakesTwoCornersAndSavesTheAreasTiles() throws Exception {
		File dir = tmp.getRoot();
		standInMap(dir);
		NavBrowser nav = NavBrowser.instance;
		StartApp.draw(nav);
		Session command = MenuLookup.findItemByHelp(nav.getTrackStorage(), MenuItem2.downloadMapAreaItem);
		command.invoke(new KeyValuePair(nav, null), command);
		MapRectangle area = (MapRectangle) MapMenuTest.field(nav.getMapView(), "activeTool");
		MapLayer2D layer = (MapLayer2D) nav.getMapView();
		// about 40 km apart at zoom 3, inside the command's limit of 10000 km2
		for (int[] corner : new int[][] { { layer.getWidth() / 2 - 1, layer.getHeight() / 2 - 1 },
				{ layer.getWidth() / 2 + 1, layer.getHeight() / 2 + 1 } }) {
			// Each release sets one corner, two screen pixels apart diagonally.
			area.pointerReleased(corner[0], corner[1]);
			assertTrue(area.isHit(corner[0], corner[1]));
		}
		Object save = MapMenuTest.field(area, "primaryButton");
		// onClick is called by reflection as a tap on the Save button would call it.
		Method click = save.getClass().getDeclaredMethod("onClick");
		click.setAccessible(true);
		click.invoke(save);
		OfflineMapCacher cacher = (OfflineMapCacher) DisplayController2.getScreen().getActiveScreen();
		// Starts the download as the screen's primary command does.
		cacher.onItemAction((ActionLabel) MapMenuTest.field(cacher, "primaryCommand"), cacher);
		// zoom 3's tile 3,6 around the middle of the screen
		MapMenuTest.waitFor(() -> new File(dir, "3/3/6.npg").isFile());
		assertTrue(StartApp.server.asked.contains("area/3/3/6.jpg"));
	}

	/**
	 * The download menu's map command along the open track: a map of an info file is no network map
	 * (whose download needs Pro), so the command says that only network maps are stored offline.
	 */
	@Test
	public void theDownloadMapCommandStoresOnlyNetworkMaps() throws Exception {
		AtlasMap map = standInMap(tmp.getRoot());
		NavBrowser nav = NavBrowser.instance;
		// A map of an info file is not locked, so the command must refuse it as no network map.
		assertFalse(map.isLocked());
		Track track = new Track(QueryOptionsFactory.getInstance().createDefault(), (String) null);
		track.appendPoint(new TrackPoint(new Coordinate(30, 10, 0), null, null));
		track.appendPoint(new TrackPoint(new Coordinate(29.9, 10.1, 0), null, null));
		nav.getTrack().addTrack(track, false);
		Session command = MenuLookup.findItemByHelp(nav.getTrackStorage(), MenuItem2.downloadMapItem);
		command.invoke(new KeyValuePair(nav, null), command);
		// as a toast
		MapMenuTest.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(StringTable.offlineNetworkOnlyHint));
	}
}
