/*
 * Keeps one static viewport shared by all map components: the anchor (top-left map pixel), edge or
 * heading offset, screen size and map size. Each component registers itself in the static
 * instances vector on construction. scrollTo clamps a requested center point into the map, derives
 * the anchor and offsets, and hands them to setAnchor. setAnchor stores them and propagateState
 * re-applies them to every other enabled, anchored component whose last-seen state differs.
 * resizeAll updates screen and map sizes and calls onResize on each registered component. Each
 * instance keeps its own zoom level, which scales coordinates about the screen center, and
 * subclasses override the empty hooks.
 */
package app.map4;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import app.location2.HeadingTracker;
import app.ui.CanvasGraphics;
import app.ui2.DisplayController2;
import app.ui2.InputTarget;
import app.util.Logger2;
import device.info.DeviceInfo;
import shared.onyx.microedition.lcdui.ScaledCanvas;
import fendelor.apps.common.AppContext;
import fendelor.map.descriptor.MapDescriptor;

/**
 * Base class of map view components that share one anchor (scroll position),
 * offset, screen size and map size. Moving the anchor of one component passes
 * the new state on to the other enabled and anchored components.
 */
public abstract class MapComponent implements PointerListener
{

  static boolean legacyMode;

  /** number of pixels the view is shifted toward the current heading */
  public static int panStep;

  public static MapDescriptor screenInfo;

  public static boolean autoAnchor = true;

  public static boolean locked;

  public static boolean smoothScroll = true;

  static boolean edgeOffsetEnabled;

  public static boolean overflowX;

  public static boolean overflowY;

  public static int scrollKey;

  public static int screenHeight;

  public static int halfHeight;

  public static int screenWidth;

  public static int halfWidth;

  /**
   * Set through setAnchor; one shared value for all components.
   */
  protected static int anchorX;

  protected static int anchorY;

  /**
   * The offsets are negative when the view is pushed past the map's top or left edge, or plus or
   * minus panStep when shifted toward the heading; zero otherwise.
   */
  protected static int offsetX;

  protected static int offsetY;

  protected static int mapHeight;

  protected static int mapWidth;

  protected static float density;

  /**
   * Half the difference between screen width and height, e.g. 800x480 gives 160; used by scrollTo
   * only while edgeOffsetEnabled.
   */
  protected static int edgeOffset;

  /**
   * Created lazily by the first constructor or resizeAll, and set back to null by clearAll.
   */
  protected static Vector instances;

  /**
   * Snapshot of the shared state this component last received in propagateState, compared there so
   * that unchanged state is not applied again.
   */
  protected int lastAnchorX;

  protected int lastAnchorY;

  protected int lastOffsetX;

  protected int lastOffsetY;

  protected int zoomLevel = 1;

  protected int orientation = MIDlet.scaleInt(6);

  protected boolean enabled;

  /**
   * Set while a touch gesture is on this component.
   */
  public boolean touched;

  protected MapDataSource screen;

  protected MapComponent(final MapDataSource scr)
  {
    this.screen = scr;
    // Only this constructor creates the registry itself; the other one relies on resizeAll to do
    // it.
    if (instances == null)
      instances = new Vector();

    if (!instances.contains(this))
      instances.addElement(this);
  }

  protected MapComponent(final MapDataSource scr, final MapDescriptor i)
  {
    this.screen = scr;
    // Width and height 0 leave the screen size unchanged and only take the map size from the
    // descriptor; this component is not yet registered, so its own onResize is not called here.
    resizeAll(0, 0, i);

    if (!instances.contains(this))
    {
      instances.addElement(this);
    }
  }

  public static boolean anyScaled()
  {
    for (int i = 0, sz = instances.size(); i < sz; i++)
    {
      MapComponent cmp = (MapComponent) instances
          .elementAt(i);
      if (cmp.isZoomed())
        return true;
    }
    return false;
  }

  private boolean hasActiveOverlay()
  {
    return AppContext.getApp().getMapView() != null
        && AppContext.getApp().getMapView().isVisible();
  }

  private int scaledCoord(int value, int half)
  {
    int zl = zoomLevel;
    if (zl <= 1)
      return value;
    else
    {
      // Callers pass the full screen size, so half becomes the screen center, e.g. width 480 at
      // zoom 2: value 300 gives 240 + 60*2 = 360, while value 240 stays 240.
      half /= 2;
      return half + ((value - half) * zl);
    }
  }

  public static void refreshOne(final MapComponent mc)
  {
    if (mc != null)
      mc.refresh();
  }

  public static void clearAll()
  {
    if (instances != null)
    {
      instances.removeAllElements();
      // After this, the next constructor or resizeAll creates a fresh registry.
      instances = null;
      screenInfo = null;
    }
  }

  public static void setScreenSize(int w, int h)
  {
    // Only the sizes change; halfWidth, halfHeight and edgeOffset keep their values until
    // resizeAll runs with non-zero sizes.
    MapComponent.screenHeight = h;
    MapComponent.screenWidth = w;
  }

  /**
   * Helper method for on-resize processing when screen dimension changes
   */
  public static void resizeAll(final int tempWidth, final int tempHeight, MapDescriptor mi)
  {
    if (instances == null)
    {
      instances = new Vector();
    }

    // If either dimension is zero, the previous screen sizes are kept.
    if (tempWidth != 0 && tempHeight != 0)
    {
      MapComponent.screenWidth = tempWidth;
      MapComponent.screenHeight = tempHeight;
      MapComponent.halfWidth = tempWidth / 2;
      MapComponent.halfHeight = tempHeight / 2;
      edgeOffset = (tempHeight > tempWidth) ? ((tempHeight - tempWidth) / 2)
          : ((tempWidth - tempHeight) / 2);
    }

    if (mi != null)
    {
      // The map size is never smaller than the screen, e.g. a map 300 pixels high on an 800-pixel
      // screen gets mapHeight 800.
      mapHeight = mi.height < screenHeight ? screenHeight : mi.height;
      mapWidth = mi.width < screenWidth ? screenWidth : mi.width;
    }

    for (int i = 0, sz = instances.size(); i < sz; i++)
    {
      final MapComponent mc = (MapComponent) instances.elementAt(i);
      if (mc != null)
        mc.onResize();
    }
  }

  public static int getViewX()
  {
    // E.g. offsetX -50 with edgeOffset 160 gives anchorX + 110 in portrait and anchorX - 50 in
    // landscape; getViewY adds edgeOffset to a negative offset only in landscape.
    return offsetX == 0 ? anchorX : (offsetX < 0 ? anchorX
        + (screenHeight > screenWidth ? offsetX + edgeOffset : offsetX) : anchorX + offsetX);
  }

  public static int getViewY()
  {
    return offsetY == 0 ? anchorY : (offsetY < 0 ? anchorY
        + (screenHeight > screenWidth ? offsetY : offsetY + edgeOffset) : anchorY + offsetY);
  }

  @Override
  public boolean isEnabled()
  {
    return enabled;
  }

  @Override
  public void setEnabled(boolean b)
  {
    enabled = b;
  }

  public void onResize()
  {
    // do nothing by default
  }

  public void refresh()
  {
    onUpdate();
  }

  public void onShow()
  {
    // do nothing by default
  }

  /**
   * Called when the component's action (e.g. the select key) is triggered.
   */
  public void onAction(Object source)
  {
    // do nothing by default
  }

  /**
   * @return whether the component hides what is drawn below it; overlays return false
   */
  public boolean isOpaque()
  {
    return true;
  }

  public synchronized void reapplyAnchor()
  {
    try
    {
      // Setting the current shared anchor again makes this component redo its update and
      // propagation; failures are logged instead of thrown.
      this.setAnchor(anchorX, anchorY);
    }
    catch (Exception e)
    {
      Logger2.logErrorDetail("setAnchor faild X:" + anchorX + ", Y:"
          + anchorY, e);
    }
  }

  public synchronized boolean setAnchor(final int x, final int y)

  {
    anchorX = x;
    anchorY = y;
    // Propagation runs before this component's onUpdate, which only runs while the app's map view
    // is visible.
    propagateState();
    if (hasActiveOverlay())
      onUpdate();

    return true;
  }

  protected synchronized void propagateState()
  {
    final int sz = instances == null ? 0 : instances.size();
    if (sz != 0)
    {
      // While the canvas reports a touch scroll, nothing is propagated, and the other components
      // keep their old state until a later setAnchor.
      if (DisplayController2.instance != null
          && DisplayController2.instance.canvas.isTouching()
          && DisplayController2.instance.canvas.isScrolling())
        return;
    }
    for (int i = 0; i < sz; i++)
    {
      MapComponent d = (MapComponent) instances
          .elementAt(i);
      if (d != this)
      {
        if (d.isEnabled() && d.isAnchored())
        {
          if (anchorX != d.lastAnchorX || anchorY != d.lastAnchorY
              || offsetX != d.lastOffsetX || offsetY != d.lastOffsetY)
          {
            // The snapshot is updated before reapplyAnchor, so the nested propagation that
            // reapplyAnchor starts finds d up to date and the recursion stops.
            d.lastAnchorX = anchorX;
            d.lastAnchorY = anchorY;
            d.lastOffsetX = offsetX;
            d.lastOffsetY = offsetY;

            d.reapplyAnchor();
          }
        }
      }
    }
  }

  protected void setScale(float newScale)
  {
    // Without device scaling, scaler stays null, so getScale returns 1.0 and applyTransform
    // returns g unchanged.
    if (DeviceInfo.instance.supportsScaling())
    {
      if (scaler == null)
      {
        scaler = new ScaledCanvas();
      }

      scaler.scale = newScale;
    }
  }

  private ScaledCanvas scaler = null;

  protected float getScale()
  {
    return ((scaler == null) ? 1.0f : scaler.scale);
  }

  public void onUpdate()
  {
    // do nothing by default
  }

  public MapDataSource getScreen()
  {
    return screen;
  }

  /**
   * @return whether this component follows anchor changes made by the other components
   */
  public boolean isAnchored()
  {
    return false;
  }

  public int getZoomLevel()
  {
    return zoomLevel;
  }

  public void setZoomLevel(int newLevel)
  {
    // Levels of 16 and above are ignored; there is no lower bound, and any level of 1 or less
    // counts as unzoomed.
    if (newLevel < 16)
    {
      zoomLevel = newLevel;
    }
  }

  public boolean isHit(final int px, final int py)
  {
    return false;
  }

  /**
   * Draws the component; returns whether it drew. Components that draw nothing keep this.
   */
  public boolean paint(CanvasGraphics g)
  {
    return false;
  }

  @Override
  public boolean handleKey(CanvasGraphics g)
  {
    return paint(g);
  }

  protected CanvasGraphics applyTransform(
      CanvasGraphics g)
  {
    if (scaler == null)
      return g;

    scaler.setGraphics(g);
    scaler.asGraphics();

    return scaler;
  }

  public int getVirtualHeight()
  {
    // E.g. a 480-pixel-wide screen at scale 1.5 gives a virtual width of 320.
    float scale = getScale();
    return (int) (screenHeight / scale);
  }

  public int getVirtualWidth()
  {
    float scale = getScale();
    return (int) (screenWidth / scale);
  }

  public boolean scaleCoords(int[] pt)
  {
    if (zoomLevel > 1)
    {
      pt[0] = scaledCoord(pt[0], screenWidth);
      pt[1] = scaledCoord(pt[1], screenHeight);
    }
    return false;
  }

  public int scaleX(int x)
  {
    return zoomLevel > 1 ? scaledCoord(x, screenWidth) : x;
  }

  public int scaleY(int y)
  {
    return zoomLevel > 1 ? scaledCoord(y, screenHeight) : y;
  }

  @Override
  public boolean pointerReleased(int x, int y)
  {
    return false;
  }

  @Override
  public boolean handleDrag(int x, int y)
  {
    return false;
  }

  @Override
  public void pointerPressed(int x, int y)
  {
    MapComponent.setScreenSize(x, y);
  }

  public synchronized boolean scrollTo(int tmpCx, int tmpCy, boolean key)
  {
    // The center is clamped into 0..mapWidth and 0..mapHeight; the overflow flags record clamping
    // at the right or bottom edge.
    if (tmpCx < 0)
      tmpCx = 0;
    if (tmpCy < 0)
      tmpCy = 0;
    overflowX = tmpCx > mapWidth;
    if (overflowX)
      tmpCx = mapWidth;
    overflowY = tmpCy > mapHeight;
    if (overflowY)
      tmpCy = mapHeight;

    // E.g. center (100, 500) on a 480x800 screen with halves 240 and 400 gives left -140 and top
    // 100.
    int left = tmpCx - halfWidth;
    int top = tmpCy - halfHeight;
    int right = tmpCx + halfWidth;
    int bottom = tmpCy + halfHeight;

    int maxh = mapHeight;
    int maxw = mapWidth;
    int horizontalOffset = 0;
    int verticalOffset = 0;

    // The edge offset shortens the map's limit in the screen's shorter direction and is later
    // subtracted from the matching negative offset.
    if (edgeOffsetEnabled)
    {
      if (screenHeight <= screenWidth)
      {
        maxh -= edgeOffset;
        verticalOffset = edgeOffset;
      }
      else
      {
        maxw -= edgeOffset;
        horizontalOffset = edgeOffset;
      }
    }

    // check for overflow conditions
    if (left < 0 || top < 0 || right > maxw || bottom > maxh)
    {
      // Only a negative left or top moves the anchor to 0 and turns the overshoot into an offset;
      // overflow at only the right or bottom leaves the anchor as computed with both offsets at 0.
      // In the example, left -140 gives offsetX -140, left 0 and offsetY 0.
      if (left < 0 && top < 0)
      {
        offsetX = left - horizontalOffset;
        left = 0;
        offsetY = top - verticalOffset;
        top = 0;
      }
      else if (left < 0)
      {
        offsetX = left - horizontalOffset;
        left = 0;
        offsetY = 0;
      }
      else if (top >= 0)
      {
        offsetX = 0;
        offsetY = 0;
      }
      else
      {
        offsetY = top - verticalOffset;
        top = 0;
        offsetX = 0;
      }
    }
    else if (panStep != 0)
    {
      // Heading pan applies only when no edge was hit: scales 6 and 5 shift x by plus or minus
      // panStep, scales 3 and 0 shift y, and any other scale clears both offsets.
      int headingScale = HeadingTracker.getScale();
      switch (headingScale)
      {
      case 6:
        offsetX = panStep;
        offsetY = 0;
        break;

      case 5:
        offsetX = -panStep;
        offsetY = 0;
        break;

      case 3:
        offsetX = 0;
        offsetY = panStep;
        break;

      case 0:
        offsetX = 0;
        offsetY = -panStep;
        break;

      default:
        offsetX = 0;
        offsetY = 0;
      }
    }
    else
    {
      offsetX = 0;
      offsetY = 0;
    }

    if (key)
    {
      // Key-driven scrolls record the new anchor as left XOR top.
      scrollKey = left ^ top;
    }

    return left != -1 && setAnchor(left, top);
  }

  public void removeInstance()
  {
    if (instances != null)
    {
      // An empty registry clears screenInfo but keeps the vector itself.
      instances.removeElement(this);
      if (instances.isEmpty())
        screenInfo = null;
    }
  }

  @Override
  public void finalize() throws Throwable
  {
    // Unregistration on finalization only happens when DeviceInfo reports support.
    if (DeviceInfo.instance.isSupported())
    {
      super.finalize();
      removeInstance();
    }
  }

  public boolean isZoomed()
  {
    return zoomLevel > 1;
  }

  public int getCenterX()
  {
    // This reverses scrollTo: in the example, anchorX 0, halfWidth 240 and offsetX -140 give
    // center 100 again; edgeOffset is added back only in portrait with edge offsets enabled.
    return offsetX == 0 ? (anchorX + halfWidth)
        : (offsetX < 0 ? (screenHeight > screenWidth && edgeOffsetEnabled ? (anchorX
            + halfWidth + offsetX + edgeOffset)
            : (anchorX + halfWidth + offsetX))
            : (anchorX + halfWidth + offsetX));
  }

  public int getCenterY()
  {
    // E.g. on an 800x480 landscape screen with edgeOffset 160, center y 100 gives top -140 and
    // offsetY -300 in scrollTo; here 0 + 240 - 300 + 160 = 100.
    return offsetY == 0 ? (anchorY + halfHeight)
        : (offsetY < 0 ? (screenHeight < screenWidth && edgeOffsetEnabled ? (anchorY
            + halfHeight + offsetY + edgeOffset)
            : (anchorY + halfHeight + offsetY))
            : (anchorY + halfHeight + offsetY));
  }
}
