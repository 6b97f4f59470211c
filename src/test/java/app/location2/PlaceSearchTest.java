package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowLooper;

import app.map4.MapMenuTest;
import app.navigation.WaypointView;
import app.menu.KeyValuePair;
import app.menu.MenuLookup;
import app.plugin.download.DownloadScreen;
import app.ui.ActionLabel;
import app.ui.ListScreen;
import app.ui.ChoiceItem;
import app.util.MenuItem2;
import app.util.Session;
import app.ui2.DisplayController2;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
public class PlaceSearchTest {

	/**
	 * The labels, in list order.
	 */
	private static List<String> rows(ListScreen list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			rows.add(list.getLabel(i));
		return rows;
	}

	/**
	 * The Search button opens the search hub over the place search; with the hub's first place
	 * directory, the online one, a search lists the places whose names match, 16 to a page, and a
	 * place's details show its point, with the action that adds it to the favourites.
	 */
	@Test
	public void theSearchButtonOpensTheHubAndAPlaceSearchListsTheMatches() throws Exception {
		StartApp.start();
		// Lake plus Hut 10 to Hut 27, 18 huts at latitudes 47.10 to 47.27. Only the huts match
		// "hut".
		StringBuilder pois = new StringBuilder("Lake;2;47.0;11.0\n");
		for (int i = 10; i < 28; i++)
			pois.append("Hut ").append(i).append(";1;47.").append(i).append(";11.2\n");
		Files.write(new File(StartApp.server.root, "pois.txt").toPath(), pois.toString().getBytes(StandardCharsets.UTF_8));
		AppContext.getApp().openSearch();
		// the hub is shown as a dialog over the place search
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof PlaceSearchScreen);
		PlaceSearchScreen places = (PlaceSearchScreen) DisplayController2.getScreen().getActiveScreen();
		SearchScreen hub = (SearchScreen) MapMenuTest.field(places, "searchController");
		assertTrue(((android.app.Dialog) MapMenuTest.field(hub, "dialog")).isShowing());
		// tour search, coordinates, place data
		assertEquals(3, hub.size());
		// Waits for the hub's results before the selected one is read.
		MapMenuTest.waitFor(() -> MapMenuTest.field(hub, "mResults") != null);
		assertEquals("Online", hub.getSelectedResult().getName());

		// the search field of the place search's title bar
		places.onSearch("hut");
		MapMenuTest.waitFor(() -> places.size() > 1);
		List<String> first = rows(places);
		// 16 huts and the next-page row make 17 rows.
		assertEquals(17, first.size());
		assertEquals("Hut 10", first.get(0));
		assertEquals(StringTable.nextPage, first.get(16));
		// the next page, with the way back first
		places.setSelected(16, true);
		places.onItemAction(ListScreen.SELECT_COMMAND, places);
		// 18 - 16 = 2 huts are left for page two.
		assertEquals("[" + StringTable.previousPage + ", Hut 26, Hut 27]", rows(places).toString());
		// a place's details, from its row's menu: its point in the waypoint editor
		java.lang.reflect.Field selected = ListScreen.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		selected.set(places, 1);
		places.onItemAction(PlaceSearchScreen.placesCommand, places);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof WaypointView);
		WaypointView details = (WaypointView) DisplayController2.getScreen().getActiveScreen();
		app.poi.Poi place = (app.poi.Poi) MapMenuTest.field(details, "waypoint");
		assertEquals("Hut 26", place.getName());
		// Hut 26 was written with latitude 47.26.
		assertEquals(47.26, place.getLocation().getPoint().getLatitude(), 1e-6);
		// with the search's action for it
		account.ui.AccountScreenTest.tap(details, StringTable.addToFavorites);
	}

	/**
	 * A place directory in the place data folder (a folder of record blocks) is offered by the hub,
	 * and a search in it lists its places whose names match, a place picked opens on the map; one
	 * that needs its content's licence (mode 3) finds nothing without it.
	 */
	@Test
	public void aPlaceDirectoryOfTheDataFolderIsSearchedFromTheHub() throws Exception {
		StartApp.start();
		// a map of the maps folder, open, for the place picked
		File maps = new File(NavBrowser.instance.resolveName("maps").replaceFirst("^file:/+", "/"), "test");
		maps.mkdirs();
		app.map4.MapTileTest.openOnScreen(maps);
		fendelor.map.descriptor.MultiMap.listMaps(7);
		NavBrowser nav = NavBrowser.instance;
		File data = new File(nav.resolveName("net/locationdb").replaceFirst("^file:/+", "/"));
		writeDirectory(new File(data, "alps.db"), "Name=Alps\n");
		// Mode 3 with a content id for which no licence is held.
		writeDirectory(new File(data, "locked.db"), "Name=Locked\nMode=3\nContentId=0102030405060708\n");
		AppContext.getApp().openSearch();
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof PlaceSearchScreen);
		PlaceSearchScreen places = (PlaceSearchScreen) DisplayController2.getScreen().getActiveScreen();
		SearchScreen hub = (SearchScreen) MapMenuTest.field(places, "searchController");
		MapMenuTest.waitFor(() -> MapMenuTest.field(hub, "mResults") != null);

		choose(hub, "alps.db");
		places.onSearch("hut");
		MapMenuTest.waitFor(() -> places.size() > 1);
		// LAKE is in the block but does not match "hut"; the huts are listed in the block's order.
		assertEquals("[HUT A, HUT B]", rows(places).toString());
		// a place picked opens on the map that covers it, and goes into the history
		java.lang.reflect.Field selected = ListScreen.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		selected.set(places, 0);
		// The centre starts more than 1 deg from 47.1, so the wait below can only pass after the
		// pick moves the map.
		assertTrue(Math.abs(nav.getMapView().getCenter().getLatitude() - 47.1) > 1);
		places.onItemAction(ListScreen.SELECT_COMMAND, places);
		// within a pixel of the test map's third zoom
		MapMenuTest.waitFor(() -> Math.abs(nav.getMapView().getCenter().getLatitude() - 47.1) < 0.2);
		assertEquals(11.2, nav.getMapView().getCenter().getLongitude(), 0.2);
		// Entry 0 of the history is the place just picked.
		assertEquals("HUT A", nav.getScreenInfo().getEntries()[0].getName());

		choose(hub, "locked.db");
		places.onSearch("lake");
		// the search starts 1.5 s after the last key
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(rows(places).contains("LAKE"));
	}

	/**
	 * Steps the choice from row 0 until the hub's selected directory has this name. There is no
	 * bound: a name not offered runs past the last row.
	 */
	private static void choose(SearchScreen hub, String directory) throws Exception {
		app.ui.ChoiceItem directories = (app.ui.ChoiceItem) MapMenuTest.field(hub, "mChoice");
		for (int row = 0; !directory.equals(hub.getSelectedResult().getName()); row++)
			directories.setSelected(row, true);
	}

	/** A place directory: its properties, an index without keys (every search goes on to the block at offset 0x04200000, 1/1.bin), and that block of three places. */
	private static void writeDirectory(File directory, String properties) throws Exception {
		new File(directory, "1").mkdirs();
		// The directory's properties go into X.bin.
		Files.write(new File(directory, "X.bin").toPath(), properties.getBytes(StandardCharsets.UTF_8));
		java.io.ByteArrayOutputStream index = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(index);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0x04200000);
		Files.write(new File(directory, "0.bin").toPath(), index.toByteArray());
		// no block before, three records sorted by key, no block after
		java.io.ByteArrayOutputStream block = new java.io.ByteArrayOutputStream();
		out = new java.io.DataOutputStream(block);
		// Each record is a UTF name, then an int length and the point's bytes. writeBytes writes
		// one byte per char, so the length matches only because these strings are ASCII.
		out.writeInt(-1);
		out.writeInt(3);
		// The records must stay in key order for a new place too.
		for (String[] place : new String[][] { { "HUT A", "(47.1;11.2)" }, { "HUT B", "(47.2;11.3)" }, { "LAKE", "(47.3;11.4)" } }) {
			out.writeUTF(place[0]);
			out.writeInt(place[1].length());
			out.writeBytes(place[1]);
		}
		out.writeInt(-1);
		Files.write(new File(directory, "1/1.bin").toPath(), block.toByteArray());
	}

	/** The download menu's waypoints command lists the server's place directories and downloads one into the POI folder. */
	@Test
	public void aPlaceDirectoryIsDownloadedIntoThePoiFolder() throws Exception {
		NavBrowser nav = StartApp.start();
		File index = new File(StartApp.server.root, "net/locationdb/index2.mf");
		index.getParentFile().mkdirs();
		byte[] directory = "places of the Alps".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(index.getParentFile(), "alps.db").toPath(), directory);
		// item0.length must equal the file's byte count, which the wait at the end compares
		// against.
		Files.write(index.toPath(), ("item0.name=alps.db\nitem0.desc=Alps\nitem0.url=alps.db\nitem0.path=pois/alps.db\nitem0.length="
				+ directory.length + "\n").getBytes(StandardCharsets.UTF_8));
		Session command = MenuLookup.findItemByHelp(nav.getTrackStorage(), MenuItem2.downloadWaypointItem);
		command.invoke(new KeyValuePair(nav, null), command);
		// a dialog over the map, with a row for the directory
		MapMenuTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadScreen
				&& ((DownloadScreen) ShadowDialog.getLatestDialog()).itemCount() == 1);
		DownloadScreen screen = (DownloadScreen) ShadowDialog.getLatestDialog();
		((ChoiceItem) screen.getItem2(0)).setSelected(0, true);
		// With row 0 selected, the close command starts the download.
		screen.onItemAction((ActionLabel) MapMenuTest.field(screen, "closeCommand"), screen);
		File downloaded = new File(nav.resolveName("pois").replaceFirst("^file:/+", "/"), "alps.db");
		// Done only when the whole file is there, byte count for byte count.
		MapMenuTest.waitFor(() -> downloaded.isFile() && downloaded.length() == directory.length);
	}
}
