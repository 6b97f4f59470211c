package geom;

public final class Point2d {
	public double x, y;

	public static class Projection {
		public double fraction;
	}

	/**
	 * Returns the squared distance from test to segment ab. If proj is given, it also stores where
	 * the closest point lies as a fraction from a (0) to b (1).
	 */
	public static double distanceToSegment( Point2d a, Point2d b, Point2d test,
			Projection proj ) {
		double ab_x = b.x - a.x; // AB vector
		double ab_y = b.y - a.y;

		// dot product of AT and AB
		double dot = ( test.x - a.x ) * ab_x + ( test.y - a.y ) * ab_y;
		if ( dot <= 0 ) { // Test point projects before the start of the segment
			if ( proj != null )
				proj.fraction = 0;
			return test.distanceSquaredTo( a );
		}

		double ab_ab = ( ab_x * ab_x ) + ( ab_y * ab_y ); // squared length of AB
		if ( ab_ab <= dot ) { // beyond end-of-segment
			if ( proj != null )
				proj.fraction = 1;

			return test.distanceSquaredTo( b ); // return squared distance to b
		}

		// fraction along the segment
		double r = dot / ab_ab;

		double px = a.x + ( ab_x * r );
		double py = a.y + ( ab_y * r );

		double dx2 = px - test.x;
		double dy2 = py - test.y;

		if ( proj != null )
			proj.fraction = r;

		return dx2 * dx2 + dy2 * dy2;
	}

	public Point2d() {
	}

	public Point2d( double x, double y ) {
		this.x = x;
		this.y = y;
	}

	public Point2d copy() {
		return new Point2d( x, y );
	}

	public double distanceSquaredTo( Point2d p ) {
		double dx = x - p.x;
		double dy = y - p.y;

		return dx * dx + dy * dy;
	}

	@Override
	public String toString() {
		return "Point2d(" + x + "," + y + ")";
	}
}
