package app.menu3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.map4.MapMenuTest;
import app.menu2.MenuController;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class NavMenuTest {

	/** On a small screen (tier 1: under 400 pixels), a recording started on the map adds the NMS tab to the map's menu. */
	@Test
	@Config(qualifiers = "w320dp-h380dp")
	public void aRecordingAddsTheNmsTab() throws Exception {
		NavBrowser app = StartApp.start();
		Object view = app.getMapControl();
		NavMenu menu = (NavMenu) MapMenuTest.field(view, "overlayLayer");
		// itemViews is the private tab map of gestureLayer; the test reads its size through
		// reflection.
		Map<?, ?> tabs = (Map<?, ?>) MapMenuTest.field((MenuController) MapMenuTest.field(view, "gestureLayer"), "itemViews");
		int before = tabs.size();
		assertEquals(null, MapMenuTest.field(menu, "nmsMenu"));
		app.getTrack().startTrack();
		// The tab is added after startTrack returns, so the test polls for it.
		MapMenuTest.waitFor(() -> MapMenuTest.field(menu, "nmsMenu") != null);
		assertEquals(before + 1, tabs.size());
		// The new tab is keyed by nmsButton.
		assertTrue(tabs.containsKey(MapMenuTest.field(menu, "nmsButton")));
	}
}
