package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.map4.MapMenuTest;
import app.menu.KeyValuePair;
import app.menu.MenuLookup;
import app.plugin.download.DownloadScreen;
import app.ui.ActionLabel;
import app.ui.ChoiceItem;
import app.util.MenuItem2;
import app.util.Session;
import app.ui2.DisplayController2;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class PlaceSearchTest {

	/**
	 * The Search button opens the search hub over the place search; with the hub's first place
	 * directory, the online one, a search lists the places whose names match.
	 */
	@Test
	public void theSearchButtonOpensTheHubAndAPlaceSearchListsTheMatches() throws Exception {
		StartApp.start();
		Files.write(new File(StartApp.server.root, "pois.txt").toPath(),
				"Hut Alpha;1;47.1;11.2\nLake;2;47.0;11.0\nHut Beta;1;47.2;11.3\n".getBytes(StandardCharsets.UTF_8));
		AppContext.getApp().openSearch();
		// the hub is shown as a dialog over the place search
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof PlaceSearchScreen);
		PlaceSearchScreen places = (PlaceSearchScreen) DisplayController2.getScreen().getActiveScreen();
		SearchScreen hub = (SearchScreen) MapMenuTest.field(places, "searchController");
		assertTrue(((android.app.Dialog) MapMenuTest.field(hub, "dialog")).isShowing());
		// tour search, coordinates, place data
		assertEquals(3, hub.size());
		MapMenuTest.waitFor(() -> MapMenuTest.field(hub, "mResults") != null);
		assertEquals("Online", hub.getSelectedResult().getName());

		// the search field of the place search's title bar
		places.onSearch("hut");
		MapMenuTest.waitFor(() -> places.size() > 1);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < places.size(); i++)
			rows.add(places.getLabel(i));
		assertEquals("[Hut Alpha, Hut Beta]", rows.toString());
	}

	/** The download menu's waypoints command lists the server's place directories and downloads one into the POI folder. */
	@Test
	public void aPlaceDirectoryIsDownloadedIntoThePoiFolder() throws Exception {
		NavBrowser nav = StartApp.start();
		File index = new File(StartApp.server.root, "net/locationdb/index2.mf");
		index.getParentFile().mkdirs();
		byte[] directory = "places of the Alps".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(index.getParentFile(), "alps.db").toPath(), directory);
		Files.write(index.toPath(), ("item0.name=alps.db\nitem0.desc=Alps\nitem0.url=alps.db\nitem0.path=pois/alps.db\nitem0.length="
				+ directory.length + "\n").getBytes(StandardCharsets.UTF_8));
		Session command = MenuLookup.findItemByHelp(nav.getTrackStorage(), MenuItem2.downloadWaypointItem);
		command.invoke(new KeyValuePair(nav, null), command);
		// a dialog over the map, with a row for the directory
		MapMenuTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadScreen
				&& ((DownloadScreen) ShadowDialog.getLatestDialog()).itemCount() == 1);
		DownloadScreen screen = (DownloadScreen) ShadowDialog.getLatestDialog();
		((ChoiceItem) screen.getItem2(0)).setSelected(0, true);
		screen.onItemAction((ActionLabel) MapMenuTest.field(screen, "closeCommand"), screen);
		File downloaded = new File(nav.resolveName("pois").replaceFirst("^file:/+", "/"), "alps.db");
		MapMenuTest.waitFor(() -> downloaded.isFile() && downloaded.length() == directory.length);
	}
}
