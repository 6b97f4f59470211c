/*
 * Tests whether a point lies inside a polygon of at least three vertices. The constructor copies
 * the list into an array and builds a bounding-box index, which contains checks before running the
 * even-odd ray casting loop.
 */
package geom;

import app.util.ObjectList;

public class Polygon {
	private final app.geo.BoundingBox index = app.geo.BoundingBox
			.createEmpty();
	private final Point2d[] vertices;

	public Polygon( ObjectList<Point2d> vertices ) {
		Point2d a[] = new Point2d[ vertices.size() ];
		vertices.toArray( a );
		
		this.vertices = a;
		validate();
		
		for( Point2d p : vertices ) {
			index.expand( p.x, p.y );
		}
	}
	
	private void validate() {
		if ( this.vertices.length < 3 ) {
			throw new RuntimeException( "Polygon must have at least 3 points" );
		}
	}
	
	public boolean contains( Point2d point ) {
		if ( !index.contains( point.x, point.y ) ) {
			return false;
		}

		// Ray casting: toggle on every edge crossed by a horizontal ray from the point
		//
		int j = vertices.length - 1;
		boolean isIn = false;
		for ( int i = 0; i < vertices.length; i++ ) {
			// An edge counts when it straddles the point's y and crosses to the right of the
			// point; the straddle check also keeps the divisor from being zero.
			if ( ( ( vertices[ i ].y > point.y ) != ( vertices[ j ].y > point.y ) )
					&& ( point.x < ( vertices[ j ].x - vertices[ i ].x )
							* ( point.y - vertices[ i ].y )
							/ ( vertices[ j ].y - vertices[ i ].y )
							+ vertices[ i ].x ) )
				isIn = !isIn;
			j = i;
		}

		return isIn;
	}
	
	public Point2d[] getVertices() {
		return this.vertices;
	}
}
