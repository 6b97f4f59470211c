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

import app.map4.MapMenuTest;
import app.ui2.DisplayController2;
import fendelor.apps.common.AppContext;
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
}
