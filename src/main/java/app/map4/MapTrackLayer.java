/*
 * Draws a track as a polyline on the map canvas and caches its geometry in two Sketch layers, a
 * path layer and an outline layer. The layers are rebuilt only when the point count, 3D mode,
 * frozen state, origin scaling or highlighted node changes; otherwise they are redrawn shifted to
 * the current origin. paintRoute is the main entry point, and handleKey calls it with the view
 * origin. setTrack, updateTrackData and setZoomLevel clear the cached layers, and reapplyAnchor
 * reloads pathNodes from the track. The selection indexes pick the nodes that get the ring and the
 * marker, and markerPoint holds the marker position and heading.
 */
package app.map4;

import app.track.Track;
import app.track.TrackPoint;
import app.route.trend.TrackMath;
import app.map2.MapPanel;
import app.scene.Sketch;
import app.util.ObjectList;
import app.util.MathUtil;
import app.util.Logger2;
import app.draw.Brush;
import app.draw.CanvasTransforms;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.navigation.ClipHelper;
import app.ui2.DisplayController2;
import app.core.IconLoader;
import app.core.PropertyManager;
import app.location2.HeadingTracker;
import geom.Point2d;
import device.info.DeviceInfo;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import fendelor.map.descriptor.MapDescriptor;

public class MapTrackLayer extends MapComponent {
  public Track trackModel; // path data
  protected boolean keepSelection;
  protected boolean showAll;
  public boolean wideStroke;
  protected boolean lastTracking;
  /**
   * Node count seen at the previous paint; any difference forces the layers to be rebuilt.
   */
  private int lastSize;
  /**
   * Node indexes, with -1 meaning none; paintRoute also treats any index outside the backing array
   * as none.
   */
  protected int selectedIndex;
  protected int nextIndex;
  protected int highlightIndex;
  /**
   * Fractional node positions: the integer part is a node index and the rest is interpolated by
   * TrackMath. The pre-path is drawn only when preEnd > 0 and preEnd >= preStart.
   */
  protected double preStart;
  protected double preEnd;
  protected boolean highlightRed;
  protected boolean showMarker;
  protected boolean hasStartMarker;
  protected Sketch pathLayer;
  protected Sketch outlineLayer;
  protected int[] projectedPoint = new int[2];
  /**
   * Point count at the last pathNodes refresh; the initial -1 forces a refresh on the first paint.
   */
  private int cachedKey = -1;
  protected int prevIndex = -1;
  /**
   * Scratch buffer reused for every projection and overwritten in place by scaleCoords, so read it
   * right after each scaleCoords call.
   */
  protected int[] screenPoint = new int[2];
  /**
   * Marker x and y in unscaled view coordinates, then the heading passed to the navigation symbol;
   * x = -1 means no marker position.
   */
  protected int[] markerPoint = {-1, -1, -1};
  /**
   * Element 0 is the colour of the path line.
   */
  protected int[] baseColor = null;
  protected ClipHelper pathBuffer = new ClipHelper();
  /**
   * Highlight node drawn at the last rebuild, compared by identity.
   */
  private TrackPoint lastNearest = null;
  protected MapPanel mapView;
  protected ObjectList<TrackPoint> pathNodes; // path nodes
  public boolean navigationDisabled;
  protected boolean prePathEnabled;

  public MapTrackLayer(MapDataSource dataSource, MapPanel mapView, int[] baseColor) {
    super(dataSource);
    this.mapView = mapView;
    this.pathNodes = new ObjectList<TrackPoint>();
    this.baseColor = baseColor;
    
    try{     
      // Navigation counts as disabled only when the setting is exactly 0; if reading throws, both
      // flags keep false.
      this.navigationDisabled = PropertyManager.getInstance().getInt("trk.navigation") == 0;
      this.prePathEnabled = PropertyManager.getInstance().getBoolean("trk.prepath", false);
    } catch(Exception ex) {
      // keep the defaults when the settings cannot be read
    }
  }

  /**
   * A null highlight never reports a change, so clearing the highlight alone does not force a
   * rebuild.
   */
  private boolean isNearestChanged() {
    TrackPoint nearest = this.trackModel.getHighlight();
    return nearest==null ? false : lastNearest != nearest;
  }  
 
  private void drawPaths(CanvasGraphics canvas) {
    drawPathLayers(canvas, 0, 0, false);
  }
  
  /**
   * Draws the path layer in the base colour and then the outline layer in the opaque spur colour
   * at pen size minus 2, restoring the pen afterwards. Each draw is bracketed by applyLayer with a
   * mode and then mode 0. With applyOffset the cached geometry is drawn at startX/startY, which
   * lets it be reused after the view moves.
   */
  private void drawPathLayers(CanvasGraphics canvas, int startX, int startY, boolean applyOffset) {
    canvas.setColor(this.baseColor[0]);
    final int penSize = MapSymbols.penSize;
    if (this.pathLayer != null && !this.pathLayer.isDrawing())
      return;
    this.pathLayer.applyLayer(1, canvas);
    if (applyOffset)
      this.pathLayer.drawAt(canvas, startX, startY);
    else
      this.pathLayer.draw(canvas);
    this.pathLayer.applyLayer(0, canvas);
    if (this.outlineLayer != null && !this.outlineLayer.isDrawing())
      return;
    CanvasTransforms.getFontHeight(canvas, penSize - 2);
    // OR-ing in 0xFF000000 forces full alpha; for example 0x00FF8800 becomes 0xFFFF8800.
    canvas.setColor(MapSymbols.spurColor[0] | 0xFF000000);
    this.outlineLayer.applyLayer(3, canvas);
    if (applyOffset)
      this.outlineLayer.drawAt(canvas, startX, startY);
    else
      this.outlineLayer.draw(canvas);
    this.outlineLayer.applyLayer(0, canvas);
    CanvasTransforms.getFontHeight(canvas, penSize);
  } 


  /**
   * Builds a polyline from the interpolated point at startDist, through the whole nodes after it,
   * to the interpolated point at endDist. For example, 3.4 to 6.2 starts between nodes 3 and 4,
   * adds nodes 4, 5 and 6, and ends between 6 and 7. Any exception is logged and not rethrown.
   */
  private void drawPreTrackPath(CanvasGraphics canvas, final double startDist, final double endDist,
                                ObjectList<TrackPoint> path, int startX, int startY) {
    try{    
      int pathSize = path.size();
      int i = (int)startDist; 
      if (i >= pathSize || startDist > endDist || startDist < 0) 
        return;
      
      TrackPoint n1 = path.elementAt(i);
      // The starting node must be a plain node, with no extra fields and not opening a segment or
      // a track.
      if (n1 == null || n1.fields!=null || n1.isNewSegment() || n1.isNewTrack()) {
        return;
      }
      Point2d pt = TrackMath.interpolateXY(startDist, path, null);
      if (pt == null) return;
        
      Brush brushPath = new Brush();               
      brushPath.moveTo(scaleX((int)pt.x - startX), scaleY((int)pt.y - startY));
      // Stops early at a node with fields or at a segment start, so the pre-path never crosses a
      // segment boundary.
      while (++i <= endDist && i < pathSize) {
        TrackPoint n2 = path.elementAt(i);
        if (n2==null || n2.fields != null || n2.isNewSegment()) 
          break; 
        brushPath.lineTo(scaleX(n2.screenX - startX), scaleY(n2.screenY - startY)); // add the next point
      }
        
      pt = TrackMath.interpolateXY(endDist, path, null);
      if (pt != null) {          
        brushPath.lineTo(scaleX((int)pt.x - startX), scaleY((int)pt.y - startY));           
      }
      brushPath.applyPaint(2, canvas);
      brushPath.draw(canvas);  
      brushPath.applyPaint(0, canvas);
    } catch(Exception ex) {
       Logger2.logErrorDetail("drawPreTrackPath '"+ex.getMessage()+"'", ex); 
    }
  }

  /**
   * Clears every selection index, disables the layer when given null, drops the cached geometry
   * and asks the map to repaint; it always returns false. pathNodes itself is reloaded only by
   * reapplyAnchor.
   */
  public synchronized boolean setTrack(Track trackModel) {
    this.selectedIndex = -1;
    this.nextIndex = -1;
    this.prevIndex = -1;
    if (trackModel != null) {
      this.trackModel = trackModel;
    } else {
      super.setEnabled(false);
      this.trackModel = null;
    }
    this.pathBuffer.reset(); 
    if(this.pathLayer != null) {
      this.pathLayer.reset();
      this.outlineLayer.reset();
    }    
    this.mapView.refresh();
    return false;
  }

  @Override
  public synchronized void reapplyAnchor() {
    if (this.trackModel == null)
      return;
    this.pathNodes = this.trackModel.getPoints();
  }
  
  /**
   * The projection is set first so that the reset and the pathNodes reload that follow see the new
   * screen coordinates.
   */
  public synchronized void updateTrackData(MapDescriptor mapDesc) {
    if (mapDesc == null || this.trackModel == null)
      return;
    this.trackModel.setProjection(mapDesc);
    this.setTrack(this.trackModel);
    this.reapplyAnchor();
  }
  
  @Override
  public void setZoomLevel(int zoom) {
    super.setZoomLevel(zoom);
    if (this.pathLayer != null) {
      this.pathLayer.reset();
      this.outlineLayer.reset();
    }
  }
  
  @Override
  public boolean handleKey(CanvasGraphics graphics) {
    // -1 for both origins tells paintRoute to use the current view origin.
    return this.paintRoute(graphics, false, -1, -1);
  }

  protected boolean isInViewport(TrackPoint point) {
    return isInViewportAt(point, MapComponent.getViewX(), MapComponent.getViewY());
  }

  // In display modes other than 0 and 3 the horizontal bounds are widened and the vertical ones narrowed by the margin
  protected boolean isInViewportAt(TrackPoint point, int refX, int refY) {
    // For example, with screenWidth 480, edgeOffset 20 and refX 100, x must lie in 80..600 in the
    // widened modes but in 100..580 in modes 0 and 3; all bounds are inclusive and null is always
    // outside.
    int mode = HeadingTracker.state;
    if (mode != 0 && mode != 3) {
      return point != null
          && point.screenX >= refX - MapComponent.edgeOffset
          && point.screenX <= refX + MapComponent.screenWidth + MapComponent.edgeOffset
          && point.screenY >= MapComponent.edgeOffset + refY
          && point.screenY <= refY + MapComponent.screenHeight - MapComponent.edgeOffset;
    }
    return point != null
        && point.screenX >= refX
        && point.screenX <= refX + MapComponent.screenWidth
        && point.screenY >= refY
        && point.screenY <= refY + MapComponent.screenHeight;
  }
  
  // Returns true when the marker is left to the navigation symbol
  public synchronized boolean paintRoute(CanvasGraphics canvas, boolean forceRecalc, int refX, int refY) {      
    // The enabled check comes first, so a disabled layer returns without applying any transform.
    if(!super.enabled)
      return false;
    canvas = applyTransform(canvas);
    if (this.trackModel == null)
      return false;
    final int nCnt = this.trackModel.getPointCount();    
    if(nCnt == 0)
      return false;
    
    // pathNodes is reloaded when forced or when the point count differs from the last reload;
    // without a mapView it is never reloaded here.
    if (this.mapView != null && (forceRecalc || this.cachedKey != nCnt)) {
      this.reapplyAnchor();
      this.cachedKey = nCnt;
    }

    final ObjectList<TrackPoint> path = this.pathNodes;
    final int size = path.size();
    // The backing array can be longer than size, so the drawing loop is bounded by size.
    final Object[] nodes = path.getArray();      
    
    if (size == 0)
      return false;
    final int len = nodes.length;
    
    TrackPoint trackMarker = null;
    if (this.selectedIndex < 0 || len <= this.selectedIndex) {
    } else {
      trackMarker = (TrackPoint) nodes[this.selectedIndex];
    }
    TrackPoint prevTp = null;
    if (this.prevIndex < 0 || len <= this.prevIndex) {
    } else {
      prevTp = (TrackPoint) nodes[this.prevIndex];
    }
    TrackPoint nextTp = null;
    if (this.nextIndex < 0 || len <= this.nextIndex) {
    } else {
      nextTp = (TrackPoint) nodes[this.nextIndex];
    }
    
    final int halfScaledSize = MapSymbols.getScaledSize() / 2;    
    final int penSize = MapSymbols.penSize;    
    final int penRadius = penSize / 2;
    final int pathColor = this.baseColor[0];    
    // The previous pen width is kept and restored once the line is drawn.
    int savedPenWidth = CanvasTransforms.getFontHeight(canvas, penSize); // change pen size
    CanvasTransforms.setAntiAlias(canvas, true);

    if (refX == -1) refX = MapComponent.getViewX();
    if (refY == -1) refY = MapComponent.getViewY();   
    
    int savedColor = canvas.getColor();
    canvas.setColor(pathColor);
    
    final boolean isGSGraphics = canvas instanceof GraphicsSurface;

    // The first node's scaled position serves as the rebuild origin and as the offset when the
    // cached layers are reused. A true result from scaleCoords forces a rebuild.
    TrackPoint tpDef = (TrackPoint) nodes[0];
    this.screenPoint[0] = tpDef.screenX - refX;
    this.screenPoint[1] = tpDef.screenY - refY;
    boolean enCalc = scaleCoords(this.screenPoint);
    
    // Recreate the path if anything has changed
    if (DisplayController2.use3D || this.lastTracking || enCalc || this.trackModel.frozen
            || this.lastSize != size || this.isNearestChanged()) {  
      if(this.pathLayer != null) { 
        this.pathLayer.reset();
        this.outlineLayer.reset();
      }
      this.lastTracking = DisplayController2.use3D;
    }
    this.lastSize = size;
    
    int screenX = this.screenPoint[0], 
        screenY = this.screenPoint[1];     
    boolean markerVisible = false;
    // Geometry is rebuilt when no layer exists yet or the layer reports a single stroke; otherwise
    // the cached layers are drawn with an offset in the else branch.
    if(this.pathLayer == null || this.pathLayer.isSingleStroke()) {
      TrackPoint prevPt = null;
      boolean first = true;
      int begX = 0, begY = 0;
      for(int ii = 0; ii < size; ii++) {
        TrackPoint pt = (TrackPoint) nodes[ii];
        // skip points too close to the previous one
        if(pt == null || (prevPt != null && pt.distanceTo(prevPt) < 16))
          continue;   
        
        boolean enhanced = pt.fields != null;
        // A command node with screenX <= 0 breaks the line: prevPt becomes null, so the next kept
        // node starts with moveTo. Otherwise, after the first kept node, the pen jumps to the
        // command position, and a new segment also adds an outline connector from the end of the
        // path.
        if(enhanced && pt.isCommand()) {    // handle command
          if(pt.screenX <= 0) {
            prevPt = null;
            continue;
          }
          this.screenPoint[0] = pt.screenX - refX;
          this.screenPoint[1] = pt.screenY - refY;
          scaleCoords(this.screenPoint);
          begX = this.screenPoint[0]; // previous coordinates
          begY = this.screenPoint[1];
          if(!first) {
            Point2d dot = this.pathLayer.lastPoint();
            this.pathLayer.moveTo(begX, begY);
            if(pt.isNewSegment()) {
              this.outlineLayer.moveTo((float)dot.x, (float)dot.y);
              this.outlineLayer.lineTo(begX, begY);
            }
          }
        }    
        this.screenPoint[0] = pt.screenX - refX;
        this.screenPoint[1] = pt.screenY - refY;
        scaleCoords(this.screenPoint);
        screenX = this.screenPoint[0];
        screenY = this.screenPoint[1];
        
        // The layers are created at display-canvas size on the first kept node, or reset if they
        // already exist, with their origin at that node.
        if(first) { 
          if(this.pathLayer == null) { 
            this.pathLayer = new Sketch(DisplayController2.getInstance().canvas.getScreenWidth(),
                    DisplayController2.getInstance().canvas.getScreenHeight(), true);
            this.outlineLayer = new Sketch(DisplayController2.getInstance().canvas.getScreenWidth(),
                    DisplayController2.getInstance().canvas.getScreenHeight(), false);
          } else {
            this.pathLayer.reset();
            this.outlineLayer.reset();
          }
          this.pathLayer.setOrigin(screenX, screenY);
          this.outlineLayer.setOrigin(screenX, screenY);            
          first = false;
        }
        
        if(prevPt == null) {
          this.pathLayer.moveTo(screenX, screenY);
          begX = screenX;
          begY = screenY;  // moveTo
        }
        
        // draw path lines with vectors
        if(prevPt != null) {// lineTo        
          // Outside 3D mode each kept node only moves the pen. In 3D mode, when the previous node
          // is outside the view and this one is inside, a line to the previous position is added
          // before moving on.
          if (!DisplayController2.use3D) {
            this.pathLayer.moveTo(screenX, screenY);
          } else {
            if(this.isInViewportAt(prevPt, refX, refY)) {
              this.pathLayer.moveTo(screenX, screenY); 
            } else if(this.isInViewportAt(pt, refX, refY)) { // line from an offscreen point
              this.pathLayer.lineTo(begX, begY);
              this.pathLayer.moveTo(screenX, screenY);
            }
          }
        }
        
        // check whether the marker lies on the drawn part
        if(!markerVisible && trackMarker != null) {
          // Without keepSelection, reaching the node at nextIndex also makes the marker visible.
          if((!keepSelection && (trackMarker == pt || nextTp == pt || prevPt == pt))
                  || (keepSelection && trackMarker == pt)) {
            markerVisible = true;
          }
        }
        
        // draw bullet marks at start and end nodes
        if (!DisplayController2.use3D) {
          // Enhanced first and last nodes get the dot image, while frozen tracks get a filled
          // circle of pen size at each other node; neither is drawn in 3D mode.
          if(enhanced && (ii == 0 || ii == size - 1)) {
            canvas.drawImageAligned(MapSymbols.dotImage, 
                  screenX - halfScaledSize, 
                  screenY - halfScaledSize, 
                  0x14);   
          } else if(this.trackModel.frozen) {
            canvas.setColor(0x000000FF);
            CanvasTransforms.translate(canvas, screenX - 2 + 3, screenY - 2 + 3);
            canvas.fillArc(screenX - penRadius, screenY - penRadius, penSize, penSize, 0, 360); 
            CanvasTransforms.reset(canvas);
            canvas.setColor(pathColor);            
          }
        }
        begX = screenX;
        prevPt = pt;
        begY = screenY;
      }
      // An in-view highlight is appended as the final line point and remembered, so the next paint
      // rebuilds only if the highlight object changes.
      TrackPoint nearest = this.trackModel.getHighlight();
      if(nearest != null && this.isInViewportAt(nearest, refX, refY)) {
        this.screenPoint[0] = nearest.screenX - refX;
        this.screenPoint[1] = nearest.screenY - refY;
        scaleCoords(this.screenPoint);
        this.pathLayer.lineTo(this.screenPoint[0], this.screenPoint[1]);
        lastNearest = nearest;
      }
      
      // With a single node no line is drawn.
      if(size > 1) { 
        this.drawPaths(canvas);
      }
      
    } else { // draw geometry directly
      this.drawPathLayers(canvas, screenX, screenY, true);  
      // When cached geometry is reused, the marker counts as visible whenever a selected node
      // exists.
      markerVisible = trackMarker != null;
    }  
    
    CanvasTransforms.getFontHeight(canvas, savedPenWidth); 
    
    // The node at prevIndex gets the ring image, but only when it is in view.
    if(prevTp != null && this.isInViewportAt(prevTp, refX, refY)) {
      this.screenPoint[0] = prevTp.screenX - refX;
      this.screenPoint[1] = prevTp.screenY - refY;
      scaleCoords(this.screenPoint);      
      canvas.drawImageAligned(MapSymbols.ringImage, 
             this.screenPoint[0] - halfScaledSize, 
             this.screenPoint[1] - halfScaledSize, 
             0x14);      
    }
    // The highlight is cleared on every paint and set again only when the pre-path is drawn.
    this.trackModel.setHighlight(null);
    if(markerVisible) {
      // With a start marker set, the optional pre-path is drawn first. The marker is then placed
      // at markerPoint, or left to the navigation symbol by returning true.
      if (this.hasStartMarker && this.markerPoint[0] != -1) {
        if (!this.trackModel.frozen && this.preEnd > 0 && this.preEnd >= this.preStart) {
          this.screenPoint[0] = this.markerPoint[0];
          this.screenPoint[1] = this.markerPoint[1];
          scaleCoords(this.screenPoint);
          canvas.setColor(MapSymbols.spurColor[0] | 0xFF000000); // path color
          ObjectList<TrackPoint> points = this.trackModel.getPoints();
          CanvasTransforms.getFontHeight(canvas, penSize - 2); // change pen size
          this.trackModel.setHighlight(points.elementAt(this.highlightIndex));
          if (this.prePathEnabled) {
            if (this.highlightRed)
              canvas.setRgb(0xFF, 0, 0);
            this.drawPreTrackPath(canvas, this.preStart, this.preEnd, points, refX, refY);
          }
          CanvasTransforms.getFontHeight(canvas, savedPenWidth); // change pen size
        }
        
        if (this.showAll || this.keepSelection || this.trackModel.frozen || MapSymbols.navigation == null) {
          this.screenPoint[0] = this.markerPoint[0];
          this.screenPoint[1] = this.markerPoint[1];
          scaleCoords(this.screenPoint);
        } else { // leave the marker to the navigation symbol
          CanvasTransforms.setAntiAlias(canvas, false);     
          canvas.setColor(savedColor);
          return true;
        }
      } else { // draw track marker on the selected node
        this.screenPoint[0] = trackMarker.screenX - refX;
        this.screenPoint[1] = trackMarker.screenY - refY;
        scaleCoords(this.screenPoint); 
      } 
      screenX = this.screenPoint[0]; 
      screenY = this.screenPoint[1];

      // The marker text is drawn only when strictly inside the screen, so points on an edge are
      // excluded, and only when showMarker is set.
      if (0 < screenX && screenX < MapComponent.screenWidth && 0 < screenY && screenY < MapComponent.screenHeight
              && this.showMarker) {
        MapSymbols.drawText(canvas, screenX, screenY);
      }
    }
    
    CanvasTransforms.setAntiAlias(canvas, false);
    canvas.setColor(savedColor);
    if(this.trackModel.frozen) {
      // In frozen mode the icon switches to "close" when the cursor is within the radius of the
      // selected node, where there is one, or the last node.
      boolean btn = trackMarker != null && MathUtil.isWithinSquaredRadius(this.mapView.getCenterX(), this.mapView.getCenterY(), 
              trackMarker.screenX, trackMarker.screenY, orientation);
      if(!btn) {
        // Falls back to the last node when no selected node lies within the radius.
        TrackPoint tpLast = this.trackModel.getLastPoint();
        btn = MathUtil.isWithinSquaredRadius(this.mapView.getCenterX(), this.mapView.getCenterY(), 
              tpLast.screenX, tpLast.screenY, orientation);
      } 
      BitmapImage img = IconLoader.getIconOrDefault(btn ? "close_track.svg" : "pen.svg");
      // The icon sits to the right of and above the screen centre, offset by the pen size.
      CanvasTransforms.release(canvas);           
      canvas.drawImageAligned(img, 
                 MapComponent.halfWidth + MapSymbols.penSize, 
                 MapComponent.halfHeight - (img.getHeight() + MapSymbols.penSize), 
                 0);
    }
       
    return false;
  }

  /**
   * Draws the navigation symbol at markerPoint with heading markerPoint[2]. The colour argument is
   * a fixed constant under autoAnchor with wideStroke, the spur colour under autoAnchor otherwise,
   * and 0 without autoAnchor. The transform is applied only on devices that support scaling.
   */
  public void paintMarker(CanvasGraphics canvas) {
    if (DeviceInfo.instance.supportsScaling())  canvas = applyTransform(canvas);
    this.screenPoint[0] = this.markerPoint[0];
    this.screenPoint[1] = this.markerPoint[1];
    boolean isGSGraphics = canvas instanceof GraphicsSurface;
    scaleCoords(this.screenPoint);
    CanvasTransforms.setAntiAlias(canvas, true);
    if (MapComponent.autoAnchor) {   // paint direction arrow       
      if(this.wideStroke) {
        MapSymbols.navigation.draw(canvas, this.screenPoint[0], this.screenPoint[1],
          this.markerPoint[2],
          true, 15728640);
      } else 
        MapSymbols.navigation.draw(canvas, this.screenPoint[0], this.screenPoint[1],
          this.markerPoint[2],
          true, MapSymbols.spurColor[0]);
    } else {
      MapSymbols.navigation.draw(canvas, this.screenPoint[0], this.screenPoint[1],
          this.markerPoint[2],
          true, 0);
    }
    CanvasTransforms.setAntiAlias(canvas, false);
  }
    
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Repaints only when disabling, so the track disappears from the map.
    if(!enabled) this.mapView.refresh();
  }
  
  /**
   * Reads from the track's current point list rather than pathNodes; an index at or beyond its
   * size gives null.
   */
  public synchronized TrackPoint getSelectedNode() {
    if (this.trackModel == null || this.selectedIndex == -1)
      return null;
    ObjectList<TrackPoint> path = this.trackModel.getPoints();
    return path.size() <= this.selectedIndex ? null : path.elementAt(this.selectedIndex);
  }

  public Track getTrack() {
    return this.trackModel;
  }

  public synchronized void setSelectedIndex(int index) {
    this.selectedIndex = index;
  }

  /**
   * The squares and their sum are computed in long and then clamped to 2000000000 so the result
   * fits in an int; for example dy = 50000 and dx = 0 gives 2500000000, which returns 2000000000.
   */
  protected static int squaredDistance(int lat1, int lon1, int lat2, int lon2) {
    long dy = lat1 - lat2;
    long dx = lon1 - lon2;
    final long dist = dy * dy + dx * dx;
    if (dist > 2000000000L)
      return 2000000000;
    else
      return (int) dist;
  }
  
  @Override
  public boolean isAnchored() {
    return true;
  }  
}
