package app.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.geo.Coordinate;
import app.location2.LocationProviderTest;
import app.map4.MapMenuTest;
import app.map4.MapView;
import app.ui.ActionLabel;
import app.ui.ListScreen;
import app.ui.TextButton;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class GpsScreenTest {

	/**
	 * Stops the location service after every test, so a running GPS does not carry over into the
	 * next one.
	 */
	@After
	public void stopTheService() {
		new LocationProviderTest().stopTheService();
	}

	/**
	 * The MENU tab's GPS row opens the GPS menu: Open GPS connects it, the status row shows the
	 * fix (its accuracy under "Präzision"), Close GPS disconnects it.
	 */
	@Test
	public void theGpsMenuOpensShowsAndClosesTheGps() throws Exception {
		NavBrowser app = StartApp.start();
		MapView view = (MapView) app.getMapControl();
		// Opening and closing the GPS must both return to this map screen.
		Object map = DisplayController2.getScreen().getActiveScreen();
		GpsScreen menu = openMenu(view);
		assertFalse(app.isGpsConnected());
		choose(menu, "openIndex");
		// Connecting happens asynchronously, so the test waits for both the connection and the
		// return to the map.
		MapMenuTest.waitFor(() -> app.isGpsConnected() && DisplayController2.getScreen().getActiveScreen() == map);

		menu = openMenu(view);
		choose(menu, "gpsIndex");
		// The status screen is reached through the menu's field because the "gpsIndex" row shows
		// it.
		GpsScreen2 status = (GpsScreen2) MapMenuTest.field(menu, "gpsScreen");
		assertTrue(status.getActive());
		List<Coordinate> history = new CopyOnWriteArrayList<Coordinate>();
		app.getLocationHistory().addListener(history::add);
		// Sends a fix at 47.5, 8.25. The history listener collects the locations that reach the
		// app.
		LocationProviderTest.locate(47.5, 8.25, history);
		// The fields exist only once the status screen has drawn a fix.
		MapMenuTest.waitFor(() -> MapMenuTest.field(status, "fields") != null);
		TextButton[] fields = (TextButton[]) MapMenuTest.field(status, "fields");
		// The last field holds the fix's accuracy.
		assertEquals("8.0m", ((android.widget.TextView) fields[fields.length - 1].getContentView()).getText().toString());
		// An action with no label on the status screen returns to the menu.
		status.onItemAction(null, status);
		assertTrue(DisplayController2.getScreen().getActiveScreen() == menu);

		choose(menu, "closeIndex");
		MapMenuTest.waitFor(() -> !app.isGpsConnected() && DisplayController2.getScreen().getActiveScreen() == map);
	}

	private static GpsScreen openMenu(MapView view) throws Exception {
		MapMenuTest.tapMenuRow(view, MenuItem2.gpsItem);
		return (GpsScreen) DisplayController2.getScreen().getActiveScreen();
	}

	/** Selects the row (its index field: the rows' labels have no text in any table) and gives the menu's command. */
	private static void choose(GpsScreen menu, String row) throws Exception {
		// The selection is set directly to the value of the named index field, then the menu's
		// command is given as a tap would.
		java.lang.reflect.Field selected = ListScreen.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		selected.set(menu, MapMenuTest.field(menu, row));
		java.lang.reflect.Field command = GpsScreen.class.getDeclaredField("menuCommand");
		command.setAccessible(true);
		menu.onItemAction((ActionLabel) command.get(null), menu);
	}
}
