/*
 * Pairs a coordinate with an optional planar offset; toString prints the coordinate, adding " /
 * x,y" only when offset is set, and a null coordinate prints as null.
 */
package app.geo;

import geom.Point2d;

public class Placemark {
    
    public Coordinate coordinate;
    
    public Point2d offset;
    
    public Placemark(Coordinate coord) {
        coordinate=coord;
    }
    
    public String toString() {
        StringBuffer sb=new StringBuffer();
        sb.append(coordinate);
        if (offset!=null) {
            sb.append(" / ");
            sb.append(offset.x);
            sb.append(",");
            sb.append(offset.y);
        }
        return sb.toString();
    }
    
}
