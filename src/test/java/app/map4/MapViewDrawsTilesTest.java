package app.map4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.draw.AppState;
import app.ui.CanvasGraphics;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewDrawsTilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static int colour(Bitmap b, int x, int y) {
		int p = b.getPixel(x, y);
		// Stricter than MapTileTest.colourAt: the other channel must also be low, so a blended or
		// mixed pixel is returned raw rather than taken for red or blue.
		return Color.red(p) > 200 && Color.blue(p) < 60 ? Color.RED : Color.blue(p) > 200 && Color.red(p) < 60 ? Color.BLUE : p;
	}

	@Test
	public void theMapOpenedOnTheScreenDrawsItsTilesInTheirPlaces() throws Exception {
		// Zoom 3 at map pixel 768,1664: the middle of the red and blue halves of zoom 2's tile,
		// enlarged into tiles 2,6 (red) and 3,6 (blue) of pixels 512..1024, 1536..1792.
		MapTileTest.openOnScreen(tmp.getRoot());
		NavBrowser app = NavBrowser.instance;
		StartApp.draw(app);
		MapLayer2D layer = (MapLayer2D) ((MapView) app.getMapControl()).map;
		// The 2D map draws on its own surface in the window, under the map screen's controls.
		AppState surface = (AppState) layer.getState();
		assertTrue(surface.isAttachedToWindow());
		int w = layer.getWidth(), h = layer.getHeight();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The tiles load in the background: frames are drawn, as the surface does, until they are in.
		for (int i = 0; i < 50 && colour(b, w / 2 + 40, h / 2) != Color.BLUE; i++) {
			Thread.sleep(100);
			surface.renderFrame(new CanvasGraphics(new Canvas(b), w, h));
		}

		// The point is at the middle of the screen, the tiles' top edge 128 pixels above it.
		assertEquals(Color.RED, colour(b, w / 2 - 40, h / 2));
		assertEquals(Color.BLUE, colour(b, w / 2 + 40, h / 2));
		// Row 6 spans map pixels 1536..1792 and the point is at 1664, 128 below its top; 120 up is
		// 8 pixels inside the tile.
		assertEquals(Color.RED, colour(b, w / 2 - 40, h / 2 - 120));
		// above them zoom 3 has no tile
		assertNotEquals(Color.RED, colour(b, w / 2 - 40, h / 2 - 136));
		assertNotEquals(Color.BLUE, colour(b, w / 2 + 40, h / 2 - 136));
	}

	/** A GPX opened from its history entry over the map is drawn in the chosen track colour. */
	@Test
	public void aTrackOpenedFromTheHistoryIsDrawnInTheTrackColour() throws Exception {
		// Eight points 20 map pixels apart span 140 pixels east of the centre, so +10 lies on the
		// first leg, +70 in the middle and +130 on the last.
		NavBrowser nav = openGpx(MapTileTest.openOnScreen(tmp.getRoot()), "eight.gpx", 600, 600, 600, 600, 600, 600, 600, 600);
		int turquoise = app.colors.UserColors.paletteColor8.value;
		// Set after the track is open; the frames below are redrawn until it shows in this colour.
		app.core.PropertyManager.getInstance().putString("trk.color", app.color.Color.formatColor(turquoise));
		MapLayer2D layer = (MapLayer2D) ((MapView) nav.getMapControl()).map;
		AppState surface = (AppState) layer.getState();
		int w = layer.getWidth(), h = layer.getHeight();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		MapMenuTest.waitFor(() -> {
			surface.renderFrame(new CanvasGraphics(new Canvas(b), w, h));
			return drawnOver(b, w / 2 + 70, h / 2, turquoise);
		});
		// its first and last legs too, also as a screen with 3D (GL ES 2) draws them
		assertTrue(drawnOver(b, w / 2 + 10, h / 2, turquoise));
		assertTrue(drawnOver(b, w / 2 + 130, h / 2, turquoise));
		Bitmap b3 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// use3D is static, so it is reset in finally; a failed frame would otherwise leave later
		// tests drawing in 3D.
		app.ui2.DisplayController2.use3D = true;
		try {
			surface.renderFrame(new CanvasGraphics(new Canvas(b3), w, h));
		} finally {
			app.ui2.DisplayController2.use3D = false;
		}
		assertTrue(drawnOver(b3, w / 2 + 10, h / 2, turquoise));
		assertTrue(drawnOver(b3, w / 2 + 130, h / 2, turquoise));
	}

	/** A GPX opened from its history entry over the map, which centres on it, keeps its points' heights. */
	@Test
	public void aTrackShownOnTheMapKeepsItsHeights() throws Exception {
		app.track.Track track = openGpx(MapTileTest.openOnScreen(tmp.getRoot()), "four.gpx", 1500, 1510, 1520, 1530).getTrack().getCurrentTrack();
		// after the map's elevation lookup on its worker
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		// The latch falls only when this task has run on the worker; waiting is bounded at 10
		// seconds.
		app.util.TaskExecutor.executeOn(done::countDown, app.util.ElementId.NULL_THREAD);
		assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
		for (int i = 0; i < 4; i++)
			assertEquals(1500 + 10 * i, track.getPoint(i).getAltitude(), 0);
	}

	/** Opens, from its history entry, a GPX of points eastward from the middle of the map opened on the screen, with these heights. */
	static NavBrowser openGpx(fendelor.map.descriptor.AtlasMap map, String name, int... heights) throws Exception {
		NavBrowser nav = NavBrowser.instance;
		StartApp.draw(nav);
		java.io.File dir = new java.io.File(app.navigation.TrackDirectory.getTracksPath().replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx><trk><trkseg>");
		for (int i = 0; i < heights.length; i++) {
			// Each point is 20 map pixels east of the last, on the row of the screen's centre.
			app.geo.Coordinate c = map.getDescriptor(0).toPoint(768 + 20 * i, 1664);
			gpx.append("<trkpt lat=\"" + c.getLatitude() + "\" lon=\"" + c.getLongitude() + "\"><ele>" + heights[i] + "</ele></trkpt>");
		}
		java.nio.file.Files.write(new java.io.File(dir, name).toPath(), gpx.append("</trkseg></trk></gpx>").toString().getBytes("UTF-8"));
		nav.getScreenInfo().addEntry(new app.history.TrackEntry(name));
		app.license.ui.LicenseShopTest.tapRow(new app.history.BrowserScreen(nav.getScreenInfo(), shared.onyx.microedition.lcdui.Visualisation.TRANSPARENT_OVERLAY), 0);
		MapMenuTest.waitFor(() -> nav.getTrack().getCurrentTrack() != null);
		return nav;
	}

	/** A recording on the map open at zoom 17 is drawn in the trace colour as its fixes come in. */
	@Test
	public void aRecordingIsDrawnInTheTraceColourAsItsFixesComeIn() throws Exception {
		NavBrowser nav = StartApp.start();
		java.io.File info = new java.io.File(tmp.getRoot(), "map.info");
		// No minzoomVirtual here, so zoom 17 is a level of its own.
		java.nio.file.Files.write(info.toPath(), ("name=Test\nminzoom=1\nmaxzoom=17\nurl=" + StartApp.server.getUrl() + "/t/@Z/@X/@Y.png\n").getBytes());
		assertTrue(nav.switchMap(fendelor.map.descriptor.AtlasMap.fromFile("file://" + info.getAbsolutePath()),
				MapMarker.of(new app.geo.Coordinate(47.5, 8.25, 0)), MapView2.Kind.MAP_TYPE_FROM_DESCRIPTOR));
		int turquoise = app.colors.UserColors.paletteColor8.value;
		app.core.PropertyManager.getInstance().putString("spur.color", app.color.Color.formatColor(turquoise));
		nav.getTrack().startTrack();
		java.util.List<app.geo.Coordinate> history = new java.util.concurrent.CopyOnWriteArrayList<>();
		nav.getLocationHistory().addListener(history::add);
		app.location2.LocationProvider.getInstance().start(1);
		// eight fixes eastward, 37 m apart, zig-zagging by 2 m
		for (int i = 0; i < 8; i++) {
			history.clear();
			app.location2.LocationProviderTest.locate(47.5 + i % 2 * 0.00002, 8.25 + 0.0005 * i, history);
		}
		MapLayer2D layer = (MapLayer2D) ((MapView) nav.getMapControl()).map;
		AppState surface = (AppState) layer.getState();
		int w = layer.getWidth(), h = layer.getHeight();
		// on the screen, the middle of the leg from the fifth fix to the sixth
		int[] leg = layer.currentLayer.locate(new app.geo.Coordinate(47.50001, 8.25225, 0)), centre = layer.currentLayer.locate(layer.getCenter());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		MapMenuTest.waitFor(() -> {
			surface.renderFrame(new CanvasGraphics(new Canvas(b), w, h));
			// locate gives map-layer pixels, so the leg is placed relative to the centre, which
			// sits at w/2, h/2.
			return drawnOver(b, w / 2 + leg[0] - centre[0], h / 2 + leg[1] - centre[1] + 1, turquoise);
		});
	}

	/** Whether the pixel at x, y is the colour drawn at a track's alpha (176) over the pixel 20 rows below. */
	static boolean drawnOver(Bitmap b, int x, int y, int colour) {
		// The pixel 20 rows below stands for the background, so this holds only for a horizontal
		// line thinner than 20 pixels over an even background.
		int p = b.getPixel(x, y), under = b.getPixel(x, y + 20);
		// Shifts 0, 8 and 16 check blue, green and red; alpha is not compared.
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs(((colour >> shift & 255) * 176 + (under >> shift & 255) * 79) / 255 - (p >> shift & 255)) > 3)
				return false;
		return true;
	}
}
