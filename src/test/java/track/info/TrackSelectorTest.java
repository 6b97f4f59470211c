package track.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.index.NamedValue;
import app.index.date.DateFormat;
import app.util.TaskExecutor;

public class TrackSelectorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void gpx(String name, String day) throws Exception {
		String pts = "";
		for (int i = 0; i < 3; i++) {
			pts += "<trkpt lat=\"" + (47 + 0.001 * i) + "\" lon=\"11.0\"><ele>500</ele><time>" + day + "T10:" + (10 + 5 * i)
					+ ":00Z</time></trkpt>";
		}
		String text = "<?xml version=\"1.0\"?><gpx><trk><trkseg>" + pts + "</trkseg></trk></gpx>";
		Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The diary statistics group the tracks of a folder by month, each group with its track
	 * count and the sums of its tracks' durations and lengths. */
	@Test
	public void tracksAreGroupedByMonth() throws Exception {
		gpx("a.gpx", "2024-03-03");
		gpx("b.gpx", "2024-03-20");
		gpx("c.gpx", "2024-05-05");
		TaskExecutor.reset(); // as the start of the app does
		TrackSelector selector = new TrackSelector("file://" + tmp.getRoot().getAbsolutePath() + "/");
		selector.setSortOrder(DateFormat.YEAR_MONTH);

		final List<String> groups = new ArrayList<>();
		final List<Float> durations = new ArrayList<>();
		final List<Float> lengths = new ArrayList<>();
		final CountDownLatch done = new CountDownLatch(1);
		selector.load(new TrackListener() {
			public void refresh() { done.countDown(); }
			public void addTrack(TrackInfo track) { durations.add(track.getDuration()); }
			public void finish() { }
			public void selectRegion(NamedValue region) { }
			public void showRegion(NamedValue region, NamedValue predecessor, TrackInfo total) {
				groups.add(region.value() + ":" + total.getCategory() + ":" + total.getDuration());
				lengths.add(total.getLength());
			}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertEquals(3, durations.size());
		assertEquals(600f, durations.get(0), 0);
		// newest month first, labelled with the month's name
		String[] months = new DateFormatSymbols().getMonths();
		assertEquals("[" + months[4] + ":1:600.0, " + months[2] + ":2:1200.0]", groups.toString());
		assertEquals("2024", selector.getRegion().name());
		// each track runs 0.002 degrees north, about 222 m
		assertEquals(222f, lengths.get(0), 2);
		assertEquals(444f, lengths.get(1), 4);
	}
}
