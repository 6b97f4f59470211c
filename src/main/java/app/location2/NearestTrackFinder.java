/*
 * Converts coordinates to pixels by choosing the reference triangle whose midpoint of first and
 * third points has the smallest summed latitude and longitude difference, then passing the
 * coordinate to it. Reverse conversion and project/unproject return null, and the names argument
 * is ignored.
 */
package app.location2;

import app.geo.Coordinate;

public class NearestTrackFinder extends Projection {
	public NearestTrackFinder(String[] names, ReferenceTriangle[] referenceTriangles) {
		super(referenceTriangles);
	}

	@Override
	public int[] toPixel(Coordinate pt) {
		return toPixelInto(pt, null);
	}

	@Override
	public int[] toPixelInto(Coordinate coord, int[] point) {
		if(references == null)
			return null;
		// A caller-given array is filled by the chosen triangle.
		if(point == null)
			point = new int[2];
		if(references.length == 1)
			return references[0].toPixel(coord, point);
		// stupid nearest neighbour algorithm
		double nearest = 100000;
		// A triangle replaces the current choice only when strictly closer, so ties keep the
		// earlier one. Example: for (10,20), midpoints (11,20) and (10,22) give 1 and 2, so the
		// first wins.
		int nearestIdx = -1;
		for(int i=0; i<references.length; i++){
			ReferenceTriangle r = references[i];
			double midLat = (r.points[0].coordinate.getLatitude() + r.points[2].coordinate.getLatitude())/2;
			double midLong = (r.points[0].coordinate.getLongitude() + r.points[2].coordinate.getLongitude())/2;
			double latDiff = coord.getLatitude() - midLat;
			double longDiff = coord.getLongitude() - midLong;
			double dist = Math.abs(latDiff) + Math.abs(longDiff);
			if(dist < nearest){
				nearest = dist;
				nearestIdx = i;
			}
		}
		// With no triangle under the starting bound, such as an empty array, the result is null.
		return nearestIdx >= 0 ? references[nearestIdx].toPixel(coord, point) : null;
	}

	@Override
	public Coordinate toCoordinate(int x, int y) {
		return null;
	}

	@Override
	protected double[] project(double lat, double longitude) {
		return null;
	}

	@Override
	protected double[] unproject(double x, double y) {
		return null;
	}

}
