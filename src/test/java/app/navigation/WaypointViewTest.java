package app.navigation;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import app.map4.MapMenuTest;
import app.map4.MapTileTest;
import app.map4.MapView;
import app.poi.Poi;
import app.poi2.PoiManager;
import app.ui.MessageDialog;
import app.ui.TextInputItem;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import fendelor.apps.navBrowser.NavBrowser;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
public class WaypointViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The TRACK tab's save row opens the waypoint editor at the map's centre: an empty coordinate
	 * is refused with a warning, and OK with the coordinate puts the named waypoint among the
	 * points that the map draws.
	 */
	@Test
	public void aWaypointIsAddedAtTheMapsCentreAndAnEmptyCoordinateIsRefused() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		MapView view = (MapView) NavBrowser.instance.getMapControl();
		MapMenuTest.tapMenuRow(view, MenuItem2.saveTrackItem);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof WaypointView);
		WaypointView form = (WaypointView) DisplayController2.getScreen().getActiveScreen();
		TextInputItem north = (TextInputItem) MapMenuTest.field(MapMenuTest.field(form, "coordinateLayer"), "northField");
		String centre = north.getEditText();
		north.setText("");
		form.onItemAction(WaypointView.selectCommand, form);
		// refused with a warning; the editor is not closed
		MessageDialog warning = (MessageDialog) DisplayController2.getScreen().getActiveScreen();
		assertEquals(StringTable.errInvalidCoordinate, MapMenuTest.field(warning, "message"));

		north.setText(centre);
		((TextInputItem) MapMenuTest.field(form, "progressGauge")).setText("Cairn");
		form.onItemAction(WaypointView.selectCommand, form);
		MapMenuTest.waitFor(() -> {
			for (Poi poi : PoiManager.getInstance().getCurrentPois().getPois())
				if ("Cairn".equals(poi.getName()))
					return true;
			return false;
		});
	}
}
