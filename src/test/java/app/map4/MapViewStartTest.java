package app.map4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.PlatformHost;
import app.ui2.DisplayController2;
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
		assertFalse(view.gestureLayer.isEnabled());

		MenuButton compass = view.compassWidget;
		// A tap on the compass button, as LayerScreen hands a press to the map view.
		view.isInside((compass.left + compass.right) / 2, compass.top);
		assertTrue(view.gestureLayer.isEnabled());
	}
}
