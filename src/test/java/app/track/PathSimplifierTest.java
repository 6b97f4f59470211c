package app.track;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.util.ObjectList;

public class PathSimplifierTest {

	/** Douglas-Peucker on a profile: end points stay, the summit stays, a 0.35 m wobble on the climb goes. */
	@Test
	public void simplifyKeepsEndsAndPeakAndDropsPointsWithinTolerance() {
		ObjectList<ProfilePoint> points = new ObjectList<ProfilePoint>();
		points.add(new ProfilePoint(0, 0));
		points.add(new ProfilePoint(10, 10.5f));
		points.add(new ProfilePoint(20, 20));
		points.add(new ProfilePoint(30, 0));
		// With tolerance 2, the summit lies 20 off the chord from (0,0) to (30,0), so it stays.
		// Then (10, 10.5) lies |10.5 - 10| / √2 ≈ 0.35 off the chord from (0,0) to (20,20), so it
		// goes.
		ObjectList<ProfilePoint> kept = PathSimplifier.simplify(2, points);
		assertEquals(3, kept.size());
		assertEquals(new ProfilePoint(0, 0), kept.elementAt(0));
		assertEquals(new ProfilePoint(20, 20), kept.elementAt(1));
		assertEquals(new ProfilePoint(30, 0), kept.elementAt(2));
	}
}
