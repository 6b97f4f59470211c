/*
 * Draws a ground-distance scale bar centred near the bottom of the view, with zoom icons at its
 * ends in 3D mode. pointerPressed receives the view width and height and lays out size, font and x
 * position. updateMap measures the ground covered by barWidth pixels, rounds it down to a leading
 * digit times a power of ten, and sets the label and tick width. handleKey paints through a
 * CachedPainter that calls drawBar, and nothing is drawn before updateMap has a map.
 */
package app.map4;

import app.draw.CanvasTransforms;
import app.geo.Coordinate;
import app.scene.GameScreen;
import app.ui.BitmapImage;
import app.ui.TextPaint;
import app.ui.CanvasGraphics;
import app.ui2.CachedPainter;
import app.ui2.DisplayController2;
import app.ui2.InputTarget;
import app.core.IconLoader;
import app.location2.LocationSource;
import app.util.BackgroundStyle;
import app.util.BufferedCanvas;
import geom.Point2d;
import javax.microedition.midlet.MIDlet;

public class ScaleBar implements InputTarget
{
  private int			viewHeight;
  private int			viewWidth;
  protected int			barY;
  protected int			barX;
  protected int			barWidth;
  protected int			barHeight;
  private boolean		enabled;
  private Point2d		margin;
  private BitmapImage	 	barImage;
  private Coordinate		referencePoint;
  private LocationSource		map;
  private Object			lastMap;
  private int			 	textWidth;
  private int			 	distance;
  private String		unit;
  private String		text;
  private TextPaint			font=DisplayController2.boldFontA;
  private float		 	factor=1.0f;
  private boolean		invalid=true;
  private int 			shortSide;
  CachedPainter handle=new CachedPainter(false)
  {
    @Override
    protected void renderBuffer(int x, int y, boolean refresh, CanvasGraphics g)
    {
      drawBar(x, y, g);
    }
  };
  private BitmapImage zoomIn;
  private BitmapImage zoomOut;

  public ScaleBar(GameScreen canvas)
  {
    if (DisplayController2.use3D)
    {
      zoomIn=IconLoader.loadIconFor(IconLoader.defaults.icon, BackgroundStyle.WHITE, "lupe1.svg");
      zoomOut=IconLoader.loadIconFor(IconLoader.defaults.icon, BackgroundStyle.WHITE, "lupe2.svg");
    }
    // Initial layout; the map is still null here, so the updateMap call inside returns early.
    pointerPressed(canvas.getWidth(), canvas.getHeight());
  }

  /**
   * Largest power of ten not above the integer part: 3456.7 gives 1000, and anything below 10
   * gives 1.
   */
  private int magnitude(double m)
  {
    int mi = (int) m;
    int x = 1;
    while ((mi /= 10) >= 1)
    {
      x *= 10;
    }
    return x;
  }

  private boolean drawBar(int x, int y, CanvasGraphics g)
  {
    if (map == null)
    {
      return true;
    }
    g.setColor(DisplayController2.checkValue);
    g.setFont(font);
    int height=barHeight;
    if (height % 2 == 0)
    {
      height++;
    }
    int width=barWidth;
    int radius=height / 2;
    if (DisplayController2.directDraw)
    {
      CanvasTransforms.setColor(g, -1059004192);
      g.fillRect(x + radius, y + 1, width - height, height - 3);
    }
    else if (barImage == null || invalid)
    {
      invalid = false;
      BufferedCanvas bufG=new BufferedCanvas(width, height);
      bufG.reset();
      bufG.setBackground(-1059004192);
      bufG.fillRectTracked(0, 0, width - height, height);
      barImage = bufG.toImage();
    }
    if (barImage != null)
    {
      g.drawImageAligned(barImage, x + radius, y, 20);
    }
    if (DisplayController2.use3D)
    {
      CanvasTransforms.setColor(g, 0);
      g.drawImageAligned(zoomIn, x + 0, y, 20);
      g.drawImageAligned(zoomOut, x + width - height, y, 20);
    }
    // Tick row: textWidth wide, centred under the bar, in four alternating segments; textWidth 90
    // gives segments of 22 and an 88-wide outline.
    int rx=x + (barWidth - textWidth) / 2;
    int baseLine2=y + height;
    int tickWidth=textWidth / 4;
    int tickHeight=MIDlet.scaleInt(6);
    if (tickWidth > 0)
    {
      g.setColor(DisplayController2.checkValue);
      g.fillRect(rx, baseLine2, tickWidth, tickHeight);
      g.setColor(0xffffff);
      g.fillRect(rx + tickWidth, baseLine2, tickWidth, tickHeight);
      g.setColor(DisplayController2.checkValue);
      g.fillRect(rx + tickWidth * 2, baseLine2, tickWidth, tickHeight);
      g.setColor(0xffffff);
      g.fillRect(rx + tickWidth * 3, baseLine2, tickWidth, tickHeight);
    }
    g.setColor(DisplayController2.checkValue);
    g.strokeRect(rx, baseLine2, tickWidth * 4, tickHeight);
    g.drawTextAligned(text, rx + textWidth / 2, baseLine2, 33);
    return true;
  }

  @Override
  public void pointerPressed(int x, int y)
  {
    viewHeight = y;
    viewWidth = x;
    // Bar width is two fifths of the shorter side in 3D mode and one third otherwise: a shorter
    // side of 600 gives 240 or 200.
    shortSide = (x < y) ? x : y;
    int quarter;
    int part;
    if (DisplayController2.use3D)
    {
      quarter = shortSide / 4;
      part = shortSide / 5;
    }
    else
    {
      quarter = shortSide / 4;
      part = shortSide / 6;
    }
    barX = quarter - part;
    barY = 0;
    barWidth = 2 * (DisplayController2.use3D?(shortSide / 5):(shortSide / 6));
    barHeight = 0;
    invalid = true;
    int imageH;
    // Icons exist only if 3D mode was on at construction. Font C is used if it is shorter than the
    // icon and four of its line heights fit in the bar width, else B if it is shorter than the
    // icon, else A.
    if (this.zoomIn != null)
    {
      imageH=zoomIn.getHeight();
      if (DisplayController2.boldFontC.getLineHeight() < imageH && DisplayController2.boldFontC.getLineHeight() * 4 < barWidth)
      {
        font = DisplayController2.boldFontC;
      }
      else if (DisplayController2.boldFontB.getLineHeight() < imageH)
      {
        font = DisplayController2.boldFontB;
      }
      else
      {
        font = DisplayController2.boldFontA;
      }
      barHeight = zoomIn.getHeight() > font.getLineHeight() ? zoomIn.getHeight() : font.getLineHeight();
    }
    else
    {
      barHeight = (font = DisplayController2.boldFontB).getLineHeight();
      imageH = 0;
    }
    // In 3D mode the bar widens to fit five characters plus both icons.
    int scale=font.stringWidth("OOOOo") + imageH * 2;
    if (DisplayController2.use3D && barWidth < scale)
    {
      barWidth = scale;
    }
    scale = (margin != null) ? (int) margin.x : 0;
    // Centred and shifted by margin.x; barY is zeroed so that handleKey recomputes it for the new
    // height.
    barX = viewWidth / 2 - barWidth / 2 + scale;
    try
    {
      updateMap(map, factor, null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public boolean handleKey(CanvasGraphics g)
  {
    // Computed once per layout: barHeight plus 11 pixels above the bottom, shifted by margin.y.
    if (barY == 0)
    {
      int scale=(margin != null) ? (int) margin.y : 0;
      barY = viewHeight - barHeight - 11 + scale;
    }
    int width=barWidth;
    int height=barHeight;
    // The cached area includes the tick row below the bar: barHeight 30 gives 41, and 31 gives 47.
    if (height % 2 == 0)
    {
      height++;
    }
    else
    {
      height += 6;
    }
    height += 10;
    handle.paintCached(false, g, barX, barY, width, height);
    return true;
  }

  public int getDragDirection(int px, int py)
  {
    int barEdge=viewWidth / 4;
    // Within the middle half horizontally and below the bar's top, a point right of centre gives
    // -1 and one left of or at the centre gives 1; in an 800-wide view, x 500 gives -1 and x 100
    // gives 0.
    if (barEdge <= px && px <= viewWidth - barEdge && barY <= py && py <= viewHeight)
    {
      return px > viewWidth / 2 ? -1 : 1;
    }
    return 0;
  }

  public void updateMap(LocationSource map, float factor, Coordinate reference)
  {
    // Factors below 1 count as 1; the paint cache is cleared on every call.
    if (factor < 1)
    {
      factor = 1;
    }
    handle.clearCache();
    if (reference != null)
    {
      this.referencePoint = reference;
    }
    if (map == null)
    {
      map = this.map;
    }
    if (map == null)
    {
      return;
    }
    // A count below 1 counts as 1, otherwise it is doubled: count 3 with factor 1.5 gives a total
    // factor of 9.
    int zoom=map.getCount2();
    if (zoom < 1)
    {
      zoom = 1;
    }
    else
    {
      zoom = zoom * 2;
    }
    float totalFactor = factor * zoom;
    // Remeasures only for a new map or source object, a total factor that differs from the stored
    // factor, or an invalid layout.
    if (this.map == null || this.lastMap == null || this.lastMap != map.getSource() || totalFactor != this.factor || invalid)
    {
      // Without a source, the label is the integer total factor with no ticks, and factor and
      // lastMap stay as they were.
      if (map.getSource() == null)
      {
        if ((zoom = (int) totalFactor) != 0)
        {
          this.text = zoom + "";
        }
        else
        {
          this.text = "";
        }
        this.barImage = null;
        this.textWidth = 0;
        this.map = map;
        return;
      }
      unit = "m";
      zoom=barWidth;
      Coordinate start=referencePoint;
      Coordinate end=null;
      if (start != null)
      {
        int[] ref=map.locate(start);
        if (ref != null)
        {
          // Measures barWidth pixels from the reference: leftward if there is room, else upward,
          // else downward; without a reference, along the top row from the origin.
          if (ref[0] > zoom)
          {
            end = map.toPoint(ref[0] - zoom, ref[1]);
          }
          else if (ref[1] > zoom)
          {
            end = map.toPoint(ref[0], ref[1] - zoom);
          }
          else
          {
            end = map.toPoint(ref[0], ref[1] + zoom);
          }
        }
      }
      if (start == null || end == null)
      {
        start = map.toPoint(0, 0);
        end = map.toPoint(zoom, 0);
      }
      double length=start.distanceTo(end);
      // Ground units per pixel: 437 over 200 pixels gives 2.185, a rounded distance of 400 and a
      // tick width of 183.
      MapComponent.density = (float) length / zoom;
      zoom = magnitude(length);
      distance = (int) (length / zoom) * zoom;
      textWidth = (int) (this.distance / MapComponent.density);

      this.distance = (int) (this.distance / totalFactor);
      // Switches to whole kilometres and recomputes the tick width: 2600 over 200 pixels gives 2km
      // on 153 pixels.
      if (this.distance >= 1000)
      {
        this.distance = this.distance / 1000;
        textWidth = (int) (this.distance * 1000 / MapComponent.density * totalFactor);
        unit = "km";
      }
      this.text = this.distance + "" + unit;
      barImage = null;
      // Tick rows under 10 pixels fall back to a quarter of the shorter side.
      if (textWidth < 10)
      {
        textWidth = shortSide / 4;
      }
      this.map = map;
      this.factor = factor;
      this.lastMap = map.getSource();
    }
  }

  /**
   * Read only when layout or barY is next computed.
   */
  public void setMargin(Point2d margin)
  {
    this.margin = margin;
  }

  @Override
  public boolean isEnabled()
  {
    return enabled;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    this.enabled=enabled;
    
  }

  @Override
  public boolean pointerReleased(int parsedX, int parsedY)
  {
    return false;
  }

  @Override
  public boolean isHit(int x, int y)
  {
    return false;
  }
}
