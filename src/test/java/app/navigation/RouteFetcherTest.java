package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.geo.Coordinate;
import app.nav.NavSource;
import app.poi.Poi;
import app.poi.PoiSet;
import app.serial.ObjectNode;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.track.TrackPoint;
import app.util.ObjectList;
import fendelor.apps.navBrowser.StartApp;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
public class RouteFetcherTest {

	/** A route north, then right (east): its turn waypoint tells "turn right" and the distance
	 * from a point on the way before the turn. */
	@Test
	public void routeTurnGivesInstructionAndDistanceBeforeTheTurn() {
		StartApp.start();
		// The cast picks the String-name constructor for a null name.
		Track route = new Track(QueryOptionsFactory.getInstance().createDefault(), (String) null);
		route.setFinished(false);
		ObjectList<Coordinate> points = new ObjectList<Coordinate>();
		// Point 0 to 1 goes 0.01 degrees north and point 1 to 2 goes 0.01 degrees east, a right
		// turn at point 1.
		double[][] ll = {{47.0, 11.0}, {47.01, 11.0}, {47.01, 11.01}};
		for (double[] p : ll) {
			Coordinate c = new Coordinate(p[0], p[1], 0f);
			route.appendPoint(new TrackPoint(c, null, null, 0L));
			// The instruction intervals index into this list, so it must match the route's points
			// one for one.
			points.add(c);
		}
		// the routing service's answer: go straight, turn right at point 1, arrive; a turn at the
		// last point gets no waypoint
		ObjectNode root = new ObjectNode("{\"paths\":[{\"instructions\":["
				+ "{\"text\":\"Continue\",\"sign\":0,\"interval\":[0,1]},"
				+ "{\"text\":\"Turn right\",\"sign\":2,\"interval\":[1,2]},"
				+ "{\"text\":\"Turn left\",\"sign\":-2,\"interval\":[2,2]},"
				+ "{\"text\":\"Arrive\",\"sign\":4,\"interval\":[2,2]}]}]}");
		RouteFetcher.addTurnPoints(root, route, points);

		PoiSet pois = new PoiSet();
		route.addItems(pois, null);
		NavSource turn = null;
		for (Poi poi : pois.getPois()) {
			if (poi.getRichInfo() != null) {
				// Only one point may carry turn info; a second one fails here.
				assertEquals(null, turn);
				turn = poi.getRichInfo();
				// The turn lies at point 1, latitude 47.01.
				assertEquals(47.01, poi.getLocation().getPoint().getLatitude(), 1e-9);
			}
		}
		assertNotNull(turn);
		assertEquals(StringTable.turnRightTitle, turn.getRootNode().getLabel());
		// 0.005 degrees of latitude south of the turn: about 556 m
		assertEquals(556, turn.findNearest(new Coordinate(47.005, 11.0, 0f)).getWeight(), 3);
	}
}
