package app.metrics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.activity.ActivityProfile;
import app.geo.Coordinate;
import app.track.TrackSink;

public class GradeCalculatorTest {

	/** A hike uses the grade formula: energy per step from the grade band and the step length. */
	@Test
	public void hikingEnergyFollowsTheGradeFormula() {
		ActivityProfile profile = new ActivityProfile();
		profile.weight = 70;
		TrackSink sink = MetricFactory.create(profile.keyFor(app.profile.ActivityType.HIKING));
		// every 10 s: 0.0018 degrees north (200 m after truncation) and 10 m up, a 5 % grade
		for (int k = 0; k < 25; k++) {
			// The same timing as the cycling test, but climbing 10 m per sample.
			sink.addSample(1000000L + k * 10000L, new Coordinate(47 + 0.0018 * k, 11, 100 + 10 * k));
			// The index stays -1 through the tenth sample.
			if (k == 9) assertEquals(-1, sink.getIndex());
		}
		// band 0..10 %: ((0.05*5 + 0.95)*70 + 0.84) * 1 * 200 / 1000 = 16.968 for each of the
		// 15 samples after the 10th, added to -1: 253.52
		assertEquals(253, sink.getIndex());
	}
}
