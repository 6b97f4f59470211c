package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import app.draw.AppState;
import app.geo.Coordinate;
import app.location2.LocationProvider;
import app.location2.LocationProviderTest;
import app.map4.MapDataSource;
import app.map4.MapLayer2D;
import app.map4.MapMenuTest;
import app.map4.MapTileTest;
import app.map4.MapView;
import app.track.Track;
import account.ui.AccountScreenTest;
import app.license.ui.LicenseShopTest;
import app.ui.CanvasGraphics;
import app.ui.ChoiceItem;
import app.ui.ListScreen;
import app.ui.TextInputItem;
import app.ui2.DisplayController2;
import app.ui2.LayerScreen;
import app.util.MenuItem2;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;

@RunWith(MidletTestRunner.class)
public class TrackEditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stops the location service that openForEditing starts, so it does not run on into the next
	 * test.
	 */
	@After
	public void stopTheService() {
		new LocationProviderTest().stopTheService();
	}

	/**
	 * A track picked with the TRACK tab's edit row opens with its editor: with routing on, the row
	 * adds the map's centre along a route that the server's stand-in computes, and Save writes the
	 * track under the name given, then the map lets the editor go.
	 */
	@Test
	public void aTrackDrawnWithRoutingIsSavedUnderItsName() throws Exception {
		TrackEditor editor = openForEditing();
		NavBrowser nav = NavBrowser.instance;
		MapView view = (MapView) nav.getMapControl();
		MapDataSource map = (MapDataSource) MapMenuTest.field(view, "map");
		// The name dialog is created after the editor opens, so the test polls for it.
		MapMenuTest.waitFor(() -> MapMenuTest.field(editor, "nameDialog") != null);
		EditTrackScreen form = (EditTrackScreen) MapMenuTest.field(editor, "nameDialog");

		CheckBoxItem routing = (CheckBoxItem) MapMenuTest.field(form, "routeCheck");
		routing.setChecked(true);
		// setChecked alone does not notify the form; this call lets it react to routing.
		form.onScreenChanged(routing);
		ChoiceItem mode = (ChoiceItem) MapMenuTest.field(form, "modeChoice");
		// The mode choice's index selects the ConnectionType that the editor routes with.
		assertEquals(k.a.service.ConnectionType.values[mode.getSelectedIndex()], editor.getProfile());

		// the edit row now adds the centre, which follows the position, routed from the track's
		// last point
		Coordinate position = nav.getMapView().getCenter();
		MapMenuTest.tapMenuRow(view, MenuItem2.editTrackItem);
		Track track = nav.getTrack().getCurrentTrack();
		// More than the two points of walk.gpx means routed points were added.
		MapMenuTest.waitFor(() -> track.getPointCount() > 2);
		// The test server records every path asked, including the routing request.
		assertTrue(StartApp.server.asked.stream().anyMatch(path -> path.contains("routing/route")));
		assertEquals(position.getLatitude(), track.getLastPoint().getLatitude(), 1e-4);
		assertEquals(position.getLongitude(), track.getLastPoint().getLongitude(), 1e-4);

		((TextInputItem) MapMenuTest.field(form, "nameInput")).setText("drawn");
		AccountScreenTest.tap(form, StringTable.save);
		// The map drops the editor once Save is done.
		MapMenuTest.waitFor(() -> map.getData() == null);
		Track saved = nav.getTrack().getCurrentTrack();
		// the file's name carries the track's statistics after a '#'
		assertEquals("drawn", saved.getShortName());
		// Turns the file: URL into a path, as the open screen does.
		assertTrue(new File(saved.getName().replaceFirst("^file:/+", "/")).isFile());
		// the route's first point, where the track ended, is written once
		assertEquals(3, saved.getPointCount());
		assertEquals(position.getLatitude(), saved.getLastPoint().getLatitude(), 1e-4);
	}

	/**
	 * A tap on the map while a track is edited adds the map's centre, as the edit row does, and
	 * the frames drawn meanwhile throw nothing.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTapWhileATrackIsEditedAddsTheMapsCentre() throws Exception {
		openForEditing();
		NavBrowser nav = NavBrowser.instance;
		Track track = nav.getTrack().getCurrentTrack();
		MapLayer2D layer = (MapLayer2D) MapMenuTest.field(nav.getMapControl(), "map");
		Coordinate centre = layer.getCenter();
		// a first frame lays out the scale bar, which takes the presses on it
		StartApp.draw(nav);
		LayerScreen screen = DisplayController2.getInstance().canvas;
		WaypointViewTest.tap(screen, screen.getWidth() / 3, screen.getHeight() * 5 / 8);
		MapMenuTest.waitFor(() -> track.getPointCount() == 3);
		boolean added = false;
		// The centre may land at any of the three positions, so each one is checked.
		for (int i = 0; i < 3; i++)
			added |= Math.abs(track.getPoint(i).getLatitude() - centre.getLatitude()) < 1e-4
					&& Math.abs(track.getPoint(i).getLongitude() - centre.getLongitude()) < 1e-4;
		assertTrue(added);
		// the track is on both overlays, the map's track layer without a selected point
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream out = System.err;
		// Errors during rendering are printed, not thrown, so stderr is captured and searched for
		// "Exception".
		System.setErr(new PrintStream(err, true));
		try {
			((AppState) layer.getState()).renderFrame(new CanvasGraphics(new Canvas(
					Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888)), layer.getWidth(), layer.getHeight()));
		} finally {
			// stderr is restored even when rendering throws.
			System.setErr(out);
		}
		assertFalse(err.toString(), err.toString().contains("Exception"));
	}

	/**
	 * walk.gpx, two points far from the map's centre, picked on the track open screen with the
	 * position on the map: it opens on the map with its editor, which the map follows.
	 */
	private static TrackEditor openForEditing() throws Exception {
		StartApp.start();
		// the map of the maps folder that covers the track, on the screen
		File maps = new File(new File(NavBrowser.instance.resolveName("maps").replaceFirst("^file:/+", "/")), "test");
		maps.mkdirs();
		MapTileTest.openOnScreen(maps);
		fendelor.map.descriptor.MultiMap.listMaps(7);
		NavBrowser nav = NavBrowser.instance;
		MapView view = (MapView) nav.getMapControl();
		MapDataSource map = (MapDataSource) MapMenuTest.field(view, "map");
		Coordinate centre = nav.getMapView().getCenter();
		File dir = new File(TrackDirectory.getTracksPath().replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		// two points far enough from the centre that the centre is not taken for one of them
		Files.write(new File(dir, "walk.gpx").toPath(), ("<?xml version=\"1.0\"?><gpx><trk><trkseg>"
				+ "<trkpt lat=\"" + (centre.getLatitude() + 8) + "\" lon=\"" + (centre.getLongitude() + 8) + "\"/>"
				+ "<trkpt lat=\"" + (centre.getLatitude() + 6) + "\" lon=\"" + (centre.getLongitude() + 8) + "\"/>"
				+ "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		// the position, which the map follows while a track is edited
		java.util.List<Coordinate> history = new CopyOnWriteArrayList<Coordinate>();
		nav.getLocationHistory().addListener(history::add);
		LocationProvider.getInstance().start(1);
		// A fix far from both the track and the centre; the map follows it while editing.
		LocationProviderTest.locate(-74.0, -45.0, history);

		// picked on the open screen, it opens on the map with its editor
		ListScreen files = TrackDialogTest.openScreen();
		LicenseShopTest.tapRow(files, TrackDialogTest.rowOf(files, "walk.gpx"));
		// The track opens in the background, so the test polls until the editor is the map's data.
		MapMenuTest.waitFor(() -> map.getData() instanceof TrackEditor);
		return (TrackEditor) map.getData();
	}
}
