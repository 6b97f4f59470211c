package app.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.navigation.TrackDirectory;
import app.ui.PlatformHost;
import app.ui.WidgetHost;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class PagerDiagramViewTest {

	/**
	 * Depth-first search of the view tree; returns the first instance of page, or null.
	 */
	private static View find(View view, Class<?> page) {
		if (page.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), page);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String pt(double lat, int ele, int minute) {
		// minute must stay a single digit, 0 to 9, since it follows a fixed "10:0".
		return "<trkpt lat=\"" + lat + "\" lon=\"11.0\"><ele>" + ele + "</ele><time>2024-05-01T10:0" + minute + ":00Z</time></trkpt>";
	}

	/** A track opened by name shows its elevation diagram page, beside its statistics page. */
	@Test
	public void anOpenedTrackShowsItsDiagramPage() throws Exception {
		NavBrowser app = StartApp.start();
		// the tracks folder, where a recording writes its track too
		File dir = new File(TrackDirectory.getTracksPath().replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		Files.write(new File(dir, "walk.gpx").toPath(), ("<?xml version=\"1.0\"?><gpx><trk><name>walk</name><trkseg>"
				+ pt(47.0, 500, 0) + pt(47.001, 500, 1) + pt(47.002, 530, 2) + pt(47.003, 520, 3)
				+ "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		app.openTrack("walk.gpx", null, false);
		ShadowLooper.idleMainLooper();
		assertEquals(4, app.getTrack().getCurrentTrack().getPointCount());
		// among the pages of the map screen's widget host
		java.lang.reflect.Field pages = WidgetHost.class.getDeclaredField("iconRow");
		pages.setAccessible(true);
		assertNotNull(find((View) pages.get(PlatformHost.getInstance(null).currentView), PagerDiagramView.class));
		assertNotNull(find((View) pages.get(PlatformHost.getInstance(null).currentView), app.pager.CurrentTrackPager.class));
	}
}
