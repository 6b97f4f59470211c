package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Bitmap;
import app.geo.Coordinate;
import app.location2.LocationProvider;
import app.location2.LocationProviderTest;
import app.map4.MapListScreen;
import app.map4.MapMenuTest;
import app.map4.MapTileTest;
import app.map4.MapView;
import app.poi.Poi;
import app.poi2.DatabasePoiSearch;
import app.poi2.PoiManager;
import app.ui.ActionListener;
import app.ui.ListScreen;
import app.ui.MessageDialog;
import app.ui.TextInputItem;
import app.ui2.DisplayController2;
import app.ui2.LayerScreen;
import app.ui2.WaypointsPage;
import app.util.MenuItem2;
import app.waypoints.Waypoints;
import fendelor.apps.common.Mode;
import fendelor.apps.common.TrackLayer;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemWidget;

/**
 * Tests of the waypoint editor and the WP tab's waypoint list against the running app. Private
 * fields are reached by name through MapMenuTest.field, so renaming one breaks these tests at run
 * time, not at compile time.
 */
@RunWith(MidletTestRunner.class)
public class WaypointViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stops the location service that a test may have started, so it does not run on into the next
	 * test.
	 */
	@After
	public void stopTheService() {
		new LocationProviderTest().stopTheService();
	}

	/**
	 * The TRACK tab's save row opens the waypoint editor at the map's centre: an empty coordinate
	 * is refused with a warning, and OK with the coordinate puts the named waypoint among the
	 * points that the map draws.
	 */
	@Test
	public void aWaypointIsAddedAtTheMapsCentreAndAnEmptyCoordinateIsRefused() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		WaypointView form = openEditor();
		// The north field sits two private fields deep: coordinateLayer, then northField.
		TextInputItem north = (TextInputItem) MapMenuTest.field(MapMenuTest.field(form, "coordinateLayer"), "northField");
		// The centre's text is kept so that it can be put back after the refusal.
		String centre = north.getEditText();
		north.setText("");
		// OK with an empty north field.
		form.onItemAction(WaypointView.selectCommand, form);
		// refused with a warning; the editor is not closed
		MessageDialog warning = (MessageDialog) DisplayController2.getScreen().getActiveScreen();
		assertEquals(StringTable.errInvalidCoordinate, MapMenuTest.field(warning, "message"));

		// Putting the centre back is what lets the next OK save the waypoint.
		north.setText(centre);
		add(form, "Cairn");
	}

	/**
	 * A waypoint deleted on the WP tab's waypoint list leaves the list, the points that the map
	 * draws and the store.
	 */
	@Test
	public void aWaypointDeletedFromTheListIsGoneFromTheStore() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		add(openEditor(), "Hut");
		ItemWidget list = selectInList("Hut");
		// The store is read directly, so this check does not depend on the points that the map
		// draws.
		DatabasePoiSearch store = (DatabasePoiSearch) MapMenuTest.field(PoiManager.getInstance(), "globalPois");
		assertTrue(store.lookup("Hut").hasNext());
		// the row's "Delete POI"
		((ActionListener) MapMenuTest.field(list, "listener")).onItemAction(WaypointsPage.CMD_NAVIGATE, list);
		// Deletion finishes later, so this polls until both the store and the map's points have
		// lost the name.
		MapMenuTest.waitFor(() -> !store.lookup("Hut").hasNext() && !named("Hut"));
		// Rows are matched by label prefix because a row's label starts with the name but may hold
		// more.
		MapMenuTest.waitFor(() -> {
			for (int i = 0; i < list.size(); i++)
				if (list.getLabel(i).startsWith("Hut"))
					return false;
			return true;
		});
	}

	/**
	 * The details row of the WP tab's waypoint list opens the waypoint's editor with its name, and
	 * OK without a change keeps that name in the map's points and the store.
	 */
	@Test
	public void aWaypointsDetailsShowItsNameWhichOkKeeps() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		add(openEditor(), "Spring");
		ItemWidget list = selectInList("Spring");
		((ActionListener) MapMenuTest.field(list, "listener")).onItemAction(WaypointsPage.CMD_DETAILS, list);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof WaypointView);
		WaypointView form = (WaypointView) DisplayController2.getScreen().getActiveScreen();
		// The name is read from progressGauge, the same field that add() writes.
		assertEquals("Spring", ((TextInputItem) MapMenuTest.field(form, "progressGauge")).getEditText());
		form.onItemAction(WaypointView.selectCommand, form);
		DatabasePoiSearch store = (DatabasePoiSearch) MapMenuTest.field(PoiManager.getInstance(), "globalPois");
		// The checks wait for the editor to close, so they do not run ahead of the save.
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() != form);
		assertTrue(named("Spring"));
		assertTrue(store.lookup("Spring").hasNext());
	}

	/** The WP tab's waypoint list, with the row of the named waypoint selected. */
	private static ItemWidget selectInList(String name) throws Exception {
		MapMenuTest.tapMenuRow((MapView) NavBrowser.instance.getMapControl(), MenuItem2.waypointListItem);
		Field waypoints = Waypoints.class.getDeclaredField("instance");
		waypoints.setAccessible(true);
		// The list is read from the Waypoints singleton's private static instance, then through
		// overlay and pager.
		ItemWidget list = (ItemWidget) MapMenuTest.field(MapMenuTest.field(waypoints.get(null), "overlay"), "pager");
		MapMenuTest.waitFor(() -> list.isShown() && list.size() > 0);
		// If no label starts with the name, row stays -1. With several matches, the last one wins.
		int row = -1;
		for (int i = 0; i < list.size(); i++)
			if (list.getLabel(i).startsWith(name))
				row = i;
		// The row is selected by setting selectedIndex directly, not through key or pointer
		// events.
		Field selected = ListScreen.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		selected.set(list, row);
		return list;
	}

	/**
	 * While a track records, a tap on a waypoint's symbol selects it, and the next press opens its
	 * nearby list; a tap on empty map opens nothing.
	 */
	@Test
	public void aWaypointsSymbolTappedWhileATrackRecordsOpensItsNearbyList() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		NavBrowser nav = NavBrowser.instance;
		nav.getTrack().startTrack();
		List<Coordinate> history = new CopyOnWriteArrayList<Coordinate>();
		nav.getLocationHistory().addListener(history::add);
		LocationProvider.getInstance().start(1);
		// The two fixes are 0.0005 degrees of latitude apart, about 56 m at 111 km a degree.
		LocationProviderTest.locate(47.5, 8.25, history);
		LocationProviderTest.locate(47.5005, 8.25, history);
		// at the map's centre, the middle of the screen
		add(openEditor(), "Hut");
		// a first frame lays out the scale bar, which takes the presses on it
		StartApp.draw(nav);
		LayerScreen screen = DisplayController2.getInstance().canvas;
		// The middle of the screen, where the new waypoint lies.
		int x = screen.getWidth() / 2, y = screen.getHeight() / 2;
		MapView view = (MapView) nav.getMapControl();
		// A tap on empty map, a third of the width across and a quarter below the middle. It must
		// open nothing.
		tap(screen, x / 3, y + y / 4);
		// This tap selects the waypoint but does not open the list yet.
		tap(screen, x, y);
		assertFalse(MapMenuTest.field(view, "activeLayer") instanceof WaypointsPage);
		// The next press opens the list even though it lands away from the symbol.
		tap(screen, x / 3, y + y / 4);
		MapMenuTest.waitFor(() -> MapMenuTest.field(view, "activeLayer") instanceof WaypointsPage);
		// the points within reach of the tapped one, which the recording's start shares
		boolean listed = false;
		for (Poi poi : ((WaypointsPage) MapMenuTest.field(view, "activeLayer")).getWaypointList().getPois())
			listed |= "Hut".equals(poi.getName());
		assertTrue(listed);
	}

	/**
	 * With two waypoints saved on a map, another map of the area opened from the map list's row
	 * draws both their markers in its first frame: the selected one blue, the other orange.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void waypointMarkersAreDrawnOnAnotherMapOpenedFromTheMapList() throws Exception {
		NavBrowser nav = StartApp.start();
		MapView view = (MapView) nav.getMapControl();
		File maps = MapMenuTest.writeMaps();
		// at zoom 16, a few metres a pixel
		for (String name : new String[] { "alpha", "beta" })
			try (FileWriter w = new FileWriter(new File(maps, name + "/" + name + ".info"))) {
				// Both maps share the same tile URL and zoom range, so beta covers the area where
				// alpha's waypoints were saved.
				w.write("name=" + name + "\nminzoom=14\nmaxzoom=16\nurl=" + StartApp.server.getUrl() + "/tiles/@Z/@X/@Y.png\n");
			}
		openFromMapList(view, "alpha");
		add(openEditor(), "Hut");
		Coordinate hut = nav.getMapView().getCenter();
		// 0.003 degrees north is about 334 m, on the hut's longitude.
		nav.getMapView().addMarker(Mode.MODE_FOUR, new Coordinate(hut.getLatitude() + 0.003, hut.getLongitude(), 0));
		add(openEditor(), "Spring");
		openFromMapList(view, "beta");
		Bitmap frame = StartApp.picture(nav);
		// the pixels of each colour, and their x summed: the two points lie on one meridian
		int orange = 0, blue = 0, orangeX = 0, blueX = 0;
		// Scanning starts below the position button, so its pixels are not counted.
		for (int y = MapView.posButton.y + MapView.posButton.getWidth(); y < frame.getHeight(); y++)
			for (int x = 0; x < frame.getWidth(); x++)
				if (frame.getPixel(x, y) == 0xFFFB8C00) {
					orange++;
					orangeX += x;
				} else if (frame.getPixel(x, y) == 0xFF1565C0) {
					blue++;
					blueX += x;
				}
		// At least 100 pixels of each colour are needed, so a few stray pixels cannot pass.
		assertTrue(orange + " orange, " + blue + " blue", orange > 100 && blue > 100);
		// The mean x of each colour must agree within one pixel. The two points share a meridian,
		// so their markers share a column.
		assertEquals(blueX / blue, orangeX / orange, 1);
	}

	private static void openFromMapList(MapView view, String map) throws Exception {
		MapMenuTest.tapRow((MapListScreen) MapMenuTest.field(MapMenuTest.openMapMenu(view), "mapPanel"), map, 150);
		// Opening has finished once the shown map's nickname is the requested one.
		MapMenuTest.waitFor(() -> {
			TrackLayer shown = NavBrowser.instance.getMapView();
			return shown.getCurrentMap() != null && map.equals(shown.getCurrentMap().getDisplayNickname(false));
		});
	}

	/** A press and its release on the map screen, as LayerScreen gets them, not taken for a double tap. */
	static void tap(LayerScreen screen, int x, int y) throws Exception {
		// 300 ms between taps keeps two taps from being taken as a double tap.
		Thread.sleep(300);
		// onPointerDragged is private, so it is called by reflection, at the released point.
		Method release = LayerScreen.class.getDeclaredMethod("onPointerDragged", int.class, int.class);
		release.setAccessible(true);
		screen.onPointerReleased(x, y);
		release.invoke(screen, x, y);
		// Runs the main looper's queued tasks, so the tap's effects are visible when this returns.
		ShadowLooper.idleMainLooper();
	}

	/** The TRACK tab's save row: the waypoint editor. */
	private static WaypointView openEditor() throws Exception {
		MapMenuTest.tapMenuRow((MapView) NavBrowser.instance.getMapControl(), MenuItem2.saveTrackItem);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof WaypointView);
		return (WaypointView) DisplayController2.getScreen().getActiveScreen();
	}

	/** OK with the name puts the waypoint among the points that the map draws. */
	private static void add(WaypointView form, String name) throws Exception {
		((TextInputItem) MapMenuTest.field(form, "progressGauge")).setText(name);
		form.onItemAction(WaypointView.selectCommand, form);
		// Saving finishes later, so this polls until the map's points hold the name.
		MapMenuTest.waitFor(() -> named(name));
	}

	/**
	 * True if a point that the map currently draws has exactly this name.
	 */
	private static boolean named(String name) {
		for (Poi poi : PoiManager.getInstance().getCurrentPois().getPois())
			if (name.equals(poi.getName()))
				return true;
		return false;
	}
}
