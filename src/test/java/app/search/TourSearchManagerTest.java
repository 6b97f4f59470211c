package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.sun.net.httpserver.HttpServer;

import app.archive.FileOperation;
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
		// the search service of the stand-in server that StartApp runs
		java.lang.reflect.Field f = StartApp.class.getDeclaredField("server");
		f.setAccessible(true);
		HttpServer server = (HttpServer) f.get(null);
		final String[] request = new String[2];
		server.createContext("/geoapp/DemoTrackSearch2.jsp", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			FileOperation.transfer(exchange.getRequestBody(), body);
			request[0] = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("TRACKS");
			request[1] = body.toString("UTF-8");
			byte[] page = ("Cd_2_1_20_500_3000_45_4712301112345_39@@@Rad\n"
					+ "Ab_1_0_10_400_2000_30_4712301112345_34@@@Wandern\n").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		try {
			TourSearchSettings query = new TourSearchSettings(new Coordinate(47.5, 11.25, 0f));
			query.types = Activity2.filterByMask(2 | 4);
			query.difficulty = Level.fromCode(2);
			query.distance = Range.fromCode(50);
			query.sort = Season.summer;
			ObjectList<Tour> tours = TourSearchManager.getInstance().search(query).getResults();

			assertEquals("POST search", request[0]);
			assertTrue(request[1], request[1].startsWith("<?xml version='1.0' encoding='utf-8' ?><search area='50' location='"));
			assertTrue(request[1], request[1].contains("type='6' experience='2' sort='2' offset='0' limit='50' hasnolicense='true' "));
			// sorted by difficulty; the free tour is open, the other needs the tour licence
			assertEquals(2, tours.size());
			Tour free = tours.get(0), paid = tours.get(1);
			assertEquals("Ab", free.name);
			assertEquals(47.20833, free.schedule.getLatitude(), 1e-4);
			assertTrue(free.isFavorite());
			assertFalse(paid.isFavorite());
			TrialTimer.stop();
			assertFalse(TrialTimer.isUnlocked(0));
		} finally {
			server.removeContext("/geoapp/DemoTrackSearch2.jsp");
		}
	}
}
