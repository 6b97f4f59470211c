package app.track;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
}
