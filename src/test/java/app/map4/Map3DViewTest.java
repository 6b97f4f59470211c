package app.map4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.core.PropertyManager;
import app.ui.ListScreen;
import app.util.MenuItem2;
import app.util.Session;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.MapItemOverlay;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import fendelor.map.descriptor.MultiMap;
import fendelor.apps.common.TrialTimer;

@RunWith(MidletTestRunner.class)
public class Map3DViewTest {

	@Test
	public void withoutALicenceTheThreeDViewRefusesTheMap() {
		MapTileTest.start();
		// the trial's twenty minutes run out
		new TrialTimer().run();
		try {
			assertFalse(TrialTimer.isAllowed());
			Map3DView view = new Map3DView(AppContext.getApp().getMapControl());
			view.initNativeMap(320, 470);
			// a long press on the 3D map asks for the map there: refused
			assertFalse(view.handleTap(0, 47f, 11f));
		} finally {
			TrialTimer.clearStoredTime();
			TrialTimer.start();
		}
	}

	/** A row of the map menu's view tab. */
	static void tapRow(MapItemOverlay menu, MenuItem2 item) throws Exception {
		for (java.util.Map.Entry<?, ?> row : ((java.util.Map<?, ?>) MapMenuTest.field(menu, "itemMap")).entrySet())
			if (((Session) row.getValue()).getPreferences() == item)
				menu.setSelected((Integer) row.getKey(), true);
		menu.onItemAction(ListScreen.SELECT_COMMAND, menu);
	}

	/**
	 * With the 3D beta on and a height map among the maps, the map menu's 3D row shows the open map
	 * in 3D; the 3D view's rows turn to the detailed zoom, and its app command to the
	 * binoculars (the orientation sensors); its 2D row shows the map in 2D again.
	 */
	@Test
	public void theMapMenusThreeDRowShowsTheMapInThreeDWithItsOptions() throws Exception {
		StartApp.start();
		File maps = new File(NavBrowser.instance.resolveName("maps").replaceFirst("^file:/+", "/"));
		File heights = new File(maps, "heights");
		heights.mkdirs();
		Files.write(new File(heights, "heights.info").toPath(),
				("name=heights\nminzoom=1\nmaxzoom=3\noverlay=true\nurl=" + StartApp.server.getUrl() + "/h/@Z/@X/@Y.png\n").getBytes());
		File test = new File(maps, "test");
		test.mkdirs();
		MapTileTest.openOnScreen(test);
		MultiMap.listMaps(7);
		PropertyManager.getInstance().putValue("prop_3d_notsupported", "true");
		MapView view = (MapView) NavBrowser.instance.getMapControl();

		MapItemOverlay menu = (MapItemOverlay) MapMenuTest.field(MapMenuTest.openMapMenu(view), "settingsPanel");
		tapRow(menu, MenuItem2.map3dItem);
		MapMenuTest.waitFor(() -> view.map instanceof Map3DView && view.map.getState() != null);
		// the surface's start, which the GL thread gives on a device
		((GLMap) view.map.getState()).onSurfaceCreated(null, null);
		assertTrue(((Map3DView) view.map).isOpen());
		// the shown 3D map takes the elevation tiles as they load
		assertTrue(((java.util.List<?>) MapMenuTest.field(app.elevation.ElevationRegistry.getDefault(), "listeners")).contains(view.map));

		tapRow(menu, MenuItem2.zoomDetailItem);
		assertEquals("2", PropertyManager.getInstance().getItemOrDefault("prop_3d_zoom", "1"));
		// the binoculars as an app command (hot button, command view)
		Session binoculars = app.menu.MenuLookup.findItemByHelp(NavBrowser.instance.getTrackStorage(), MenuItem2.binocularsViewItem);
		binoculars.invoke(new app.menu.KeyValuePair(NavBrowser.instance, null), binoculars);
		assertTrue((Boolean) MapMenuTest.field(view.map, "sensorsActive"));

		// the 2D row shows the map in 2D again
		tapRow(menu, MenuItem2.map2dItem);
		MapMenuTest.waitFor(() -> view.map instanceof MapLayer2D);
	}
}
