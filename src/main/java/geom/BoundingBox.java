/*
 * Grows a min/max rectangle from included points and lazily derives its enclosing circle, centered
 * at the midpoint with radius half the diagonal. Any bound change sets radius to -1 to mark the
 * circle stale, and each circle reader recomputes it first. scaled reuses one child box, so each
 * call overwrites the previous result.
 */
package geom;

/** A circle-tolerant bounding-box (rectangle) */
public final class BoundingBox {
	private double minX, maxX, minY, maxY;
	private double radius;
	private Point2d center;
	private BoundingBox child;

	public BoundingBox() {
		reset();
	}

	private void recomputeCircle() {
		// A box spanning 0..6 by 0..8 gives center (3,4) and radius 5.
		if ( radius <= -1 ) {
			double cx = ( maxX + minX ) / 2;
			double cy = ( maxY + minY ) / 2;
			center = new Point2d( cx, cy );
			double dx = ( maxX - minX );
			double dy = ( maxY - minY );
			radius = Math.sqrt( dx * dx + dy * dy ) / 2;
		}
	}

	public BoundingBox include( double x, double y ) {
		if ( x < minX ) {
			minX = x;
			radius = -1;
		}
		if ( x > maxX ) {
			maxX = x;
			radius = -1;
		}
		if ( y < minY ) {
			minY = y;
			radius = -1;
		}
		if ( y > maxY ) {
			maxY = y;
			radius = -1;
		}
		return this;
	}

	public BoundingBox includeRect( double minX, double minY, double maxX, double maxY ) {
		include( minX, minY );
		include( maxX, maxY );
		return this;
	}

	public Point2d getCenter() {
		recomputeCircle();
		return center;
	}

	public double getRadius() {
		recomputeCircle();
		return radius;
	}

	public BoundingBox scaled( float by, float dx, float dy ) {
		recomputeCircle();

		if ( child == null )
			child = new BoundingBox();

		// The offset is added before scaling: center (3,4), by 2, dx 1, dy 0 gives (8,8).
		child.center = new Point2d( ( center.x * by ) + ( dx * by ), ( center.y * by ) + ( dy * by ) );
		child.radius = ( radius * by );
		return child;
	}

	/**
	 * <p>
	 * It's important to note this operates on circularized bounds of the two
	 * boxes.
	 */
	public boolean overlaps( BoundingBox that ) {
		that.recomputeCircle();
		recomputeCircle();

		double distance = this.center.distanceSquaredTo( that.center );
		double sum = ( this.radius + that.radius );

		// Comparing squares avoids a square root; circles that only touch do not count as
		// overlapping.
		return ( distance < ( sum * sum ) );
	}

	public BoundingBox reset() {
		// Inverted extremes let the first include set all four bounds.
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
		radius = -1;
		return this;
	}

	@Override
	public String toString() {
		return "box(" + minX + "," + minY + " / " + maxX + ", " + maxY + ")";
	}
}
