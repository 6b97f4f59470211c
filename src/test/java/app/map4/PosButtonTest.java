package app.map4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import android.content.pm.ActivityInfo;

import app.geo.Coordinate;
import app.menu3.MenuButton;
import app.ui2.MenuBar;
import app.ui2.Widget;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class PosButtonTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** With a map open and GPS off, the POS button connects GPS, and its next press (no fix came) disconnects it. */
	@Test
	public void thePosButtonConnectsAndDisconnectsGps() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		NavBrowser nav = NavBrowser.instance;
		MenuBar buttons = (MenuBar) MapMenuTest.field(nav.getMapControl(), "buttonBar");
		assertFalse(nav.isGpsConnected());
		buttons.onItemSelected(MapView.posButton);
		MapMenuTest.waitFor(() -> nav.isGpsConnected());
		assertTrue(MapView.posButton.hasFlags(2));
		buttons.onItemSelected(MapView.posButton);
		MapMenuTest.waitFor(() -> !nav.isGpsConnected());
		assertFalse(MapView.posButton.hasFlags(2));
	}

	/** After a show on map, the POS button's follow brings the map back to the position with the next fix. */
	@Test
	public void afterAShowOnMapThePosButtonFollowsThePositionAgain() throws Exception {
		fendelor.map.descriptor.AtlasMap map = MapTileTest.openOnScreen(tmp.getRoot());
		fendelor.map.descriptor.MapDescriptor layer = map.getDescriptor(0);
		NavBrowser nav = NavBrowser.instance;
		MenuBar buttons = (MenuBar) MapMenuTest.field(nav.getMapControl(), "buttonBar");
		java.util.List<Coordinate> history = new java.util.concurrent.CopyOnWriteArrayList<>();
		nav.getLocationHistory().addListener(history::add);
		app.location2.LocationProvider.getInstance().start(1);
		// the map follows fixes west of its middle
		for (int x = 600; x <= 640; x += 40) {
			Coordinate at = layer.toPoint(x, 1600);
			history.clear();
			app.location2.LocationProviderTest.locate(at.getLatitude(), at.getLongitude(), history);
		}
		MapMenuTest.waitFor(() -> Math.abs(layer.locate(nav.getMapView().getCenter())[0] - 640) <= 1);
		// a GPX from its history entry: the map shows it and stops following
		MapViewDrawsTilesTest.openGpx(map, "walk.gpx", 600, 610);
		MapMenuTest.waitFor(() -> Math.abs(layer.locate(nav.getMapView().getCenter())[0] - 768) <= 1);
		buttons.onItemSelected(MapView.posButton);
		Coordinate next = layer.toPoint(660, 1600);
		history.clear();
		app.location2.LocationProviderTest.locate(next.getLatitude(), next.getLongitude(), history);
		MapMenuTest.waitFor(() -> Math.abs(layer.locate(nav.getMapView().getCenter())[0] - 660) <= 1);
	}

	/** The lock on the map screen pins the orientation shown, and its next tap lets the screen follow the device again. */
	@Test
	public void theLockPinsAndReleasesTheOrientation() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		MapView view = (MapView) NavBrowser.instance.getMapControl();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		view.paint(new app.ui.CanvasGraphics(new android.graphics.Canvas(b), b.getWidth(), b.getHeight()));
		assertTrue(MapView.overlay.width > 0);
		view.isInside(MapView.overlay.x + 1, MapView.overlay.y + 1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, AppContext.getApp().getMidlet().getRequestedOrientation());
		view.isInside(MapView.overlay.x + 1, MapView.overlay.y + 1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, AppContext.getApp().getMidlet().getRequestedOrientation());
	}

	/** In a bar along the top, a tap near a button's left edge (a quarter into it) picks that button, not its left neighbour. */
	@Test
	public void aTapNearAButtonsLeftEdgeInTheTopBarSelectsIt() throws Exception {
		StartApp.start();
		MenuButton stats = new MenuButton(2, "statsettings.svg", "STATISTIK", 16, true);
		MenuButton pos = new MenuButton(7, "pos.svg", "POS", 16, false);
		stats.setEnabled(true);
		pos.setEnabled(true);
		MenuBar bar = new MenuBar(new Widget[] { stats, pos }, MenuBar.alignTop) {
			public int onItemSelected(Widget model) {
				return 0;
			}
		};
		bar.pointerPressed(600, 900);
		bar.setEnabled(true);
		Thread.sleep(150);
		assertTrue(bar.pointerReleased(pos.bounds.left + pos.getWidth() / 4, pos.bounds.top + 5));
		assertSame(pos, bar.getSelectedItem());
	}
}
