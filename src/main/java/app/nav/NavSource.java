/*
 * Supplies a root NavNode and the NavSnapshot nearest to a Coordinate.
 */
package app.nav;

import app.geo.Coordinate;

public interface NavSource {
	public NavNode getRootNode();

	public NavSnapshot findNearest(Coordinate position);
}
