package app.map4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.menu.MenuLookup;
import app.ui.PlatformHost;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import app.util.Session;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class MapViewStartTest {

	@Test
	public void theStartShowsTheMapViewWhoseCompassButtonOpensTheMainMenu() {
		NavBrowser app = StartApp.start();
		MapView view = (MapView) app.getMapControl();
		assertSame(DisplayController2.getInstance().canvas, PlatformHost.instance.getCurrentScreen());
		assertSame(view, DisplayController2.getInstance().canvas.getTopLayer());
		// The gesture layer stays off until the compass button is pressed.
		assertFalse(view.gestureLayer.isEnabled());

		MenuButton compass = view.compassWidget;
		// A tap on the compass button, as LayerScreen hands a press to the map view.
		view.isInside((compass.left + compass.right) / 2, compass.top);
		assertTrue(view.gestureLayer.isEnabled());
	}

	/** Reopened in the same process, the app registers the main menu's commands in the bar again. */
	@Test
	public void aSecondStartRegistersTheMenuCommandsAgain() throws Exception {
		// The first start stands for the earlier run in the same process.
		StartApp.start();
		NavBrowser app = StartApp.start();
		Session map = null;
		// Up to 50 tries 50 ms apart, idling the main looper each time so work posted to it runs
		// before the lookup.
		for (int i = 0; i < 50 && map == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			map = MenuLookup.findItemByHelp(app.getTrackStorage(), MenuItem2.mapItem);
		}
		assertNotNull(map);
	}
}
