package fendelor.apps.navBrowser.z;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.core.PropertyManager;
import app.map4.MapMarker;
import app.map4.MapMenuTest;
import app.map4.MapView2;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import fendelor.map.descriptor.AtlasMap;

@RunWith(MidletTestRunner.class)
public class ApemapMapUpdaterTest {

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void aFirstStartDownloadsTheOnlineMapsOfTheServersCatalogue() throws Exception {
		// Started once first so that StartApp.server exists and its root can be written to before
		// the start under test.
		StartApp.start();
		write(new File(StartApp.server.root, "downloads/onlinemaps/gamma.info"),
				"name=gamma\nminzoom=5\nmaxzoom=7\nurl=" + StartApp.server.getUrl() + "/tiles/@Z/@X/@Y.png\n");
		File catalogue = new File(StartApp.server.root, "net/properties15.mf");
		String before = read(catalogue);
		// The catalogue entry points at gamma.info on the test server; the finally block restores
		// the old text so later tests see the unchanged catalogue.
		write(catalogue, before + "onlinemap0=url=" + StartApp.server.getUrl() + "/downloads/onlinemaps/gamma.info?https=true;updateonly=false\n");
		try {
			// as at a first start, no init step has run
			PropertyManager.getInstance().putValue("prop.step.alreadyrun", "");
			StartApp.start();
			File maps = new File(AppContext.getApp().resolveName("maps").replaceFirst("^file:/+", "/"));
			// each map in a folder of its own
			MapMenuTest.waitFor(() -> new File(maps, "gamma/gamma.info").isFile());
		} finally {
			write(catalogue, before);
		}
	}

	@Test
	public void anOpenedMapWhoseInfoChangedOnTheServerIsUpdated() throws Exception {
		NavBrowser nav = StartApp.start();
		File maps = MapMenuTest.writeMaps();
		File alpha = new File(maps, "alpha/alpha.info"), beta = new File(maps, "beta/beta.info");
		File served = new File(StartApp.server.root, "downloads/onlinemaps/alpha.info");
		served.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(served)) {
			// The served copy differs from the local one only in maxzoom, so seeing maxzoom=8
			// locally shows the update was written.
			w.write(read(alpha).replace("maxzoom=7", "maxzoom=8"));
		}
		String betaBefore = read(beta);

		AtlasMap map = AtlasMap.fromFile("file://" + alpha.getAbsolutePath());
		assertTrue(nav.switchMap(map, MapMarker.of(map.getDescriptor(0).toPoint(100, 100)), MapView2.Kind.MAP_TYPE_FROM_DESCRIPTOR));
		MapMenuTest.waitFor(() -> read(alpha).contains("maxzoom=8"));

		// the server has no copy of beta: it stays as it is
		map = AtlasMap.fromFile("file://" + beta.getAbsolutePath());
		assertTrue(nav.switchMap(map, MapMarker.of(map.getDescriptor(0).toPoint(100, 100)), MapView2.Kind.MAP_TYPE_FROM_DESCRIPTOR));
		MapMenuTest.waitFor(() -> StartApp.server.asked.contains("downloads/onlinemaps/beta.info"));
		// Waiting only until beta.info was asked for; the pause gives a wrongly written update
		// time to land before the file is compared.
		Thread.sleep(500);
		assertTrue(betaBefore.equals(read(beta)));
	}
}
