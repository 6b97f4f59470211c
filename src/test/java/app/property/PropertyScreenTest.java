package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.os.PowerManager;

import app.color.Color;
import app.ui.ListScreen;
import app.ui.PlatformHost;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import app.colors.UserColors;
import app.core.PropertyManager;
import app.map4.MapMenuTest;
import app.map4.MapSymbols;
import app.ui.ActionDialog;
import app.map4.MapView;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class PropertyScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The MENU tab's settings row shows the settings screen, and each of its pages opens with its groups. */
	@Test
	public void theSettingsScreenOpensFromTheMenuTabWithItsPages() throws Exception {
		NavBrowser app = StartApp.start();
		MapMenuTest.tapMenuRow((MapView) app.getMapControl(), MenuItem2.propItem);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof PropertyScreen);
		PropertyScreen screen = (PropertyScreen) DisplayController2.getScreen().getActiveScreen();
		for (int i = 0; i < screen.size(); i++) {
			// The newest dialog before the tap. Comparing identity afterwards proves that the tap
			// opened a new one.
			Object before = ShadowDialog.getLatestDialog();
			// a tap on the page's row
			assertTrue(PropertyWidgets.runAction(screen.getItem(i), null));
			// Runs the tasks the tap posted, so the page's dialog exists before the check.
			ShadowLooper.idleMainLooper();
			assertNotSame(screen.getLabel(i), before, ShadowDialog.getLatestDialog());
			if ("3D".equals(screen.getLabel(i))) {
				// its named group, the 3D view's settings, shows with them
				MapMenuTest.waitFor(() -> ((ActionDialog) ShadowDialog.getLatestDialog()).itemCount() > 1);
			}
		}
	}

	/** The waypoint page shows the waypoints' settings: their show distance and navigation distances. */
	@Test
	public void theWaypointPageShowsTheWaypointsSettings() throws Exception {
		// a map on the screen, whose points are drawn
		app.map4.MapTileTest.openOnScreen(tmp.getRoot());
		// The waypoint page's row is the one whose descriptor is SUMMARY.
		ActionDialog page = openPage(NavBrowser.instance, core.base.util.MenuEntry.SUMMARY);
		for (String key : new String[] { "wpt.show_distance", "wp.nav.distance_m", "wp.nav.distance_s" })
			editor(page, SliderProperty.class, key);
	}

	/** The settings screen from the MENU tab, then a tap on the row of its page. */
	public static ActionDialog openPage(NavBrowser app, core.base.util.MenuEntry entry) throws Exception {
		MapMenuTest.tapMenuRow((MapView) app.getMapControl(), MenuItem2.propItem);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof PropertyScreen);
		PropertyScreen screen = (PropertyScreen) DisplayController2.getScreen().getActiveScreen();
		// Rows are matched by their ConditionalAction's descriptor, by identity. A row whose data
		// is another type throws ClassCastException.
		for (int i = 0; i < screen.size(); i++)
			if (((app.actions.ConditionalAction) screen.getItem(i).data).getDescriptor() == entry)
				PropertyWidgets.runAction(screen.getItem(i), null);
		// The page's dialog shows only once the main looper has run.
		ShadowLooper.idleMainLooper();
		return (ActionDialog) ShadowDialog.getLatestDialog();
	}

	/** The editor of the setting on the page. */
	static <T> T editor(ActionDialog page, Class<T> type, String key) {
		// Returns the first item of the given type whose helper has the key as its name.
		for (int i = 0; i < page.itemCount(); i++)
			if (type.isInstance(page.getItem2(i)) && key.equals(helperOf(page.getItem2(i)).name))
				return type.cast(page.getItem2(i));
		// Fails the test, naming the key that no editor holds.
		throw new AssertionError("no editor for " + key);
	}

	static PropertyItem helperOf(Object editor) {
		try {
			// The PropertyItem is read from the editor's "helper" field by reflection.
			return (PropertyItem) MapMenuTest.field(editor, "helper");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** On the track page, the track filter switched on is stored, and a next start reads it. */
	@Test
	public void aSettingChangedOnItsPageIsReadBackAfterARestart() throws Exception {
		NavBrowser app = StartApp.start();
		// The filter starts off, so "true" after the restart can only come from the tap.
		assertEquals("false", PropertyManager.getInstance().getValue("use filter"));
		ActionDialog page = openPage(app, core.base.util.MenuEntry.GRAPH);
		BooleanProperty filter = editor(page, BooleanProperty.class, "use filter");
		// a tap on "on"
		filter.setSelected(0, true);
		// The click stores the choice. Without it, the restart would read "false".
		filter.onClick2();

		// A second start reloads the settings from storage.
		StartApp.start();
		assertEquals("true", PropertyManager.getInstance().getValue("use filter"));
	}

	/** The display light chosen bright on the display page keeps the screen bright. */
	@Test
	public void theDisplayLightChosenOnItsPageHoldsTheScreenBright() throws Exception {
		NavBrowser app = StartApp.start();
		ActionDialog page = openPage(app, core.base.util.MenuEntry.SHARE);
		// the display group opens with a tap on its title
		for (int i = 0; i < page.itemCount(); i++)
			if (page.getItem2(i).getClass().getName().startsWith(CollapsibleGroup.class.getName()))
				((ActionWidget) page.getItem2(i)).onCommand(ListScreen.SELECT_COMMAND, null);
		ChoiceProperty light = editor(page, ChoiceProperty.class, "display light");
		// Choice 2 is stored as "2", and it makes the host hold its bright wake lock.
		light.setSelected(2, true);
		light.onClick2();
		assertEquals("2", PropertyManager.getInstance().getValue("display light"));
		assertTrue(((PowerManager.WakeLock) MapMenuTest.field(PlatformHost.instance, "brightLock")).isHeld());
	}

	/**
	 * The app folder's "..." on the directory page lists the storages; a memory card picked and
	 * confirmed, with the move's defaults (copy all, delete the old folder), gets the maps and
	 * becomes the app folder's storage.
	 */
	@Test
	public void theAppFolderSettingMovesTheMapsToAnotherStorage() throws Exception {
		// the memory card: a folder of another volume (so of another size, which tells storages
		// apart) that the external storage lists by its name
		java.nio.file.Path volume = java.nio.file.Files.createTempDirectory(java.nio.file.Paths.get("/dev/shm"), "card");
		// The card is a symlink named extSdCard under external storage, pointing to the temporary
		// volume.
		java.io.File card = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "extSdCard");
		card.getParentFile().mkdirs();
		java.nio.file.Files.createSymbolicLink(card.toPath(), volume);
		try {
			StartApp.start();
			// Writes maps into the current app folder and returns their folder, which must be gone
			// after the move.
			java.io.File maps = MapMenuTest.writeMaps();
			// a later start, whose storages know the app folder on the first
			NavBrowser app = StartApp.start();
			ActionDialog page = openPage(app, core.base.util.MenuEntry.LIST);
			TextEditProperty folder = editor(page, TextEditProperty.class, "use ape dir");
			folder.onCommand(folder.helper.property.getObserver().getCommand(), folder);
			ShadowLooper.idleMainLooper();
			// the storage chooser, a list of the storages: the card picked
			ListScreen storages = (ListScreen) MapMenuTest.field(ShadowDialog.getLatestDialog(), "this$0");
			// Exactly two storages are listed: the current one and the card.
			assertEquals(2, ((app.ui.ListItemAdapter) MapMenuTest.field(storages, "listAdapter")).getCount());
			java.lang.reflect.Field selected = ListScreen.class.getDeclaredField("selectedIndex");
			selected.setAccessible(true);
			// The storages' order is not fixed, so the card's index is chosen by its label.
			selected.set(storages, storages.getItem(0).data.toString().contains("extSdCard") ? 0 : 1);
			((app.ui.ActionListener) MapMenuTest.field(storages, "listener")).onItemAction(fendelor.apps.navBrowser.StorageChooser.selectCommand, storages);
			ShadowLooper.idleMainLooper();
			// the restart question, then the move's options
			MapMenuTest.ok();
			MapMenuTest.ok();
			java.io.File moved = new java.io.File(card, "navbr/maps");
			// The move counts as done once both maps are on the card and the old folder is
			// deleted.
			MapMenuTest.waitFor(() -> new java.io.File(moved, "alpha/alpha.info").isFile() && new java.io.File(moved, "beta/beta.info").isFile() && !maps.exists());
			// The app folder now resolves under the card.
			assertTrue(app.resolveName("app").endsWith("/extSdCard/navbr/"));
		} finally {
			// Deletes in reverse path order, so files go before their folders.
			try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(volume)) {
				files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	/** A new colour made in the track colour's editor on the map page reaches the map's track symbol. */
	@Test
	public void aNewColourMadeForTheTrackReachesTheMapSymbols() throws Exception {
		NavBrowser app = StartApp.start();
		ActionDialog page = openPage(app, core.base.util.MenuEntry.STATS);
		StringProperty track = editor(page, StringProperty.class, "trk.color");
		track.onCommand(ListScreen.SELECT_COMMAND, track);
		app.colors.ColorListScreen colours = (app.colors.ColorListScreen) ShadowDialog.getLatestDialog();
		colours.onItemAction((app.ui.ActionLabel) MapMenuTest.field(colours, "addCommand"), colours);
		app.colors.ColorPickerScreen picker = (app.colors.ColorPickerScreen) DisplayController2.getScreen().getActiveScreen();
		// Slider steps are tenths, so 100, 50, 0 and 100 percent give steps 10, 5, 0 and 10: full
		// red, half green, no blue, opaque.
		int[] percents = { 100, 50, 0, 100 };
		String[] sliders = { "redSlider", "greenSlider", "blueSlider", "alphaSlider" };
		for (int i = 0; i < 4; i++) {
			app.ui.ChoiceItem slider = (app.ui.ChoiceItem) MapMenuTest.field(picker, sliders[i]);
			slider.setSelected(percents[i] / 10, true);
			picker.onScreenChanged(slider);
		}
		// The swatch value is taken before saving, to compare with what the map receives.
		int orange = ((app.colors.ColorItem) MapMenuTest.field(picker, "swatch")).getColor().value;
		picker.onItemAction((app.ui.ActionLabel) MapMenuTest.field(picker, "SAVE_ACTION"), picker);
		// the list shows the new colour first; a tap on it takes it for the track
		((shared.onyx.microedition.lcdui.TextItem) colours.getItem2(0)).onCommand(ListScreen.SELECT_COMMAND, colours.getItem2(0));
		// Taking the colour must update the map's track symbol at once, not only the setting.
		assertEquals(orange, MapSymbols.trackColor[0]);
		assertEquals(orange, UserColors.getInstance().findColor(PropertyManager.getInstance().getString("trk.color")).value);
	}

	/** A palette colour chosen in the track colour's editor is stored as the map reads it. */
	@Test
	public void aColourChosenForTheTrackReachesTheMapSymbols() throws Exception {
		StartApp.start();
		PropertyManager settings = PropertyManager.getInstance();
		Color chosen = UserColors.getInstance().getColors()[4];
		// the editor as the settings page builds it, left with the chosen colour
		StringProperty editor = new StringProperty(new PropertyScreen(), settings.getItemInfo("trk.color"), "trk.color",
				"track", settings.getString("trk.color"));
		// Sets the colour on the editor without any screen interaction.
		editor.setColor(chosen);
		// Dismissing is what stores the colour and pushes it to the map symbols.
		editor.dismiss();
		assertEquals(chosen.value, MapSymbols.trackColor[0]);
		// and the editor opens on it again
		assertEquals(chosen.value, UserColors.getInstance().findColor(settings.getString("trk.color")).value);
	}
}
