/*
 * Holds five plane points, four corners and a center, set once in the constructor and only read
 * through getters.
 */
package app.platform2;

import geom.Point2d;

public class Bounds {

	private Point2d bottomLeft;
	private Point2d center;
	private Point2d topRight;
	private Point2d bottomRight;
	private Point2d topLeft;

	/**
	 * All five points are at (0,0), giving a zero-size box.
	 */
	public static Bounds emptyBounds () {
		return new Bounds(
				new Point2d(0.0, 0.0), new Point2d(0.0, 0.0), new Point2d(0.0, 0.0), new Point2d(0.0, 0.0), new Point2d(0.0, 0.0), new Point2d(0.0, 0.0));
	}

	/**
	 * @param hintCenter not used
	 */
	public Bounds (
			Point2d topLeft,
			Point2d topRight,			
			Point2d bottomRight,
			Point2d bottomLeft,
			Point2d center,
			Point2d hintCenter) {
		super();
		this.topLeft = topLeft;
		this.topRight = topRight;
		this.bottomRight = bottomRight;
		this.bottomLeft = bottomLeft;
		this.center = center;
	}

	public Point2d getBottomLeft () {
		return bottomLeft;
	}

	public Point2d getCenter () {
		return center;
	}

	public Point2d getTopRight () {
		return topRight;
	}

	public Point2d getBottomRight () {
		return bottomRight;
	}

	public Point2d getTopLeft () {
		return topLeft;
	}

}
