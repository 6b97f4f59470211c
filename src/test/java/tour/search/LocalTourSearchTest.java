package tour.search;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import app.geo.Coordinate;
import app.map4.MapMenuTest;
import app.map4.MapTileTest;
import app.navigation.TrackDialogTest;
import app.search.SearchResult;
import app.tour.Tour;
import app.tour.search.TourSearchScreen;
import app.location2.PlaceSearchScreen;
import app.location2.SearchScreen;
import app.ui.ListScreen;
import app.ui2.DisplayController2;
import fendelor.apps.common.AppContext;
import app.tour2.TourViewerTest;
import app.ui.ActionLabel;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class LocalTourSearchTest {

	/** The result list's tours, as the search screen keeps them. */
	private static SearchResult lastResult() throws Exception {
		java.lang.reflect.Field f = TourSearchScreen.class.getDeclaredField("lastResult");
		f.setAccessible(true);
		return (SearchResult) f.get(null);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Offline, the tour search lists the tours of the tours folder that lie around the place, and a
	 * tour's show on map puts its track on the map and moves the map to it.
	 */
	@Test
	public void anOfflineTourSearchListsTheLocalToursThatMatchAndShowsOneOnTheMap() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		// resolveName gives a file: URL, and the regex turns any number of slashes after "file:"
		// into one.
		File dir = new File(AppContext.getApp().resolveName("touren").replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		// near 47.21 N 11.25 E: a tour of the form's first activity and one of another; one some 800 km south
		for (String tour : new String[] { "Far_1_1_20_500_3000_45_4012300111500_39.pk", "Ab_3_1_10_400_2000_30_4712300111500_34.pk" })
			Files.write(new File(dir, tour).toPath(), new byte[4]);
		// a tour package holds its track, tour.trk
		TrackDialogTest.writeTrack(tmp.getRoot(), "hut", 47.21);
		// Takes the first .trk in the root, so writeTrack must leave only one there.
		File trk = tmp.getRoot().listFiles((folder, name) -> name.endsWith(".trk"))[0];
		TourViewerTest.writePk1(new File(dir, "Hut_1_1_20_500_3000_45_4712300111500_39.pk"), ".pk", "tour.trk",
				new String(Files.readAllBytes(trk.toPath()), "ISO-8859-1"));
		// the search button's hub, its tour search row, searching at a place
		AppContext.getApp().openSearch();
		SearchScreen hub = (SearchScreen) MapMenuTest.field(PlaceSearchScreen.getInstance(), "searchController");
		// Selects the text-search row by the hub's own index field.
		hub.setSelected((Integer) MapMenuTest.field(hub, "mTextSearchIndex"), true);
		// the first tap loads the online map list, which the server serves, as the bundled one
		Files.copy(new File("src/main/resources/res/raw/properties15_512x512.pk").toPath(),
				new File(StartApp.server.root, "net/properties15_512x512.pk").toPath());
		// The first select starts loading the list. The second, after it is cached, opens the tour
		// search.
		hub.onItemAction(ListScreen.SELECT_COMMAND, hub);
		MapMenuTest.waitFor(() -> app.archive.PageCache.getInstance().isCached());
		hub.onItemAction(ListScreen.SELECT_COMMAND, hub);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof TourSearchScreen);
		((TourSearchScreen) DisplayController2.getScreen().getActiveScreen()).setLocation(new Coordinate(47.25, 11.25, 0f));
		// The search runs asynchronously, so the test waits for a non-empty result.
		MapMenuTest.waitFor(() -> lastResult() != null && lastResult().getResults().size() > 0);
		List<String> names = new ArrayList<String>();
		for (Tour t : lastResult().getResults())
			names.add(t.name);
		// Of the three tours, only Hut is expected to match the place and the activity.
		assertEquals("[Hut]", names.toString());
		// and the result list shows it
		java.lang.reflect.Field search = app.tour.search.TrackSearch.class.getDeclaredField("instance");
		search.setAccessible(true);
		ListScreen rows = (ListScreen) MapMenuTest.field(search.get(null), "screen");
		// The rows fill asynchronously after the result.
		MapMenuTest.waitFor(() -> ((app.ui.ListItemAdapter) MapMenuTest.field(rows, "listAdapter")).getCount() == 1);
		assertEquals("Hut", rows.getLabel(0));

		// its show on map
		rows.setSelected(0, true);
		TourSearchScreen screen = (TourSearchScreen) MapMenuTest.field(rows, "listener");
		screen.onItemAction((ActionLabel) MapMenuTest.field(screen, "SHOW_ON_MAP"), rows);
		MapMenuTest.waitFor(() -> NavBrowser.instance.getTrack().getCurrentTrack() != null);
		assertEquals("Hut", NavBrowser.instance.getTrack().getCurrentTrack().getName());
		assertEquals(2, NavBrowser.instance.getTrack().getCurrentTrack().getPointCount());
		// and the map, opened far away, is moved to it (within a pixel of the test map's third zoom)
		MapMenuTest.waitFor(() -> Math.abs(NavBrowser.instance.getMapView().getCenter().getLatitude() - 47.21) < 0.2);
		assertEquals(11.0, NavBrowser.instance.getMapView().getCenter().getLongitude(), 0.2);
	}
}
