package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.geo.Coordinate;
import k.a.f0.gpx.GpxWriter;

public class TrackTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String pt(double lat, double lon, int ele, String time) {
		return "<trkpt lat=\"" + lat + "\" lon=\"" + lon + "\"><ele>" + ele + "</ele><time>" + time + "</time></trkpt>";
	}

	/** A GPX track of four points is read, measured, written back and read to the same points. */
	@Test
	public void gpxTrackIsReadMeasuredWrittenAndReadAgain() throws Exception {
		File f = new File(tmp.getRoot(), "walk.gpx");
		String gpx = "<?xml version=\"1.0\"?><gpx><trk><name>walk</name><trkseg>"
				+ pt(47.0, 11.0, 500, "2024-05-01T10:00:00Z") + pt(47.001, 11.0, 500, "2024-05-01T10:01:00Z")
				+ pt(47.002, 11.0, 530, "2024-05-01T10:02:00Z") + pt(47.003, 11.0, 520, "2024-05-01T10:03:00Z")
				+ "</trkseg></trk></gpx>";
		Files.write(f.toPath(), gpx.getBytes(StandardCharsets.UTF_8));
		String url = "file://" + f.getAbsolutePath();

		Track track = Track.open(QueryOptionsFactory.getInstance().create(false, true), url);
		assertEquals(4, track.getPointCount());
		assertEquals(47.002, track.getPoint(2).getLatitude(), 1e-9);
		assertEquals(530, track.getPoint(2).getAltitude(), 1e-3);
		// 111.2 m a step, the climbs added as 3D distance: 111.2 + 115.2 + 111.6
		assertEquals(338, track.stats.getDistance(), 1.0);
		assertEquals(30, track.stats.getAscent(), 1e-3);

		new GpxWriter().save(track);
		Track again = Track.open(QueryOptionsFactory.getInstance().create(false, true), url);
		assertEquals(4, again.getPointCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(track.getPoint(i).getLatitude(), again.getPoint(i).getLatitude(), 1e-9);
			assertEquals(track.getPoint(i).getAltitude(), again.getPoint(i).getAltitude(), 1e-3);
			assertEquals(track.getPoint(i).getTimeMillis(), again.getPoint(i).getTimeMillis());
		}
	}

	private static Track record(double... lats) {
		Track track = new Track(QueryOptionsFactory.getInstance().createDefault(), (String) null);
		for (int i = 0; i < lats.length; i++) {
			TrackPoint fix = new TrackPoint(new Coordinate(lats[i], 11.0, 600f), null, null);
			fix.setTimeMillis(1714557600000L + i * 30000L);
			track.appendFix(fix);
		}
		return track;
	}

	/** Live fixes recorded 30 s apart are kept in order and add up their distance. */
	@Test
	public void recordedFixesMakeATrackWithItsDistance() {
		Track track = record(47.0, 47.001, 47.002);
		assertEquals(3, track.getPointCount());
		assertEquals(47.002, track.getPoint(2).getLatitude(), 1e-9);
		assertEquals(222.4, track.stats.getDistance(), 1.0);
	}

	/** A position beside a recorded track snaps onto the track's nearest segment. */
	@Test
	public void positionSnapsToTheNearestPointOfTheTrack() {
		Track track = record(47.0, 47.001, 47.002, 47.003);
		Coordinate snapped = track.snapTo(new Coordinate(47.0015, 11.0005, 0f));
		assertEquals(47.0015, snapped.getLatitude(), 1e-5);
		assertEquals(11.0, snapped.getLongitude(), 1e-5);
	}

	/** Switching a loaded track to its mirror, back, and to the mirror again keeps the track's own file. */
	@Test
	public void switchingToTheMirrorAgainKeepsTheTrackFile() throws Exception {
		File f = new File(tmp.getRoot(), "walk.gpx");
		String gpx = "<?xml version=\"1.0\"?><gpx><trk><name>walk</name><trkseg>"
				+ pt(47.0, 11.0, 500, "2024-05-01T10:00:00Z") + pt(47.001, 11.0, 510, "2024-05-01T10:01:00Z")
				+ "</trkseg></trk></gpx>";
		Files.write(f.toPath(), gpx.getBytes(StandardCharsets.UTF_8));
		Track track = Track.open(QueryOptionsFactory.getInstance().create(false, true), "file://" + f.getAbsolutePath());
		track.relocate();
		track.relocate();
		track.relocate();
		assertTrue(f.exists());
	}

	/** The GPX text written to a file of the given name and opened as a track. */
	private Track openGpx(String name, String gpx) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), gpx.getBytes(StandardCharsets.UTF_8));
		return Track.open(QueryOptionsFactory.getInstance().create(false, true), "file://" + f.getAbsolutePath());
	}

	/**
	 * A track point's heart rate is read after another value in its extensions, and a route point
	 * keeps its own position and elevation beside the sub-point in its extensions.
	 */
	@Test
	public void gpxExtensionsKeepTheHeartRateAndTheRoutePointsOwnPosition() throws Exception {
		Track run = openGpx("run.gpx", "<?xml version=\"1.0\"?><gpx><trk><name>run</name><trkseg><trkpt lat=\"47.0\" lon=\"11.0\"><ele>500</ele>"
				+ "<extensions><gpxtpx:TrackPointExtension><gpxtpx:atemp>20</gpxtpx:atemp><gpxtpx:hr>120</gpxtpx:hr>"
				+ "</gpxtpx:TrackPointExtension></extensions></trkpt></trkseg></trk></gpx>");
		assertEquals(120, run.getPoint(0).cadence);
		Track route = openGpx("route.gpx", "<?xml version=\"1.0\"?><gpx><rte><name>route</name><rtept lat=\"47.0\" lon=\"11.0\"><ele>500</ele>"
				+ "<extensions><gpxx:RoutePointExtension><gpxx:rpt lat=\"47.001\" lon=\"11.001\"/></gpxx:RoutePointExtension>"
				+ "</extensions></rtept></rte></gpx>");
		// the sub-point, then the route point itself
		assertEquals(2, route.getPointCount());
		assertEquals(47.0, route.getPoint(1).getLatitude(), 1e-9);
		assertEquals(11.0, route.getPoint(1).getLongitude(), 1e-9);
		assertEquals(500, route.getPoint(1).getAltitude(), 1e-3);
	}

	/** A position at Greenwich, in no cell of a track west of it, snaps to the track's nearest point. */
	@Test
	public void aPositionAtGreenwichSnapsToTheNearestPointOfATrackWestOfIt() throws Exception {
		String gpx = "<?xml version=\"1.0\"?><gpx><trk><name>thames</name><trkseg>"
				+ pt(51.475, -0.025, 10, "2024-05-01T10:00:00Z") + pt(51.475, -0.1, 10, "2024-05-01T10:15:00Z")
				+ pt(51.475, -0.2, 10, "2024-05-01T10:30:00Z") + "</trkseg></trk></gpx>";
		Track track = openGpx("thames.gpx", gpx);
		Coordinate snapped = track.snapTo(new Coordinate(51.4769, -0.0005, 0f));
		assertEquals(51.475, snapped.getLatitude(), 1e-5);
		assertEquals(-0.025, snapped.getLongitude(), 1e-5);
	}
}
