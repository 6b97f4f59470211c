package geom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.util.ObjectList;

public class PolygonTest {

	@Test
	public void aPointIsInsideAConcaveAreaOnlyOffItsNotch() {
		// A "U" west of Greenwich and south of the equator: the notch runs from x -4 to -2 down to y -3.
		ObjectList<Point2d> u = new ObjectList<>();
		// Vertex pairs in order; the notch is the square between x -4 and -2 from y 0 down to -3.
		double[] xy = { -6, -6, 0, -6, 0, 0, -2, 0, -2, -3, -4, -3, -4, 0, -6, 0 };
		for (int i = 0; i < xy.length; i += 2) {
			u.add(new Point2d(xy[i], xy[i + 1]));
		}
		Polygon area = new Polygon(u);
		assertTrue(area.contains(new Point2d(-5, -1)));
		assertTrue(area.contains(new Point2d(-3, -5)));
		// (-3,-1) lies in the notch, (1,-1) east of the area and (-3,2) north of it.
		assertFalse(area.contains(new Point2d(-3, -1)));
		assertFalse(area.contains(new Point2d(1, -1)));
		assertFalse(area.contains(new Point2d(-3, 2)));
	}
}
