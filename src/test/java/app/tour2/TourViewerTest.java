package app.tour2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.webkit.WebView;

import app.map4.MapMenuTest;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class TourViewerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Waits until the latest dialog is a new one and not null, then reads that dialog's private
	 * "webView" field.
	 */
	static WebView shownPage(Dialog before) throws Exception {
		MapMenuTest.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
		return (WebView) MapMenuTest.field(ShadowDialog.getLatestDialog(), "webView");
	}

	/** A tour page opens from its HTML and from its file; a missing file opens nothing. */
	@Test
	public void aTourPageOpensFromItsHtmlAndFromAFile() throws Exception {
		StartApp.start();
		// Taken before each open so that shownPage waits for the dialog this open makes, not the
		// one already on screen.
		Dialog before = ShadowDialog.getLatestDialog();
		TourViewer.openPage("<html><body>Summit</body></html>", 0, "Tour", false);
		WebView page = shownPage(before);
		assertEquals("<html><body>Summit</body></html>", Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data);

		File file = tmp.newFile("tour.html");
		Files.write(file.toPath(), "<html><body>Ridge</body></html>".getBytes("UTF-8"));
		before = ShadowDialog.getLatestDialog();
		TourViewer.openPage("file://" + file.getAbsolutePath(), 0, "Tour", false);
		page = shownPage(before);
		// the file itself, not its address as text
		assertEquals("file://" + file.getAbsolutePath(), Shadows.shadowOf(page).getLastLoadedUrl());
		assertEquals(null, Shadows.shadowOf(page).getLastLoadDataWithBaseURL());

		// a missing file opens nothing
		before = ShadowDialog.getLatestDialog();
		TourViewer.openPage("file://" + file.getAbsolutePath() + ".gone", 0, "Tour", false);
		// A missing file brings no dialog to wait for, so a fixed pause and an idled main looper
		// give a late dialog time to appear before checking that none did.
		Thread.sleep(500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	/** A tour package (.pk) opens as its tour page: the tour page template filled from its tour.txt. */
	@Test
	public void aTourPackageOpensAsItsTourPage() throws Exception {
		StartApp.start();
		File pk = tmp.newFile("Hut_1_1_20_500_3000_45_4712300111500_39.pk");
		// The assertions check only that the name, length, height and description text reach the
		// page.
		writePk1(pk, ".pk/docs/main", "tour.txt", "<b>BESCHREIBUNG Hut Tour</b><img src=on.png><img src=on.png>Schwierigkeit"
				+ "<img src=on.png>Erlebnis L\u00e4nge: 12 km Gehzeit: 240 Min H\u00f6hen|meter: 800 HM"
				+ " verlauf:\"<img src=\"Up the valley to the hut.<img src=#profil align=center>\n");
		Dialog before = ShadowDialog.getLatestDialog();
		TourViewer.openPage("file://" + pk.getAbsolutePath(), 0, "Tour", false);
		String html = Shadows.shadowOf(shownPage(before)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Hut Tour"));
		assertTrue(html, html.contains("12 km"));
		assertTrue(html, html.contains("800 HM"));
		assertTrue(html, html.contains("Up the valley to the hut."));
	}

	/** A PK1 package of one folder holding one text (in ISO-8859-1, as tour pages are read). */
	public static void writePk1(File pk, String folder, String name, String text) throws Exception {
		// In ISO-8859-1 the umlauts take one byte each, and data.length counts the bytes that are
		// written.
		byte[] data = text.getBytes("ISO-8859-1");
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		// Each field is a 4-byte big-endian int from DataOutputStream. The folder and the file go
		// in only as String.hashCode(), so a reader finds them by the same hash.
		out.writeInt(1);
		out.writeInt(folder.hashCode());
		out.writeInt(12);
		out.writeInt(1);
		out.writeInt(name.hashCode());
		out.writeInt(4 + 12);
		out.writeInt(data.length);
		out.write(data);
		Files.write(pk.toPath(), bytes.toByteArray());
	}
}
