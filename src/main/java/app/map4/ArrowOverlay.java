package app.map4;

import app.geo.Coordinate;

public class ArrowOverlay extends i.a.e.d_2
{
  private Coordinate target;
  private boolean filled;
  public ArrowOverlay(i.a.f.c_2 host, int zoom, float sphereReduction)
  {
    super(host, zoom, sphereReduction);
  }
  
  /**
   * Rebuilds the point list as a line from the view centre toward the target with an arrow head,
   * all in longitude/latitude degrees.
   */
  public void drawArrow()
  {
    clearPoints();
    float yMax=(float) mapView.getExtent().maxY;
    if (target!=null)
    {
      i.a.c.b mapCenter=mapView.getProjection().fromPixels(mapView.getWidth()/2,mapView.getHeight()/2);
      i.a.c.b topCenter=mapView.getProjection().fromPixels(0,mapView.getHeight()/2);
      i.a.c.b lonLatPoint=new i.a.c.b(target.getLatitude(), target.getLongitude());
      float x=(float) mapCenter.getLongitude(),y=(float) mapCenter.getLatitude();
      float tx=(float) lonLatPoint.getLongitude(),ty=(float) lonLatPoint.getLatitude();
      float ex=(float) topCenter.getLongitude();
      float length=(float)Math.sqrt((tx-x)*(tx-x)+(ty-y)*(ty-y));
      float edgeDistance=Math.abs(ex-x);
      // The head size shrinks as the extent's maxY grows, e.g. maxY 50 gives a scale of 2.
      float headScale=100/yMax;
      float headRatio=0;
      float maxLength;
      float arrowLength;
      
      if (filled)
      {
        headRatio=0.2f;
        maxLength=edgeDistance*0.8f;
        // Filled arrows stop at two thirds of the target distance and at 80% of the centre-to-edge
        // distance; outline arrows reach the target and have no head.
        arrowLength=Math.min(maxLength, 0.667f*length);
      }
      else
      {
        maxLength=edgeDistance*1.0f;
        arrowLength=length;
      }
      // Skips drawing when the target is at the centre or the arrow would be shorter than its head
      // limit, which also avoids dividing by zero.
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
        
        i.a.c.b tip = new i.a.c.b(by, bx);
        i.a.c.b base = new i.a.c.b(baseY, baseX);
        // The head corners lie perpendicular to the direction, offset by the head length on either
        // side of the base.
        i.a.c.b head1 = new i.a.c.b(baseY + offsetX, baseX + offsetY);
        i.a.c.b head2 = new i.a.c.b(baseY - offsetX, baseX - offsetY);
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
