package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.StartApp;

import app.core.RatingScreen;
import app.ui.ActionLabel;
import app.license.ui.LicenseShopTest;
import app.map4.MapMenu;
import app.map4.MapMenuTest;
import app.map4.MapView;
import app.util.MenuItem2;
import fendelor.apps.navBrowser.NavBrowser;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
public class MainMenuTest {

	static MainMenu shown() {
		return (MainMenu) DisplayController2.getScreen().getActiveScreen();
	}

	/** The MENU tab's info row opens the info menu; its about row shows the app's version, its update row the maps. */
	@Test
	public void theInfoMenuOpensFromTheMenuTabAndRunsItsItems() throws Exception {
		NavBrowser app = StartApp.start();
		MapView view = (MapView) app.getMapControl();
		MapMenuTest.tapMenuRow(view, MenuItem2.whistleItem);
		assertTrue(DisplayController2.getScreen().getActiveScreen() instanceof MainMenu);
		int about = -1, update = -1;
		for (int i = 0; i < shown().size(); i++) {
			if (StringTable.aboutApp.equals(shown().getLabel(i)))
				about = i;
			if (StringTable.updateMaps.equals(shown().getLabel(i)))
				update = i;
		}
		LicenseShopTest.tapRow(shown(), about);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof RatingScreen);

		MapMenuTest.tapMenuRow(view, MenuItem2.whistleItem);
		LicenseShopTest.tapRow(shown(), update);
		assertSame(DisplayController2.getInstance().canvas, DisplayController2.getScreen().getActiveScreen());
		MapMenuTest.waitFor(() -> MapMenuTest.field(view, "activeLayer") instanceof MapMenu);
	}

	/** The start asks for a review (the info menu with its rating row) on every third start, until the prompt's never-ask. */
	@Test
	public void theStartAsksForAReviewOnEveryThirdStartUntilNeverAsked() throws Exception {
		boolean[] asked = new boolean[4];
		for (int i = 0; i < asked.length; i++) {
			StartApp.start();
			asked[i] = StartApp.prompt != null;
		}
		assertArrayEquals(new boolean[] { true, false, false, true }, asked);
		assertEquals(StringTable.rating, StartApp.prompt.getLabel(0));
		// its close command went back to the map
		assertSame(DisplayController2.getInstance().canvas, DisplayController2.getScreen().getActiveScreen());
		StartApp.prompt.onItemAction((ActionLabel) MapMenuTest.field(StartApp.prompt, "CMD_NEVER_ASK"), StartApp.prompt);
		for (int i = 0; i < 3; i++) {
			StartApp.start();
			assertNull(StartApp.prompt);
		}
	}

	/** Each start in one process lists the plugins' info menu items once. */
	@Test
	public void aNewStartListsThePluginItemsOnce() throws Exception {
		StartApp.start();
		int items = MainMenu.getExtensionManager().size2();
		StartApp.start();
		assertTrue(items > 0);
		assertEquals(items, MainMenu.getExtensionManager().size2());
	}
}
