package app.history;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.geo.Coordinate;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class HistoryStoreTest {

	private static String names(EntryStore store) {
		StringBuilder b = new StringBuilder();
		for (Entry e : store.getEntries()) {
			b.append(e.getName()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void keepsTheLastOpenedTracksNewestFirstAcrossAReload() {
		StartApp.start();
		// Keeps at most 3 entries in this file.
		HistoryStore h = new HistoryStore("test-history.txt", 3, true);
		// Empties what an earlier run left in the file.
		h.clearHistory();
		for (String t : new String[] { "a", "b", "c", "d" }) {
			h.recordEntry(new TrackEntry(t));
		}
		// Recording "b" again moves it to the front instead of adding a copy. "a" was dropped when
		// "d" came in as the fourth entry.
		h.recordEntry(new TrackEntry("b"));
		assertEquals("b d c", names(h));
		// A new store on the same file reads back the same order.
		assertEquals("b d c", names(new HistoryStore("test-history.txt", 3, true)));

		// entries filed in a folder come back in that folder
		HistoryStore fav = new HistoryStore("test-favorites.txt", 0, false);
		fav.clearHistory();
		// A store made with 0 and false keeps nothing from recordEntry, as the reload shows.
		fav.recordEntry(new TrackEntry("ignored"));
		FolderEntry hut = new FolderEntry("Huts");
		fav.setCurrentFolder(hut);
		fav.addEntry(new LocationEntry("Alm", new Coordinate(47.5, 11.25, 0f)));
		fav.addEntry(new TrackEntry("way"));
		fav.setCurrentFolder(fav.getRootFolder());
		fav.addEntry(new TrackEntry("loose"));
		HistoryStore again = new HistoryStore("test-favorites.txt", 0, false);
		// The root lists the folder, then the loose entry.
		assertEquals("Huts loose", names(again));
		again.setCurrentFolder(again.getFolders()[0]);
		// Inside the folder the newest entry comes first.
		assertEquals("way Alm", names(again));
	}

	/** A GPX opened from its history entry on a start with no map keeps all its points and shows its diagram. */
	@Test
	public void aGpxOpenedFromTheHistoryWithNoMapKeepsAllItsPoints() throws Exception {
		fendelor.apps.navBrowser.NavBrowser nav = StartApp.start();
		// The tracks path is a file: URL, so the scheme is stripped to get a file system path.
		java.io.File dir = new java.io.File(app.navigation.TrackDirectory.getTracksPath().replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx><trk><trkseg>");
		// 12 points, 0.001° of latitude and one minute apart.
		for (int i = 0; i < 12; i++)
			gpx.append("<trkpt lat=\"" + (47 + i * 0.001) + "\" lon=\"11.0\"><ele>600</ele><time>2020-01-01T10:" + (10 + i) + ":00Z</time></trkpt>");
		java.nio.file.Files.write(new java.io.File(dir, "twelve.gpx").toPath(), gpx.append("</trkseg></trk></gpx>").toString().getBytes("UTF-8"));
		nav.getScreenInfo().addEntry(new TrackEntry("twelve.gpx"));
		BrowserScreen history = new BrowserScreen(nav.getScreenInfo(), shared.onyx.microedition.lcdui.Visualisation.TRANSPARENT_OVERLAY);
		app.license.ui.LicenseShopTest.tapRow(history, 0);
		// The track layer appears only once the GPX has been loaded.
		app.map4.MapMenuTest.waitFor(() -> app.map4.MapMenuTest.field(nav.getMapControl(), "trackLayer") != null);
		assertEquals(12, nav.getTrack().getCurrentTrack().getPointCount());
	}
}
