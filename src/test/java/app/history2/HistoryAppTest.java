package app.history2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.geo.Coordinate;
import app.history.LocationEntry;
import app.menu2.ItemDef;
import app.menu2.MenuEntry;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class HistoryAppTest {

	/**
	 * Fires the item, notes which loading dialog it put up (null for none), then returns to the
	 * map canvas so each call starts from the same screen.
	 */
	private static String shownAfter(ItemDef item) {
		item.notifyListener(null);
		ShadowLooper.idleMainLooper();
		String shown = MIDlet.loadingDialog == null ? null : MIDlet.loadingDialog.getClass().getSimpleName();
		DisplayController2.showCanvas();
		ShadowLooper.idleMainLooper();
		return shown;
	}

	@Test
	public void theHistoryMenuItemTellsWhenTheHistoryIsEmpty() {
		NavBrowser app = StartApp.start();
		// Stays null if no entry has the search-history source; shownAfter then throws a
		// NullPointerException.
		ItemDef history = null;
		for (MenuEntry e : app.getIconSet().getNormalIcon().getItems()) {
			if (e.getItem().getSource() == MenuItem2.searchHistoryItem) {
				history = e.getItem();
			}
		}
		app.getScreenInfo().clearHistory();
		assertEquals("MessageDialog", shownAfter(history));
		app.getScreenInfo().addEntry(new LocationEntry("Hut", new Coordinate(47.5, 11.25, 0f)));
		// with entries it opens the list (an overlay of the map) instead of the notice
		assertNull(shownAfter(history));
	}
}
