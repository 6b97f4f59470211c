package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.geo.Coordinate;
import app.tour.Tour;
import app.tour.level.Activity2;
import app.tour.level.Level;
import app.tour.level.Range;
import app.tour.level.Season;
import app.util.ObjectList;
import fendelor.apps.common.TrialTimer;
import fendelor.apps.navBrowser.StartApp;
import tour.search.TourSearchSettings;

@RunWith(MidletTestRunner.class)
public class TourSearchManagerTest {

	@Test
	public void postsTheQueryAndListsTheToursFoundWithTheirLockedState() throws Exception {
		StartApp.start();
		// the tours of the stand-in server that StartApp runs: two match, one lies too far off, one is of another type
		Files.write(new File(StartApp.server.root, "tours.txt").toPath(), ("Cd_2_2_20_500_3000_45_4712300111500_39@@@Rad\n"
				+ "Far_2_1_20_500_3000_45_4012300111500_39@@@Rad\n"
				+ "Ab_3_1_10_400_2000_30_4712300111500_34@@@Wandern\n"
				+ "Ski_1_1_10_400_2000_30_4712300111500_34@@@Ski\n").getBytes("UTF-8"));
		// Only requests after this count are checked, since earlier starts may have asked the
		// server too.
		int asked = StartApp.server.asked.size();
		try {
			TourSearchSettings query = new TourSearchSettings(new Coordinate(47.5, 11.25, 0f));
			// Mask 2 | 4 takes types 2 and 3 (type 3 gives mask 4 in the parser), so the type 1
			// Ski line drops out.
			query.types = Activity2.filterByMask(2 | 4);
			query.difficulty = Level.fromCode(2);
			query.distance = Range.fromCode(50);
			query.sort = Season.summer;
			ObjectList<Tour> tours = TourSearchManager.getInstance().search(query).getResults();

			assertTrue(StartApp.server.asked.subList(asked, StartApp.server.asked.size()).contains("geoapp/DemoTrackSearch2.jsp"));
			// sorted by difficulty; the free tour is open, the other needs the tour licence
			assertEquals(2, tours.size());
			Tour free = tours.get(0), paid = tours.get(1);
			assertEquals("Ab", free.name);
			assertEquals(47.20833, free.schedule.getLatitude(), 1e-4);
			assertTrue(free.isFavorite());
			assertFalse(paid.isFavorite());
			// With the trial stopped, nothing is unlocked, which the locked second tour relies on.
			TrialTimer.stop();
			assertFalse(TrialTimer.isUnlocked(0));
		} finally {
			// Removes the tours file, so later tests of the same server find none.
			new File(StartApp.server.root, "tours.txt").delete();
		}
	}
}
