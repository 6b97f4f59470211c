package app.map4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import app.ui2.MenuBar;
import fendelor.apps.navBrowser.NavBrowser;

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
}
