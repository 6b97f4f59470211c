package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.geo.Coordinate;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.track.TrackPoint;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class TrackControllerTest {

	/** A second point drawn without routing is appended to the track, and undo takes it away again. */
	@Test
	public void undoRemovesThePointJustAppended() {
		StartApp.start();
		Track track = new Track(QueryOptionsFactory.getInstance().createDefault(), (String) null);
		track.setFinished(false);
		track.appendPoint(new TrackPoint(new Coordinate(47.0, 11.0, 0f), null, null, 0L));
		TrackController editor = new TrackController(track) {
			@Override
			public void onTrackEdited(TrackPoint point, boolean removed) {
			}
		};
		editor.setRoutingOn(false);
		editor.appendPoint(new Coordinate(52.0, 16.0, 0f));
		assertEquals(2, track.getPointCount());

		assertTrue(editor.resumeAutoTrack());
		assertEquals(1, track.getPointCount());
		assertEquals(47.0, track.getPoint(0).getLatitude(), 1e-9);
	}
}
