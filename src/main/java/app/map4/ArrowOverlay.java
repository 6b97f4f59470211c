/*
 * Draws a direction arrow from the view centre toward a stored target, working directly in
 * longitude/latitude degrees. setTarget stores the target and the filled mode, and drawArrow
 * rebuilds the path from the current viewport, so it must be run again after either of them
 * changes.
 */
package app.map4;

import app.geo.Coordinate;
import org.oscim.core.GeoPoint;
import org.oscim.layers.PathLayer;
import org.oscim.map.Map;

public class ArrowOverlay extends PathLayer
{
  private Coordinate target;
  private boolean filled;
  public ArrowOverlay(Map host, int lineColor, float lineWidth)
  {
    super(host, lineColor, lineWidth);
  }
  
  public void drawArrow()
  {
    clearPath();
    float yMax=(float) mMap.getBoundingBox(0).getMaxLatitude();
    if (target!=null)
    {
      GeoPoint mapCenter=mMap.viewport().fromScreenPoint(mMap.getWidth()/2,mMap.getHeight()/2);
      // Left edge at middle height; its longitude offset from the centre is the view's half-width.
      GeoPoint topCenter=mMap.viewport().fromScreenPoint(0,mMap.getHeight()/2);
      GeoPoint lonLatPoint=new GeoPoint(target.getLatitude(), target.getLongitude());
      float x=(float) mapCenter.getLongitude(),y=(float) mapCenter.getLatitude();
      float tx=(float) lonLatPoint.getLongitude(),ty=(float) lonLatPoint.getLatitude();
      float ex=(float) topCenter.getLongitude();
      float length=(float)Math.sqrt((tx-x)*(tx-x)+(ty-y)*(ty-y));
      float edgeDistance=Math.abs(ex-x);
      // The head size follows the centre-to-edge distance of the view, so it stays positive and finite.
      float headScale=edgeDistance;
      float headRatio=0;
      float maxLength;
      float arrowLength;
      
      // Filled: the length is two thirds of the target distance, capped at 0.8 half-widths, and
      // the head is 0.2 half-widths; half-width 1.0 and distance 3.0 give length 0.8.
      if (filled)
      {
        headRatio=0.2f;
        maxLength=edgeDistance*0.8f;
        arrowLength=Math.min(maxLength, 0.667f*length);
      }
      else
      {
        maxLength=edgeDistance*1.0f;
        arrowLength=length;
      }
      // Outline mode has ratio 0 and draws for any non-zero distance; filled with half-width 1.0,
      // distance 0.2 gives length 0.133, under 0.16, so nothing is drawn.
      if (length > 0 && arrowLength > maxLength*headRatio)
      {
        float hx = (tx-x) / length;
        float hy = (ty-y) / length;
        
        float bx = x + hx * arrowLength;
        float by = y + arrowLength * hy;
        
        float headLength = headRatio * headScale;
        float offsetX = hx * headLength;
        float baseX = bx - offsetX;
        float baseY = by - hy * headLength;
        float offsetY = -hy * headLength;
        
        GeoPoint tip = new GeoPoint(by, bx);
        GeoPoint base = new GeoPoint(baseY, baseX);
        // Side points sit at base ± (-hy, hx)·headLength; with headLength 0 they collapse onto the
        // tip, which leaves only the shaft.
        GeoPoint head1 = new GeoPoint(baseY + offsetX, baseX + offsetY);
        GeoPoint head2 = new GeoPoint(baseY - offsetX, baseX - offsetY);
      // Shaft from centre to base, then a closed head triangle.
      addPoint(mapCenter);
      addPoint(base);
      addPoint(head1);
      addPoint(tip);
      addPoint(head2);
      addPoint(base);
      }
    }
  }

  public void setTarget(Coordinate target, boolean direct, boolean islocked2)
  {
    this.target=target;
    this.filled=islocked2;
  }
}
