package app.tour2;

import static org.junit.Assert.assertEquals;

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

	static WebView shownPage(Dialog before) throws Exception {
		MapMenuTest.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
		return (WebView) MapMenuTest.field(ShadowDialog.getLatestDialog(), "webView");
	}

	/** A tour page opens from its HTML and from its file; a missing file opens nothing. */
	@Test
	public void aTourPageOpensFromItsHtmlAndFromAFile() throws Exception {
		StartApp.start();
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
		Thread.sleep(500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(before, ShadowDialog.getLatestDialog());
	}
}
