package app.history;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.geo.Coordinate;
import app.map4.MapMenuTest;
import app.poi.Location2;
import app.poi.Poi;
import app.ui.ActionLabel;
import app.ui.ListItemAdapter;
import app.ui.ListScreen;
import app.ui.TextInputItem;
import app.ui2.MenuScreen;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import shared.onyx.microedition.lcdui.Visualisation;

@RunWith(MidletTestRunner.class)
public class FavouritesTest {

	/** A waypoint added to the favourites, into a new folder, is stored in the directory. */
	@Test
	public void aWaypointAddedToTheFavouritesIsStoredInItsFolder() throws Exception {
		NavBrowser nav = StartApp.start();
		addFavourite(nav, "Hut", "Hikes");
		// getDisplayInfo is the favourites directory.
		EntryStore directory = nav.getDisplayInfo();
		assertEquals("Hikes", directory.getCurrentFolder().getName());
		assertEquals(1, directory.getEntries().length);
		assertEquals("Hut", ((LocationEntry) directory.getEntries()[0]).getName());
		// and the directory keeps it for the next start
		assertEquals(1, new HistoryStore("directory.txt", 0, false).getEntries().length);
	}

	/**
	 * The directory screen, as the menu's directory row opens it: a folder is renamed, opened, an
	 * entry in it removed, and clear all empties it.
	 */
	@Test
	public void theDirectoryScreenRenamesAFolderRemovesAnEntryAndClearsAll() throws Exception {
		NavBrowser nav = StartApp.start();
		addFavourite(nav, "Hut", "Hikes");
		addFavourite(nav, "Lake", "Hikes");
		EntryStore directory = nav.getDisplayInfo();
		// Back at the root, so the screen lists the folder as row 0.
		directory.setCurrentFolder(directory.getRootFolder());
		BrowserScreen screen = new BrowserScreen(directory, Visualisation.TRANSPARENT_OVERLAY);
		assertEquals("Hikes", screen.getLabel(0));

		select(screen, 0);
		screen.onItemAction((ActionLabel) MapMenuTest.field(screen, "renameCommand"), screen);
		// Rename opens a dialog whose title bar holds the name. defaultStyle confirms it.
		MenuScreen name = (MenuScreen) ShadowDialog.getLatestDialog();
		((TextInputItem) MapMenuTest.field(name, "titleBar")).setText("Alps");
		name.onItemAction(MenuScreen.defaultStyle, name);
		assertEquals("Alps", screen.getLabel(0));

		// the folder opens with an UP row above its entries
		select(screen, 0);
		screen.onItemAction(ListScreen.SELECT_COMMAND, screen);
		assertEquals("Alps", directory.getCurrentFolder().getName());
		// One UP row plus the two entries.
		assertEquals(3, ((ListItemAdapter) MapMenuTest.field(screen, "listAdapter")).getCount());
		// Entry rows are offset by one for the UP row.
		select(screen, 1 + rowOf(directory, "Hut"));
		// selectCommand removes the selected entry here, leaving only Lake.
		screen.onItemAction((ActionLabel) MapMenuTest.field(screen, "selectCommand"), screen);
		assertEquals(1, directory.getEntries().length);
		assertEquals("Lake", ((LocationEntry) directory.getEntries()[0]).getName());

		screen.onItemAction((ActionLabel) MapMenuTest.field(screen, "deleteCommand"), screen);
		// Confirms the clear-all question.
		MapMenuTest.ok();
		assertEquals(0, directory.getEntries().length);
		// Only the UP row is left.
		assertEquals(1, ((ListItemAdapter) MapMenuTest.field(screen, "listAdapter")).getCount());
	}

	/**
	 * Loops until the name is found. An absent name ends in ArrayIndexOutOfBoundsException.
	 */
	private static int rowOf(EntryStore directory, String name) {
		for (int i = 0;; i++)
			if (name.equals(directory.getEntries()[i].getName()))
				return i;
	}

	private static void select(ListScreen list, int row) throws Exception {
		java.lang.reflect.Field selected = ListScreen.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		selected.set(list, row);
	}

	/** As the waypoint list's "add to favourites" does, into the folder of the name (made when new). */
	private static void addFavourite(NavBrowser nav, String waypoint, String folder) throws Exception {
		Poi poi = new Poi(waypoint, 0, new Location2(new Coordinate(47.1, 11.2, 0)));
		new EntryOpener(nav.getDisplayInfo()).openRecord(poi);
		// Idles the looper so the folder picker dialog gets shown.
		ShadowLooper.idleMainLooper();
		FolderPicker picker = (FolderPicker) ShadowDialog.getLatestDialog();
		((TextInputItem) MapMenuTest.field(picker, "nameField")).setText(folder);
		// OK
		java.util.Vector<?> commands = (java.util.Vector<?>) MapMenuTest.field(picker, "commands");
		((app.ui.ActionListener) MapMenuTest.field(picker, "commandListener")).onItemAction((ActionLabel) commands.elementAt(0), picker);
	}
}
