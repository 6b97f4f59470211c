package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fendelor.apps.navBrowser.StartApp;

import app.core.RatingScreen;
import app.platform.AppInitializer;
import app.ui.ActionLabel;
import app.ui.ListItem;
import app.ui.MessageDialog;
import app.license.ui.LicenseShopTest;
import app.map4.MapMenu;
import app.map4.MapMenuTest;
import app.map4.MapView;
import app.util.Logger2;
import app.util.MenuItem2;
import fendelor.apps.navBrowser.NavBrowser;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
public class MainMenuTest {

	/**
	 * Throws ClassCastException if any screen other than the main menu is active.
	 */
	static MainMenu shown() {
		return (MainMenu) DisplayController2.getScreen().getActiveScreen();
	}

	/**
	 * The MENU tab's info row opens the info menu; its about row shows the app's version and the release note of
	 * this version, its terms row the terms text, its update row the maps.
	 */
	@Test
	public void theInfoMenuOpensFromTheMenuTabAndRunsItsItems() throws Exception {
		NavBrowser app = StartApp.start();
		MapView view = (MapView) app.getMapControl();
		MapMenuTest.tapMenuRow(view, MenuItem2.whistleItem);
		assertTrue(DisplayController2.getScreen().getActiveScreen() instanceof MainMenu);
		// Rows are found by their labels so the test does not depend on row order. A missing label
		// leaves -1. The indexes are reused on later opens, which assumes the rows come in the
		// same order every time.
		int about = -1, update = -1, terms = -1;
		for (int i = 0; i < shown().size(); i++) {
			if (StringTable.aboutApp.equals(shown().getLabel(i)))
				about = i;
			if (StringTable.updateMaps.equals(shown().getLabel(i)))
				update = i;
			if (StringTable.termsOptions[0].equals(shown().getLabel(i)))
				terms = i;
		}
		LicenseShopTest.tapRow(shown(), terms);
		MessageDialog notice = (MessageDialog) DisplayController2.getScreen().getActiveScreen();
		// The shown message is the terms text followed by one newline.
		assertEquals(StringTable.termsOptions[0] + "\n", MapMenuTest.field(notice, "message"));
		// Returns to the map so the next tap on the MENU row opens the menu anew.
		DisplayController2.showCanvas();

		MapMenuTest.tapMenuRow(view, MenuItem2.whistleItem);
		LicenseShopTest.tapRow(shown(), about);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof RatingScreen);
		// the version's separator and note follow the app's own
		ListItem note = ((java.util.Vector<ListItem>) MapMenuTest.field(DisplayController2.getScreen().getActiveScreen(), "items")).get(2);
		assertEquals((StringTable.versionInfo + " " + AppInitializer.getSettings().getAppVersion()).toUpperCase(),
				((TextView) note.getView()).getText().toString());

		MapMenuTest.tapMenuRow(view, MenuItem2.whistleItem);
		LicenseShopTest.tapRow(shown(), update);
		// The update row leaves the canvas active at once. The map menu becomes its active layer
		// only later.
		assertSame(DisplayController2.getInstance().canvas, DisplayController2.getScreen().getActiveScreen());
		MapMenuTest.waitFor(() -> MapMenuTest.field(view, "activeLayer") instanceof MapMenu);
	}

	/** The info menu's error report mails the lines of the app's log in its text. */
	@Test
	public void theErrorReportCarriesTheLog() throws Exception {
		NavBrowser app = StartApp.start();
		// Logged before the menu opens, so the line is already in the log when the report is
		// built.
		Logger2.errorLine("the user's error");
		MapMenuTest.tapMenuRow((MapView) app.getMapControl(), MenuItem2.whistleItem);
		for (int i = 0; i < shown().size(); i++)
			if (StringTable.sendErrorFile.equals(shown().getLabel(i)))
				LicenseShopTest.tapRow(shown(), i);
		// The array lets the lambda keep the intent. getNextStartedActivity removes the intent it
		// returns, so once one is found the short circuit stops any further calls.
		Intent[] chooser = new Intent[1];
		MapMenuTest.waitFor(() -> chooser[0] != null
				|| (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The started intent is a chooser. The mail intent with the text sits in its EXTRA_INTENT.
		String body = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("the user's error"));
	}

	/** The start asks for a review (the info menu with its rating row) on every third start, until the prompt's never-ask. */
	@Test
	public void theStartAsksForAReviewOnEveryThirdStartUntilNeverAsked() throws Exception {
		boolean[] asked = new boolean[4];
		for (int i = 0; i < asked.length; i++) {
			StartApp.start();
			asked[i] = StartApp.prompt != null;
		}
		// Four starts in one process: the first and the fourth ask, so the prompt comes on every
		// third start counting from the first.
		assertArrayEquals(new boolean[] { true, false, false, true }, asked);
		assertEquals(StringTable.rating, StartApp.prompt.getLabel(0));
		// its close command went back to the map
		assertSame(DisplayController2.getInstance().canvas, DisplayController2.getScreen().getActiveScreen());
		// After never-ask, three further starts cover a full cycle without a prompt.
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
		// A second start must not add the plugin items again, so the count stays the same.
		StartApp.start();
		assertTrue(items > 0);
		assertEquals(items, MainMenu.getExtensionManager().size2());
	}
}
