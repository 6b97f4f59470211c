package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import app.tour.Tour;
import app.util.ObjectList;
import fendelor.apps.navBrowser.StartApp;
import tour.search.TourSearchSettings;

@RunWith(MidletTestRunner.class)
public class PackTourSourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A tour listed in a pack's tour.mf belongs to the pack, so the web source does not take it. */
	@Test
	public void aPackTourIsOwnedByItsPackNotByTheWeb() throws Exception {
		StartApp.start();
		Files.write(new File(tmp.getRoot(), "tour.mf").toPath(), "Hut_1_1_20_500_3000_45_4712300111500_39.pk\n".getBytes("UTF-8"));
		PackTourSource pack = new PackTourSource("file://" + tmp.getRoot().getAbsolutePath());
		ObjectList<Tour> tours = pack.search(new TourSearchSettings()).getResults();
		assertEquals(1, tours.size());
		assertTrue(pack.isOwnedBy(tours.get(0)));
		assertFalse(new WebTourSource().isOwnedBy(tours.get(0)));
	}
}
