package app.navigation.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.geo.Coordinate;
import app.nav.NavNode;
import app.nav.NavSnapshot;
import app.nav.NavSource;
import app.poi.Poi;

public class SpeedTrackerTest {

	/** A turn command stored on a POI is found again with its instruction, and gives the
	 * distance from the position to the turn. */
	@Test
	public void turnCommandOnAPoiGivesItsInstructionAndDistance() {
		NavNode left = new NavNode("#test-left", "Turn left", "left", "arrow.svg", null, null);
		Poi junction = new Poi("Junction", 4, new Coordinate(47.01, 11.0, 0f));
		// A POI has no command until one is constructed for it. Constructing one attaches it,
		// which is why the new object is not kept.
		assertNull(PoiNavCommand.fromPoi(junction));
		new PoiNavCommand(left, junction);

		NavSource command = PoiNavCommand.fromPoi(junction);
		assertSame(left, command.getRootNode());
		// 0.01 degrees of latitude is about 1112 m at 111.2 km a degree, checked to within 2 m.
		assertEquals(1112, command.findNearest(new Coordinate(47.0, 11.0, 0f)).getWeight(), 2);
	}

	/** Three steps towards the target of more than 10 m each report speeding; moving away lowers
	 * the count again. */
	@Test
	public void approachingThreeTimesReportsSpeeding() {
		SpeedTracker tracker = new SpeedTracker(null);
		Poi target = new Poi("Bend", 4, new Coordinate(47.01, 11.0, 0f));
		NavSnapshot s = null;
		for (int i = 0; i < 4; i++) {
			// 0.0009 degrees north is about 100 m every 10 s
			s = tracker.check(i * 10000L, new Coordinate(47.0 + 0.0009 * i, 11.0, 0f), target);
			// Only the fourth check, after three approaching steps, reports speeding.
			assertEquals(i == 3, s.isEnabled());
		}
		assertTrue(s.isReversed());
		// Going back to the start is a step away from the target.
		s = tracker.check(40000L, new Coordinate(47.0, 11.0, 0f), target);
		assertFalse(s.isEnabled());
	}
}
