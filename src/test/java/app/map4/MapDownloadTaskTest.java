package app.map4;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.util.ElementId;
import app.util.TaskExecutor;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import shared.onyx.web.MapFileUrl;

@RunWith(MidletTestRunner.class)
public class MapDownloadTaskTest {

	/**
	 * Writes a UTF-8 file under the test server's root, making its folders.
	 */
	static void serve(String path, String text) throws Exception {
		File f = new File(StartApp.server.root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/** A map package download link loads the server's list of maps and downloads the package into the maps folder. */
	@Test
	public void aMapPackageIsDownloadedFromTheServer() throws Exception {
		NavBrowser app = StartApp.start();
		String atlas = "MapNickName=Alps\nMapName=alps\nMapType=pk\nmapType0=2D\nmapName0=z10\nmapSizeMB=1\n";
		// The server's list of maps names alps; its atlas is served at both the atlas and the data
		// path.
		serve("net/preparedmaps/preparedMaps4.mf", "version=4\nmapPath_1=alps\n");
		serve("net/preparedmaps/atlas/alps/atlas.mf", atlas);
		serve("net/preparedmaps/data/alps/atlas.mf", atlas);
		serve("net/preparedmaps/data/alps/z10/map.mf", "Virtual=true\n");
		OfflineMapCacherTest.online();
		// A download link as the app receives it; the download runs in the background.
		app.setConnection(new MapFileUrl("apemap://legacyDownload?name=alps"));
		File maps = new File(AppContext.getApp().resolveName("maps").replaceFirst("^file:/+", "/"));
		// the package's atlas and its layer's descriptor (a virtual layer has no data file)
		for (int i = 0; i < 300 && !new File(maps, "alps/atlas.mf").isFile(); i++) {
			// Up to 300 tries of 100 ms, 30 s, with the main looper running the download's
			// callbacks.
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(new File(maps, "alps/atlas.mf").isFile());
		assertTrue(new File(maps, "alps/z10/map.mf").isFile());
		// and the form closes
		MapMenuTest.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MapDownloadTask && d.isShowing()));
		// the map list's reload that the download started then runs out before the next test
		final boolean[] reloaded = new boolean[1];
		// Queued on the same thread as the reload; the test ends only after this marker has run
		// there.
		TaskExecutor.executeOn(() -> reloaded[0] = true, ElementId.SEARCH_THREAD);
		MapMenuTest.waitFor(() -> reloaded[0]);
	}
}
