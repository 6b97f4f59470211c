package app.poi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.location.LandmarkCursor;
import app.poi.Poi;
import app.poi.PoiSet;
import app.poi.model.PoiCategoryRegistry;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class DatabasePoiSearchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** POIs saved in the waypoint database are found again inside a bounding box and by name. */
	@Test
	public void poisAreStoredAndFoundByBoxAndByName() throws Exception {
		StartApp.start();
		File dir = tmp.newFolder("pois");
		// The database folder is given as a file URL ending in a slash.
		DatabasePoiSearch db = new DatabasePoiSearch("file://" + dir.getAbsolutePath() + "/");
		int cat = PoiCategoryRegistry.getInstance().waypoint.getId();
		db.persist(new Poi("Alpine Hut", cat, new Coordinate(47.10, 11.10, 0f)));
		db.persist(new Poi("Lake View", cat, new Coordinate(47.12, 11.14, 0f)));
		// This POI lies outside the box. It is there to show that the box excludes.
		db.persist(new Poi("Far Summit", cat, new Coordinate(46.00, 10.00, 0f)));

		PoiSet found = new PoiSet();
		// The box spans 47.0 to 47.2 latitude and 11.0 to 11.2 longitude, so it holds the first
		// two POIs.
		db.fetchInto(BoundingBox.fromLatLon(47.0, 47.2, 11.0, 11.2), null, 0, found);
		List<String> names = new ArrayList<>();
		for (Poi p : found.getPois()) {
			names.add(p.getName());
		}
		// The test does not rely on the order fetchInto returns, so the names are sorted.
		Collections.sort(names);
		assertEquals("[Alpine Hut, Lake View]", names.toString());

		// The lower-case query still finds "Lake View". Only that one POI matches.
		LandmarkCursor hits = db.lookup("lake");
		assertEquals("Lake View", hits.next().getImage().getName());
		assertNull(hits.next());
		db.close();
	}
}
