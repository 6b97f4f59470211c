package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.archive.FileOperation;
import app.track.TrackPoint;
import app.ui2.DisplayController2;
import app.util.Receiver;
import shared.onyx.web.MapFileUrl;

@RunWith(MidletTestRunner.class)
public class RequestRouterTest {

	/** The user closes the notice that a handler showed. */
	private static void closeNotice() {
		ShadowLooper.idleMainLooper();
		DisplayController2.showCanvas();
		ShadowLooper.idleMainLooper();
	}

	private static android.app.ProgressDialog progressDialog() {
		return (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof android.app.ProgressDialog).reduce((a, b) -> b).get();
	}

	@Test
	public void routesGeoUrisMapFilesAndUnknownUrls() throws Exception {
		NavBrowser app = StartApp.start();
		RequestRouter router = new RequestRouter();
		final List<String> failures = new ArrayList<String>();
		Receiver<String> onComplete = new Receiver<String>() {
			public void accept(String message) {
				failures.add(message);
			}
		};
		// a geo: URI puts a target at its point
		router.createHandlerTask(router, new MapFileUrl("geo:47.25,11.5;u=35?z=12&q=Hut"), onComplete).run();
		TrackPoint target = app.getTrack().getCurrentRoute().getLastPoint();
		assertEquals(47.25, target.getLatitude(), 1e-4);
		assertEquals(11.5, target.getLongitude(), 1e-4);

		// a received .map file moves into its own folder in the maps folder, with an atlas.mf
		File dir = Files.createTempDirectory("received").toFile();
		File map = new File(dir, "vtFulda.map");
		Files.write(map.toPath(), new byte[] { 1, 2, 3 });
		router.createHandlerTask(router, new MapFileUrl("file://" + map.getAbsolutePath()), onComplete).run();
		String installed = FileOperation.joinPath(app.resolveName("maps"), "vtFulda");
		assertFalse(map.exists());
		assertTrue(FileOperation.exists(FileOperation.joinPath(installed, "vtFulda.map")));
		String atlas = new String(FileOperation.readAllBytes(FileOperation.joinPath(installed, "atlas.mf")), "ISO-8859-1");
		assertTrue(atlas, atlas.contains("MapNickName=Fulda"));
		closeNotice();

		// a received .zip with a map is unpacked, its progress shown until it is done
		File zip = new File(dir, "pack.zip");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
			out.putNextEntry(new java.util.zip.ZipEntry("vtZip.map"));
			out.write(new byte[] { 1, 2, 3 });
		}
		// on a worker, as the app runs it
		Thread unzip = new Thread(router.createHandlerTask(router, new MapFileUrl("file://" + zip.getAbsolutePath()), onComplete));
		unzip.start();
		unzip.join(20000);
		ShadowLooper.idleMainLooper();
		assertTrue(FileOperation.exists(FileOperation.joinPath(FileOperation.joinPath(app.resolveName("maps"), "vtZip"), "vtZip.map")));
		assertFalse(progressDialog().isShowing());
		closeNotice();
		// a progress set by the worker right after it asked for the dialog reaches the dialog
		shared.onyx.microedition.lcdui.WidgetHost window = new shared.onyx.microedition.lcdui.WidgetHost();
		Thread worker = new Thread(() -> {
			window.createWidgetAsync("Unzip", "pack.zip", "");
			window.showOrHideWidget(false);
			window.setWidgetSize(40, 100);
		});
		worker.start();
		worker.join();
		ShadowLooper.idleMainLooper();
		assertEquals(40, progressDialog().getProgress());

		// a local file nobody takes is reported; a scheme nobody knows is not accepted
		router.createHandlerTask(router, new MapFileUrl("file://" + dir + "/notes.xyz"), onComplete).run();
		assertEquals(1, failures.size());
		assertTrue(failures.get(0), failures.get(0).contains("notes.xyz"));
		assertFalse(router.accepts(new MapFileUrl("mailto:someone")));
		assertTrue(router.accepts(new MapFileUrl("geo:1,2")));
		closeNotice();
	}
}

