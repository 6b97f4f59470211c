package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.license2.LicenseManager;
import app.map4.MapMenuTest;
import app.track.Track;
import app.ui.MessageDialog;
import app.ui2.DisplayController2;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
public class FileReceivedHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String pt(double lat, int minute) {
		// minute must stay a single digit, since it follows a fixed "10:0".
		return "<trkpt lat=\"" + lat + "\" lon=\"11.0\"><ele>500</ele><time>2024-05-01T10:0" + minute + ":00Z</time></trkpt>";
	}

	/** A GPX file that another app sends with VIEW opens as a track with all its points. */
	@Test
	public void aGpxSentByAViewIntentOpensWithAllItsPoints() throws Exception {
		NavBrowser app = StartApp.start();
		File gpx = tmp.newFile("sent.gpx");
		Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx><trk><name>sent</name><trkseg>" + pt(47.0, 0) + pt(47.001, 1)
				+ pt(47.002, 2) + pt(47.003, 3) + pt(47.004, 4) + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		// as Android hands the running app the file
		java.lang.reflect.Method newIntent = javax.microedition.midlet.MIDlet.class.getDeclaredMethod("onNewIntent", Intent.class);
		// setAccessible lets the test call onNewIntent from outside MIDlet.
		newIntent.setAccessible(true);
		newIntent.invoke(app, new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx)));
		// The track opens asynchronously; wait until the current track holds all 5 points.
		MapMenuTest.waitFor(() -> {
			ShadowLooper.idleMainLooper();
			Track t = app.getTrack().getCurrentTrack();
			return t != null && t.getPointCount() == 5;
		});
		// Four steps of 0.001° of latitude, about 111 m each, give about 444 m, within 2 m.
		assertEquals(444, app.getTrack().getCurrentTrack().stats.getDistance(), 2);
	}

	/** A map info file sent with VIEW joins the maps and opens. */
	@Test
	public void aMapInfoFileSentByAViewIntentOpensItsMap() throws Exception {
		NavBrowser app = StartApp.start();
		File info = tmp.newFile("sent.info");
		Files.write(info.toPath(), ("name=sent\nminzoom=5\nmaxzoom=7\nurl=" + StartApp.server.getUrl() + "/t/@Z/@X/@Y.png\n")
				.getBytes(StandardCharsets.UTF_8));
		java.lang.reflect.Method newIntent = javax.microedition.midlet.MIDlet.class.getDeclaredMethod("onNewIntent", Intent.class);
		newIntent.setAccessible(true);
		newIntent.invoke(app, new Intent(Intent.ACTION_VIEW, Uri.fromFile(info)));
		MapMenuTest.waitFor(() -> {
			ShadowLooper.idleMainLooper();
			// The nickname comes from name=sent.
			return app.getMapView() != null && app.getMapView().getCurrentMap() != null
					&& "sent".equals(app.getMapView().getCurrentMap().getDisplayNickname(false));
		});
	}

	/**
	 * A .map file and a geo URI with a labelled point in its query, which the app's manifest takes with VIEW: the map
	 * moves into the maps folder, and the point becomes the target under its decoded label; a geo URI without a point
	 * is reported as a bad URL.
	 */
	@Test
	public void aMapFileAndANamedGeoUriSentByViewIntentsReachTheirHandlers() throws Exception {
		NavBrowser app = StartApp.start();
		File map = tmp.newFile("sent.map");
		java.lang.reflect.Method newIntent = javax.microedition.midlet.MIDlet.class.getDeclaredMethod("onNewIntent", Intent.class);
		newIntent.setAccessible(true);
		for (Intent intent : new Intent[] { new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(map), "application/octet-stream"),
				new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=47.2,11.25(Kamm+Hut)")) }) {
			// Both intents must resolve to NavBrowser through the manifest, or Android would not
			// deliver them.
			assertEquals(NavBrowser.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
			newIntent.invoke(app, intent);
		}
		// The map moves into a folder named after the file, without its extension.
		File moved = new File((app.resolveName("maps") + "sent/sent.map").replaceFirst("^file:/+", "/"));
		MapMenuTest.waitFor(() -> {
			ShadowLooper.idleMainLooper();
			// The two intents may finish in any order, so wait for both results.
			return moved.isFile() && app.getTrack().getCurrentRoute() != null;
		});
		// The + in the query decodes to a space.
		assertEquals("Kamm Hut", app.getTrack().getCurrentRoute().getShortName());
		assertEquals(47.2, app.getTrack().getCurrentRoute().getLastPoint().getLatitude(), 1e-4);
		assertEquals(11.25, app.getTrack().getCurrentRoute().getLastPoint().getLongitude(), 1e-4);
		// a geo URI without a point is a bad URL
		newIntent.invoke(app, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:nowhere")));
		// A failed URL shows a MessageDialog whose message starts with urlProcessingFailed.
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof MessageDialog
				&& ((String) MapMenuTest.field(DisplayController2.getScreen().getActiveScreen(), "message")).startsWith(StringTable.urlProcessingFailed));
	}

	/** A licence file sent with VIEW is put into the app folder and imported; one that the server did not sign licenses nothing. */
	@Test
	public void aLicenceFileSentByAViewIntentIsImportedAndAnUnsignedOneRefused() throws Exception {
		NavBrowser app = StartApp.start();
		File lic = tmp.newFile("sent.lic");
		Files.write(lic.toPath(), "00112233445566778899aabbccddeeff\n".getBytes(StandardCharsets.UTF_8));
		java.lang.reflect.Method newIntent = javax.microedition.midlet.MIDlet.class.getDeclaredMethod("onNewIntent", Intent.class);
		newIntent.setAccessible(true);
		newIntent.invoke(app, new Intent(Intent.ACTION_VIEW, Uri.fromFile(lic)));
		// The licence lands in the app folder as apemap.lic, whatever name it was sent under.
		File imported = new File((app.resolveName("app") + "apemap.lic").replaceFirst("^file:/+", "/"));
		MapMenuTest.waitFor(() -> {
			ShadowLooper.idleMainLooper();
			return imported.isFile();
		});
		// Gives the import time to finish before checking that the licence is still not ready.
		Thread.sleep(300);
		assertEquals(false, LicenseManager.getInstance().isReady());
	}
}
