package app.poi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.location.LandmarkCursor;
import app.poi.Poi;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class LegacyPoiImporterTest {

	/** An old-format .trk file in the pois folder is imported into the POI database at the start
	 * and renamed, so a second import skips it. */
	@Test
	public void oldTrkFileIsImportedIntoThePoiDatabase() throws Exception {
		StartApp.start();
		String dir = AppContext.getApp().resolveName("pois");
		// The URL becomes a path by replacing "file:" and its leading slashes with one slash.
		File folder = new File(dir.replaceFirst("^file:/*", "/"));
		folder.mkdirs();
		File trk = new File(folder, "old.trk");
		// header, lower bound, upper bound, attributes, then the points; fields: text;label;category
		String text = "; legacy pois\n[track]\n(47.0,11.0)\n(48.0,12.0)\nname=old\n--start--\n"
				+ "(47.25,11.5,600,1000);;Old Mill;\n"
				+ "(47.75,11.25,700,1001);;Stone Bridge;\n";
		Files.write(trk.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// as after an update from a version without the POI database: the next start imports the folder
		AppContext.getApp().getState().setLegacyPoisAlreadyImportet(false);
		StartApp.start();
		// The import runs apart from the start, so the test polls the flag for up to 100 × 50 ms =
		// 5 s.
		for (int i = 0; i < 100 && !AppContext.getApp().getState().getLegacyPoisAlreadyImportet(); i++)
			Thread.sleep(50);
		// An imported file gets a leading underscore.
		assertTrue(new File(folder, "_old.trk").exists());
		// the renamed file is not imported again
		assertEquals(0, LegacyPoiImporter.doImport());

		DatabasePoiSearch db = new DatabasePoiSearch(dir);
		LandmarkCursor hits = db.lookup("mill");
		Poi mill = hits.next().getImage();
		assertNull(hits.next());
		assertEquals("Old Mill", mill.getName());
		// The first pair in the point line is latitude, then longitude.
		assertEquals(47.25, mill.getLocation().getPoint().getLatitude(), 1e-6);
		assertEquals(11.5, mill.getLocation().getPoint().getLongitude(), 1e-6);
		assertEquals("Stone Bridge", db.lookup("bridge").next().getImage().getName());
		db.close();
	}
}
