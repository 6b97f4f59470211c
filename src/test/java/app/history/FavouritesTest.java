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
import app.ui.TextInputItem;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class FavouritesTest {

	/** A waypoint added to the favourites, into a new folder, is stored in the directory. */
	@Test
	public void aWaypointAddedToTheFavouritesIsStoredInItsFolder() throws Exception {
		NavBrowser nav = StartApp.start();
		Poi hut = new Poi("Hut", 0, new Location2(new Coordinate(47.1, 11.2, 0)));
		// as the waypoint list's "add to favourites" does
		new EntryOpener(nav.getDisplayInfo()).openRecord(hut);
		ShadowLooper.idleMainLooper();
		FolderPicker picker = (FolderPicker) ShadowDialog.getLatestDialog();
		((TextInputItem) MapMenuTest.field(picker, "nameField")).setText("Hikes");
		// OK
		java.util.Vector<?> commands = (java.util.Vector<?>) MapMenuTest.field(picker, "commands");
		((app.ui.ActionListener) MapMenuTest.field(picker, "commandListener")).onItemAction((ActionLabel) commands.elementAt(0), picker);
		EntryStore directory = nav.getDisplayInfo();
		assertEquals("Hikes", directory.getCurrentFolder().getName());
		assertEquals(1, directory.getEntries().length);
		assertEquals("Hut", ((LocationEntry) directory.getEntries()[0]).getName());
		// and the directory keeps it for the next start
		assertEquals(1, new HistoryStore("directory.txt", 0, false).getEntries().length);
	}
}
