package app.metrics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.activity.ActivityProfile;
import app.geo.Coordinate;
import app.track.TrackSink;

public class CyclingCalculatorTest {

	@Test
	public void roadCyclingEnergyFollowsTheLightFormula() {
		ActivityProfile profile = new ActivityProfile();
		profile.weight = 70;
		TrackSink sink = MetricFactory.create(profile.keyFor(app.profile.ActivityType.ROAD_CYCLING));
		// every 10 s: 0.0018 degrees north (200 m after truncation) and 1 m up
		for (int k = 0; k < 25; k++) {
			// Samples are 10 s apart, starting at 1000000 ms.
			sink.addSample(1000000L + k * 10000L, new Coordinate(47 + 0.0018 * k, 11, 100 + k));
			// No energy is counted for the first ten samples, so the index is still -1 at the
			// tenth.
			if (k == 9) assertEquals(-1, sink.getIndex());
		}
		// speed 1800 m / 90 s = 20 m/s, climb 200 m * slope 1/200 = 1 m, 1/6 minute per sample:
		// (70*9.81*1/(1/6) + 20*(0.006*70*9.81) + 0.1897875*20^3) * (1/6) / 4186.8 / 0.23 = 0.99016
		// for each of the 15 samples after the 10th, added to -1: 13.85
		assertEquals(13, sink.getIndex());
	}
}
