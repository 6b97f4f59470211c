package app.map4;

import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import app.location2.CoordFormatter;
import fendelor.apps.common.AppContext;
import fendelor.map.descriptor.AtlasMap;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
public class InfoPaneTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** With a map open, a tap on the info pane shows the position info of the map's centre, with its elevation where one is known. */
	@Test
	public void aTapOnTheInfoPaneGivesThePositionInfo() throws Exception {
		AtlasMap map = MapTileTest.openOnScreen(tmp.getRoot());
		MapView view = (MapView) AppContext.getApp().getMapControl();
		// A tap at the middle of the top edge, 2 px down, where the info pane lies.
		view.isInside(view.getWidth() / 2, 2);
		// a toast with the position of the map's centre
		MapMenuTest.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(StringTable.positionInfo + "\n"));
		// The toast text is the failure message; the centre must appear as CoordFormatter.describe
		// formats it.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(CoordFormatter.describe(view.map.getCenter())));
	}
}
