/*
 * Wraps one Coordinate, plus public int fields tileX and tileY that this class never sets.
 */
package app.poi;

import app.geo.Coordinate;

public class Location2 extends Item {
	public int tileX, tileY;

	private Coordinate point;
	
	public Location2(Coordinate point2) {
		this.point = point2;
	}

	public Location2(final double lat, final double lon, final float alt) {
		point = new Coordinate(lat, lon, alt);
	}
	
	public Coordinate getPoint(){ return point; }

}
