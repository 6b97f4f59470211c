package app.track;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.util.ObjectList;

public class TrackStatisticsTest {

	/** A profile that climbs 10 m twice and ends before maxDistance gives its whole 20 m ascent. */
	@Test
	public void ascentUpToBeyondTheProfileEndIsTheWholeAscent() {
		ObjectList<ProfilePoint> profile = new ObjectList<ProfilePoint>();
		profile.add(new ProfilePoint(0, 100));
		profile.add(new ProfilePoint(100, 110));
		profile.add(new ProfilePoint(200, 120));
		assertEquals(20, TrackStatistics.ascentUpTo(profile, 1000));
	}
}
