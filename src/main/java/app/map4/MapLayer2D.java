/*
 * Loads map descriptors into a MapPanel canvas and paints them with route, recorded-track and POI
 * overlays, rotation and a splash/transition logo. Keys, taps, drags, flings, pinches and location
 * fixes are turned into map moves. A map change runs from loadMap or a zoom method through
 * runExclusive into applyMapChange, which closes the open layer, loads the canvas, places the
 * cursor, sets the zoom and reprojects the overlays. The closed flag gates most input and is
 * cleared only by a finished map change. dispatchFix counts its running calls in syncCounter under
 * the layer's monitor, and closeMap and refreshTrack wait there until the count drops.
 */
package app.map4;

import app.airspace.GeoUtils;
import app.archive.ResourceOpener;
import app.core.PropertyManager;
import app.core.ThreadLight;
import app.core.Transform2D;
import app.draw.CanvasTransforms;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.Receiver;
import app.history.LastLocationEntry;
import app.location2.HeadingTracker;
import app.location2.LocationProvider;
import app.location2.TimeoutTimer;
import app.poi2.PoiManager;
import app.map2.MapPanel;
import app.navigation.PointListener;
import app.poi.Poi;
import app.track.Track;
import app.track.TrackPoint;
import app.track.TrackTools;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui2.Alerts;
import app.ui2.AnimationTask;
import app.ui2.CanvasLayer;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.MathUtil;
import app.util.TaskExecutor;
import app.util.TextUtils2;
import device.info.DeviceInfo;
import java.util.Timer;
import java.util.TimerTask;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.MapViewControl;
import fendelor.apps.common.Mode;
import fendelor.apps.common.TrackLayer;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public abstract class MapLayer2D extends CanvasLayer implements MapView2, TrackLayer, MapDataSource
{
  /**
   * Created by the first applyMapChange and reused by later loads; most input and zoom paths
   * dereference it, so they only work once a map has been loaded.
   */
  protected MapPanel canvas2;
  /**
   * True while the latest fix lies on the loaded layer. A fresh load (keepView false) and lost-fix
   * states clear it, and a reload of the same MultiMap puts back the value it had before the
   * change.
   */
  protected boolean selectionActive;
  /**
   * Set by prepareDraw and cleared by clearRepaintDeferred; while it is set, dispatchFix skips its
   * closing redraw.
   */
  private boolean repaintDeferred;
  /**
   * Remembers whether paint last asked the graphics surface to show its indicator, so the surface
   * is hidden once, not on every frame, when zoom drops to 1.
   */
  private boolean showingIndicator;
  /**
   * The coordinate the view considers selected; fixes on the layer, getPosition while not
   * tracking, and setSelectedTarget all overwrite it.
   */
  protected Coordinate selectedTarget;
  protected MapDescriptor2 currentMap;
  protected MapDescriptor currentLayer;
  /**
   * Set by refreshTrack while it waits for fixes and reprojects, and cleared at the end of
   * applyMapChange, refreshTrack and closeWithReset. dispatchFix returns early while it is set,
   * and isMapReady requires it false.
   */
  private boolean busy;
  /**
   * Armed when tracking turns on (devices that are not low end) or when a drag moves more than 50
   * px; the next tap in contains consumes it and may start a fling.
   */
  private boolean pendingRedraw;
  /**
   * Set by the multi-touch and fling callbacks and cleared on pointer release; hold tasks do not
   * move the map while it is set, and contains only disengages tracking on a tap without a drag.
   */
  private boolean dragging;
  protected ZoomHoldTask pendingTask;
  private boolean panning;
  private boolean navigating;
  /**
   * Current map rotation in whole degrees. Pinch rotation subtracts from it without wrapping, so
   * values below 0 or above 360 can occur.
   */
  private int rotation;
  /**
   * Rotation the matrices were last built for; updateRotationMatrix rebuilds them only when
   * rotation differs.
   */
  private int lastRotation;
  /**
   * Heading state saved when a tap disengages tracking; updateInputState restores heading from it
   * when tracking comes back and the saved value is 1.
   */
  private int savedMode;
  /**
   * Receiver state of the previous dispatchFix call, used to suppress the fix status title right
   * after state 1.
   */
  private int lastEventType;
  private PointListener mapListener;
  /**
   * Requested by resetRotation; paint consumes it once, turning towards 0 degrees when the pan
   * control is off.
   */
  private boolean pendingRotationReset;
  /**
   * Lets only one rotation animation run; cleared when that animation resets or when the pointer
   * is released.
   */
  private boolean animatingRotation;
  protected MapTrackLayer trackOverlay;
  protected PoiDrawingPane zoomOverlay;
  protected RouteOverlay routeOverlay;
  private MapRectangle activeTool;
  /**
   * PoiManager enabled state saved when a rectangle tool is installed, so removing the tool can
   * turn POIs back on.
   */
  private boolean savedGpsState;
  /**
   * Scale handed to each new rectangle tool in setActiveTool.
   */
  private float zoomScale = 1.0F;
  /**
   * Starts true so that fixes, touches and painting of the map are ignored until applyMapChange
   * has placed the first layer.
   */
  private boolean closed = true;
  /**
   * Number of dispatchFix calls in progress on devices that are not low end. closeMap and
   * refreshTrack wait on it for up to about forty 100 ms slices before forcing it to zero.
   */
  private int syncCounter = 0;
  /**
   * Points at this layer; rotation and fling animations paint through it, and the logo posts its
   * animations to it.
   */
  private MapLayer2D mainLayer = this;
  /**
   * Re-entry guard for repaintOnce, in case the redraw raises another state dispatch that asks for
   * a repaint.
   */
  private boolean inRepaint = false;
  /**
   * Last tap position in rotated map pixels, written at the end of contains when the tap falls
   * through to the canvas.
   */
  private int[] touchPoint = new int[2];
  /**
   * Test-and-set flag for map changes, read and written through the synchronized
   * setOperationActive. hasKey swallows keys while it is set.
   */
  protected boolean operationActive = false;
  /**
   * -1 means no rotation animation is running. Otherwise it holds the angle in degrees that paint
   * draws this frame.
   */
  private float animatedAngle = -1.0F;
  /**
   * Route heading turned into a map angle, (heading + 90) % 360, or -1 when no route content was
   * drawn; sector snapping uses it.
   */
  private int lastAngle = -1;
  /**
   * Power-of-two zoom of the loaded MultiMap. With getCount2() 3 it is 8, and with 0 or less it is
   * 1. Canvas zoom is zoomFactor times the user scale, and getZoomFactor divides it back out.
   */
  private int zoomFactor = 1;
  /**
   * Rotates about the screen centre and maps raw touch points into the rotated map's pixels.
   */
  private Transform2D rotationMatrix = new Transform2D();
  /**
   * Built with the same angle but about the origin, so it turns pixel offsets (fling steps) rather
   * than absolute points.
   */
  private Transform2D inverseMatrix = new Transform2D();
  private GestureTracker touchGesture = new GestureTracker(this);
  public Object BEGIN_PRINT = new Object();

  /**
   * Runnable to hide the splash logo indicator.
   */
  Runnable hideIndicatorAction =
      new Runnable() {
        @Override
        public void run() {
          if (MapLayer2D.this.logo.isEnabled()) {
            MapLayer2D.this.logo.setEnabled(false);
          }
          MapLayer2D.this.redraw();
        }
      };

  private MapViewControl host;
  protected Timer timer;
  protected SplashLogo logo;
  protected ReticlePane panControl;
  protected DelayedToggle trackingControl;

  /**
   * attachHandler runs before the host, timer and screen size are set up. MapComponent's static
   * screen sizes fall back to this layer's bounds when they are 0 or below, which happens before
   * any sizing has run. All components are resized, the symbol variant is chosen from the display
   * scale, and the heading tracker state is switched off.
   */
  public MapLayer2D(MapViewControl host) {
    this.attachHandler();
    this.host = host;
    this.timer = new Timer();

    int boundsHeight = this.getHeight();
    int boundsWidth = this.getWidth();
    int screenHeight = MapComponent.screenHeight;
    if (screenHeight <= 0) {
      screenHeight = boundsHeight;
    }

    int screenWidth = MapComponent.screenWidth;
    if (screenWidth <= 0) {
      screenWidth = boundsWidth;
    }

    MapComponent.resizeAll(screenWidth, screenHeight, null);
    MapSymbols.setVariant(DeviceInfo.instance.getDisplayScale(screenWidth, screenHeight));
    this.logo =
        new SplashLogo("l_logo.png", null, screenWidth, screenHeight) {
          @Override
          public void startAnimation(AnimationTask task) {
            // The logo has no thread of its own; its animation tasks run on the main layer's event
            // queue.
            MapLayer2D.this.mainLayer.postEvent(task);
          }
        };
    this.panControl = new ReticlePane(this);
    this.trackingControl = createTrackingControl();
    HeadingTracker.applyState(false);
  }

  /**
   * Mode 0 disables the recorded-track overlay. Mode 1 disables it only when the track is missing
   * or full and a route is loaded; for example, a full track plus a loaded route gives false. Any
   * other mode, or a failure reading the property, leaves it enabled.
   */
  private void updateAutoTrack() {
    if (this.trackOverlay == null) {
      return;
    }

    boolean enabled = true;

    try {
      int autoTrackMode = PropertyManager.getInstance().getInt("auto track mode");
      if (autoTrackMode != 0) {
        if (autoTrackMode == 1) {
          boolean trackHasRoom;
          if (this.trackOverlay == null
              || this.trackOverlay.getTrack() == null
              || this.trackOverlay.getTrack().hasMaxPoints()) {
            trackHasRoom = false;
          } else {
            trackHasRoom = true;
          }

          boolean hasRoute;
          if (this.routeOverlay != null && this.routeOverlay.getTrack() != null) {
            hasRoute = true;
          } else {
            hasRoute = false;
          }

          if (!trackHasRoom && hasRoute) {
            enabled = false;
          }
        }
      } else {
        enabled = false;
      }
    } catch (Exception e) {
    }

    this.trackOverlay.setEnabled(enabled);
  }

  /**
   * The returned toggle drives tracking mode. Its hooks read this layer's state: canChange is an
   * auto-following route, isReady is the host being zoomed in, isActive is the pan control, and
   * canEngage is a fix on the layer. State changes switch the pan control and update the position
   * button and heading.
   */
  private DelayedToggle createTrackingControl() {
    return new DelayedToggle() {
      @Override
      protected void onEngage() {
        String lastPos = StringTable.lastPositionLabel;
        // The last position is read from the app's map control, not from this layer, and no entry
        // is added when it is null.
        Coordinate point = AppContext.getApp().getMapControl().getLastPosition();
        if (point != null) {
          AppContext.getApp()
              .getScreenInfo()
              .addEntry(new LastLocationEntry(lastPos, point));
        }
      }

      @Override
      protected void addTimer(TimeoutTimer timeoutTimer) {
        AppContext.getApp().getStateListener().onStateAdded(timeoutTimer);
      }

      @Override
      protected boolean canChange() {
        return MapLayer2D.this.isRouteActive();
      }

      @Override
      protected boolean isReady() {
        return MapLayer2D.this.host.isZoomedIn();
      }

      @Override
      protected boolean isLatchedOn() {
        return HeadingTracker.isStateOn();
      }

      @Override
      protected boolean isActive() {
        return MapLayer2D.this.panControl.isEnabled();
      }

      @Override
      protected boolean canEngage() {
        return MapLayer2D.this.isSelectionActive();
      }

      @Override
      protected void removeTimer(TimeoutTimer timeoutTimer) {
        AppContext.getApp().getStateListener().onStateRemoved(timeoutTimer);
      }

      @Override
      protected void setLatch(boolean enabled) {
        HeadingTracker.applyEnabled(enabled);
        // Turning the latch on moves the position button from flag 2 to flag 64; turning it off
        // leaves the flags alone.
        if (enabled) {
          MapView.posButton.clearFlags(2);
          MapView.posButton.addFlags(64);
        }
      }

      @Override
      protected void onStateChanged(boolean enabled) {
        // The previous state must be read before the pan control is switched, or updateInputState
        // would see the same value twice and do nothing.
        boolean wasEnabled = isActive();
        MapLayer2D.this.panControl.setEnabled(enabled);
        MapLayer2D.this.updateInputState(wasEnabled, enabled);
      }

      @Override
      protected void setPowered(boolean powered) {
        MapLayer2D.this.panControl.setPointerVisible(powered);
      }

      @Override
      protected void setPowerLevel(int level) {
        MapLayer2D.this.panControl.setZoomLevel(level);
      }

      @Override
      protected void clearState() {
        CanvasTransforms.startApp();
      }
    };
  }

  /**
   * Installs a rectangle selection tool whose status text goes to the host. Clearing it removes
   * the tool and restores POI drawing through setActiveTool(null).
   */
  private void showRouteDialog(boolean flag) {
    this.setActiveTool(
        new MapRectangle(this, flag) {
          @Override
          public void setStatus(String text) {
            MapLayer2D.this.host.setStatus(text, -1, false);
          }

          // The compact rectangle (showRouteMenu) saves the area's tiles to the cache; the other
          // (setMenuOpen) deletes them. Each dialog closes its own rectangle.
          @Override
          protected void onFirstAction() {
            MapLayer2D.this.showLoadDialog();
          }

          @Override
          protected void onSecondAction() {
            MapLayer2D.this.showSaveDialog();
          }

          @Override
          protected void onClear() {
            MapLayer2D.this.setActiveTool(null);
          }
        });
  }

  /**
   * Metres per pixel across the view: the position is projected to a pixel, the point one view
   * width to the right is read back, and their distance is divided by the width. For example, 2400
   * m over 480 px gives 5. It returns 0 without a layer or position, or when the edge point comes
   * back null.
   */
  private float measureZoomScale() {
    if (this.currentLayer != null) {
      Coordinate point = this.getPosition();
      if (point != null) {
        int[] pixel = this.currentLayer.getInfo().projection.toPixel(point);
        Coordinate edgePoint = this.currentLayer.toPoint(pixel[0] + this.getWidth(), pixel[1]);
        if (edgePoint != null) {
          return (float) point.distanceTo(edgePoint) / this.getWidth();
        }
      }
    }

    return 0.0F;
  }

  private int[] getLayerPath(Coordinate position) {
    // Null when the map is closed or there is no position; otherwise the layer pixel for the
    // position.
    return !this.closed && position != null ? this.currentLayer.locate(position) : null;
  }

  private void repaintOnce() {
    if (!this.inRepaint) {
      this.inRepaint = true;
      this.redraw();
      this.releaseLayers();
      this.inRepaint = false;
    }
  }

  /**
   * Hands each overlay to MapComponent.refreshOne after a repaint or when a fling ends; null
   * overlays are passed as they are.
   */
  private void releaseLayers() {
    MapComponent.refreshOne(this.zoomOverlay);
    MapComponent.refreshOne(this.trackOverlay);
    MapComponent.refreshOne(this.routeOverlay);
  }

  /**
   * The same angle goes to the host as its zoom level and to the POI overlay as its rotation.
   */
  private void applyRotation(int degrees) {
    this.host.setZoomLevel(degrees);
    PoiDrawingPane overlay = this.zoomOverlay;
    if (overlay != null) {
      overlay.setRotation(degrees);
    }
  }

  /**
   * Returns false without touching the map when another map change already holds the flag. Only
   * the caller that set the flag clears it again.
   */
  private boolean runExclusive(boolean flag, MapDescriptor2 descriptor, Coordinate point, int scale) {
    // setOperationActive returns the old value, so true here means another change is already
    // running and this call must leave the flag alone.
    if (this.setOperationActive(true)) {
      return false;
    }
    try {
      return this.applyMapChange(flag, descriptor, point, scale);
    } finally {
      this.setOperationActive(false);
    }
  }

  /**
   * Flag true keeps the current view and selection, and flag false is a fresh load. It returns
   * false when the request only recentred the same layer, and true after a new layer has been
   * placed, zoomed and had its overlays reprojected. The logo shows the map name while loading and
   * can play a scaled snapshot transition between levels.
   */
  private boolean applyMapChange(boolean flag, MapDescriptor2 descriptor, Coordinate point, int scale) {
    MapDescriptor2 newMap = descriptor;
    Coordinate target = point;
    this.logo.setLogo(null, null);
    boolean wasSelectionActive = this.selectionActive;
    MapDescriptor2 previousMap = this.currentMap;
    MapDescriptor layer;
    boolean sameMap;
    // A plain MapDescriptor becomes the layer and the current map stays; a MultiMap sets
    // zoomFactor and builds a loader for its current index. Any other descriptor gives a null
    // layer.
    if (descriptor instanceof MapDescriptor) {
      layer = (MapDescriptor) descriptor;
      newMap = previousMap;
      sameMap = false;
    } else if (descriptor instanceof MultiMap) {
      int zoompower = descriptor.getCount2();
      // With getCount2() 2 the factor is 1 << 2 = 4; with 0 or a negative count it stays 1.
      this.zoomFactor = zoompower >= 1 ? 1 << zoompower : 1;
      // sameMap is set when the same MultiMap is loaded again, so the selection state saved before
      // the change is put back afterwards.
      sameMap =
          this.currentMap != null
              && descriptor.getRelativePath().equals(this.currentMap.getRelativePath());
      layer = descriptor.createLoader();
    } else {
      layer = null;
      newMap = previousMap;
      sameMap = false;
    }

    // The logo scales its snapshots by the map's factor; a plain layer keeps the previous factor.
    this.logo.scale = this.zoomFactor;
    if (point instanceof TrackPoint) {
      // A TrackPoint target goes to TrackTools with the new layer and a scratch two-int buffer
      // before it is used for placement.
      TrackTools.applyResult((TrackPoint) point, layer, new int[2]);
    }

    // Same layer again: only recenter on the requested point.
    if (flag
        && layer.equals(this.currentLayer)
        && layer.getOwner().equals(this.currentLayer.getOwner())) {
      if (point != null && layer.coversPoint(point)) {
        PoiDrawingPane overlay = this.zoomOverlay;
        if (overlay != null) {
          overlay.refresh();
        }
        this.canvas2.setTarget(point);
      }

      // The logo is cleared even when the point was off the layer, and false tells callers that no
      // new layer was loaded.
      this.logo.setEnabled(false);
      this.logo.setVisible(false);
      MapView3.refreshCurrent();
      return false;
    }

    BitmapImage image;
    // A fresh load drops the selection and tells the tracking control about it; no transition
    // snapshot is made.
    if (!flag) {
      this.selectionActive = false;
      this.trackingControl.onFocus(flag);
      image = null;
    } else if (this.logo.hasAnimation() && this.logo.animation.image != null) {
      float ratio = (float) this.currentLayer.getScaleRatio(layer);
      if ((ratio > 1.3F || ratio < 0.7F) && !this.logo.isEnabled() && !this.logo.visible) {
        MapView3 canvas = this.canvas2;
        int viewState;
        // While tracking is held on a rotated map, the snapshot uses the same snapped sector angle
        // that paint would use, so the transition matches the drawn map.
        if (this.trackingControl.isHeld() && this.isRotated()) {
          viewState = HeadingTracker.findSector(30, this.rotation, this.lastAngle);
        } else {
          viewState = this.rotation;
        }

        image = canvas.renderToImage(1, viewState, false, this.logo.animation.image, false);
        if (image != null) {
          // loadPending marks the canvas as mid-load until the end of this method clears it, and
          // hideIndicatorAction runs when the transition finishes.
          canvas.loadPending = true;
          SplashLogo splash = this.logo;
          splash.visible = true;
          splash.whenDone(this.hideIndicatorAction);
          this.logo.startTransition(image, 1.0F, ratio);
          this.logo.setEnabled(true);
        } else {
          this.logo.setVisible(true);
          this.logo.setVisible(false);
          this.redraw();
        }
      } else {
        image = null;
      }
    } else {
      image = null;
    }

    // An open layer is closed first. The route overlay stays enabled only when its selected node
    // lies on the new layer.
    if (!this.closed) {
      MapTrackLayer route = this.routeOverlay;
      if (route != null) {
        TrackPoint first = route.getSelectedNode();
        if (first != null && layer.coversPoint(first)) {
          this.closeMap(flag, false);
        } else {
          this.closeMap(flag, true);
        }
      } else {
        this.closeMap(flag, true);
      }
    }

    this.currentLayer = layer;
    // A null newMap means the incoming descriptor was a plain layer, so the current map stays as it
    // is.
    if (newMap != null) {
      this.currentMap = newMap;
    }

    if (sameMap) {
      this.selectionActive = wasSelectionActive;
    }

    // The logo caption is the layer name, with the map type added for a MultiMap.
    MapDescriptor.MapInfo mapinfo = layer.getInfo();
    MapDescriptor2 map = this.currentMap;
    MultiMap multiMap;
    if (map instanceof MultiMap) {
      multiMap = (MultiMap) map;
      this.logo.setLogo("map.svg", mapinfo.name + " " + multiMap.getCurrentMapType());
    } else {
      this.logo.setLogo("map.svg", mapinfo.name);
      multiMap = null;
    }

    // Without a transition, the logo is shown as a static loading indicator and a repaint makes it
    // visible before the slow load below.
    if (image == null) {
      this.logo.setEnabled(true);
      this.redraw();
    }

    // The first load creates the canvas and all three overlays; later loads reuse the canvas and
    // pass the heading state only while tracking is held, otherwise 0.
    MapPanel canvas2 = this.canvas2;
    if (canvas2 == null) {
      canvas2 = this.createCanvas(layer);
      this.canvas2 = canvas2;
      this.routeOverlay =
          new RouteOverlay(this, canvas2, MapSymbols.spurColor) {
            @Override
            public void onEndOfTrack() {
              // Reaching the end of the route adds the current centre to the point listener given
              // to requestData.
              MapLayer2D.this.getData().addPoint(MapLayer2D.this.getCenter());
            }

            @Override
            public void setTrackActive(boolean active) {
              super.setTrackActive(active);
              if (active) {
                // Activating the route track also turns on the current-location display and
                // engages tracking mode.
                setCurrentLocation(true);
              }

              MapLayer2D.this.trackingControl.setEngaged(active);
            }
          };
      this.trackOverlay = new MapTrackLayer(this, canvas2, MapSymbols.trackColor);
      this.updateAutoTrack();
      this.zoomOverlay = new PoiDrawingPane(this);
    } else if (this.isBusy()) {
      this.canvas2.loadMap(layer, HeadingTracker.state, point);
    } else {
      this.canvas2.loadMap(layer, 0, point);
    }

    if (descriptor instanceof MultiMap) {
      this.canvas2.onTileReady((MultiMap) descriptor);
    }

    // A fresh load enables the canvas and puts the host into following mode.
    if (!flag) {
      this.canvas2.setEnabled(true);
      this.host.setFollowing(true);
    }

    // For a bounded canvas the cursor is placed on the requested point, on the MultiMap box centre
    // when the point lies outside the box, on the previous selection, or else on the layer centre.
    // The user scale is applied after placement. An unbounded canvas only gets the cursor at 0,0
    // and keeps its zoom.
    if (!canvas2.isUnbounded()) {
      int[] centerPixel = layer.getCenterPixel();
      BoundingBox bounds = multiMap != null ? multiMap.boundingBox : null;
      boolean replaced;
      if (bounds != null && !bounds.containsPoint(point)) {
        target = multiMap.boundingBox.getCenter();
        centerPixel = layer.locate(multiMap.boundingBox.getCenter());
        replaced = true;
      } else {
        replaced = false;
      }

      if (target != null && layer.coversPoint(target)) {
        int[] pixel = layer.locate(target);
        // replaced means the point was replaced by the box centre, so the cursor goes to the layer
        // centre and the target is left unchanged.
        if (!replaced && layer.isPointVisible(pixel[0], pixel[1])) {
          // The forced refresh happens only when a transition is showing and the view is kept, so
          // the snapshot is replaced by real tiles.
          boolean forceRefresh = this.logo.visible && flag;
          placeCursor(canvas2, pixel[0], pixel[1], forceRefresh, target);
          this.selectedTarget = target;
        } else {
          placeCursor(canvas2, centerPixel[0], centerPixel[1], false, target);
        }
      } else {
        // Without a usable target, the last selection is reused if it is still on the new layer
        // and visible; otherwise the cursor goes to the layer centre with no target.
        Coordinate previousTarget = this.selectedTarget;
        if (previousTarget != null && layer.coversPoint(previousTarget)) {
          int[] targetPixel = layer.locate(this.selectedTarget);
          if (layer.isPointVisible(targetPixel[0], targetPixel[1])) {
            placeCursor(canvas2, targetPixel[0], targetPixel[1], false, this.selectedTarget);
          } else {
            placeCursor(canvas2, centerPixel[0], centerPixel[1], false, null);
          }
        } else {
          placeCursor(canvas2, centerPixel[0], centerPixel[1], false, null);
        }
      }

      this.logo.setVisible(false);
      this.logo.setEnabled(false);
      this.closed = false;
      this.setZoomLevel(scale);
    } else {
      this.logo.setVisible(false);
      this.logo.setEnabled(false);
      placeCursor(canvas2, 0, 0, false, null);
      this.closed = false;
    }

    // Overlays are reprojected onto the layer before loadPending and busy are cleared, so the
    // first real paint shows projected tracks.
    this.setLayerAndRefresh(this.currentLayer);
    canvas2.loadPending = false;
    this.redraw();
    this.busy = false;
    // Only a fresh load prepares the logo's next animation image and reads the zoom distances of
    // the current layer.
    if (!flag) {
      this.logo.prepareAnimationImage();
      this.getPositionHistoryPoints();
    }

    // The host hears about finished loads only for MultiMaps.
    if (multiMap != null) {
      this.host.onMapLoaded(this, flag);
    }

    MapView3.refreshCurrent();
    return true;
  }

  private float[] toScreenCoords(float[] coords) {
    // Done in place. Rotations of 0 and 360 leave the point as it is; otherwise a raw touch point
    // is turned about the screen centre into map pixels.
    if (this.isRotated()) {
      this.rotationMatrix.transformPoints(coords, 0, coords, 0, 1);
    }

    return coords;
  }

  private float[] toLayerCoords(float[] coords) {
    // Turns an offset in place about the origin, so a fling step follows the rotated map;
    // unrotated maps leave it unchanged.
    if (this.isRotated()) {
      this.inverseMatrix.transformPoints(coords, 0, coords, 0, 1);
    }

    return coords;
  }

  private void setActiveTool(MapRectangle tool) {
    // The POI state is saved before POIs are turned off, so the value restored later is the one
    // from before the tool. Removing a tool turns POIs back on only when they were on.
    if (tool != null) {
      this.savedGpsState = PoiManager.getInstance().isEnabled();
      PoiManager.getInstance().setActive(false);
      this.zoomOverlay.refresh();
      tool.setScale(this.zoomScale);
      tool.showPrompt();
    } else if (this.savedGpsState) {
      PoiManager.getInstance().setActive(this.savedGpsState);
      this.zoomOverlay.refresh();
    }

    this.activeTool = tool;
  }

  /**
   * The route is reprojected with its overlay briefly disabled and then put back to its earlier
   * enabled state. The recorded track then gets the new layer, the route start point becomes the
   * scroll marker if the layer has one, and the POIs are refreshed.
   */
  private void setLayerAndRefresh(MapDescriptor layer) {
    this.currentLayer = layer;
    MapTrackLayer route = this.routeOverlay;
    if (route != null && route.getTrack() != null) {
      boolean wasEnabled = this.routeOverlay.isEnabled();
      this.routeOverlay.setEnabled(false);
      this.refreshTrack(this.routeOverlay.getTrack(), true, false);
      this.routeOverlay.setEnabled(wasEnabled);
    }

    MapTrackLayer tracks = this.trackOverlay;
    if (tracks != null) {
      tracks.updateTrackData(layer);
    }

    MapTrackLayer routeLayer = this.routeOverlay;
    if (routeLayer != null) {
      Track track = routeLayer.trackModel;
      if (track != null) {
        TrackPoint routeStart = track.findFirstPoint(StringTable.routeStartName, layer);
        if (routeStart != null) {
          this.addPoint(routeStart, true);
        }
      }
    }

    PoiDrawingPane overlay = this.zoomOverlay;
    if (overlay != null) {
      overlay.refresh();
    }
  }

  /**
   * Does nothing while closed. Switching tracking off clears both button flags, the heading and
   * host following, and the route scale. Switching it on from off restores heading when savedMode
   * is 1, or sets flag 2 when no button flag is set, and then refreshes the location. The route's
   * keep-selection is cleared in both cases.
   */
  private void updateInputState(boolean wasEnabled, boolean nowEnabled) {
    if (this.closed) {
      return;
    }

    if (wasEnabled && !nowEnabled) {
      MapView.posButton.clearFlags(2);
      MapView.posButton.clearFlags(64);
      HeadingTracker.applyState(false);
      this.host.setFollowing(false);
      this.routeOverlay.setScale(0);
      this.canvas2.refresh();
      this.host.invalidate();
    }

    if (!wasEnabled) {
      this.host.setFollowing(nowEnabled);
      if (nowEnabled) {
        boolean locationButtonActive = MapView.posButton.hasFlags(2);
        boolean circleButtonActive = MapView.posButton.hasFlags(64);
        // savedMode 1 comes from tapping off tracking in contains. It turns heading back on once,
        // then resets to 0. Without a saved mode, flag 2 is set only when neither flag 2 nor flag
        // 64 is set.
        if (this.savedMode == 1) {
          HeadingTracker.applyState(true);
          HeadingTracker.state = this.savedMode;
          this.savedMode = 0;
          MapView.posButton.clearFlags(2);
          MapView.posButton.addFlags(64);
        } else if (!locationButtonActive && !circleButtonActive) {
          MapView.posButton.addFlags(2);
        }

        LocationProvider.refreshLocation();
        this.host.invalidate();
      }

      // On devices that are not low end, the next tap after tracking starts may fling the map.
      if (!DeviceInfo.instance.isLowEnd()) {
        this.pendingRedraw = true;
      }
    }

    this.routeOverlay.setKeepSelection(false);
  }

  /**
   * On low-end devices the target coordinate is set directly, and nothing happens when it is null.
   * Other devices scroll the view to centre the pixel (the tiles around it load).
   */
  private static void placeCursor(MapPanel panel, int x, int y, boolean forceRefresh, Coordinate target) {
    // Low-end devices jump to the coordinate without scrolling or loading the surrounding tiles.
    if (DeviceInfo.instance.isLowEnd()) {
      if (target != null) {
        panel.setTarget(target);
      }
    } else {
      panel.moveAndRefresh(x, y, forceRefresh);
    }
  }

  /**
   * Apply a map view state that was saved as a MapMarker, and pick the
   * closest zoom level index for the given MultiMap.
   *
   * @param marker  the saved map view state
   * @param multiMap  the map to restore the view state to
   * @return if > 1 the map was scaled for the exact zoom level otherwise 1
   */
  private int applyViewState(MapMarker marker, MapDescriptor2 multiMap) {
    // Restores tracking engagement, the heading latch and the rotation (a weight of -1 means none)
    // from the marker. It then chooses the MultiMap index whose scale is closest to the marker
    // distance. An extra scale is worked out only at index 0, the finest level.
    if (marker != null) {
      this.trackingControl.setEngagedPreserving(marker.enabled);
      HeadingTracker.applyEnabled(marker.pinned);
      float rotation = marker.weight;
      if (rotation != -1.0F) {
        this.setRotationAngle(rotation);
      }

      if (multiMap != null) {
        double scaleFactor = marker.distance;
        if (scaleFactor != -1.0D && multiMap instanceof MultiMap) {
          MultiMap multiMapInstance = (MultiMap) multiMap;

          int zoomLevel = multiMapInstance.findClosestIndex(scaleFactor);
          if (zoomLevel >= 0) {
            multiMapInstance.setCurrentIndex(zoomLevel);

            if (zoomLevel == 0) {
              double a = multiMapInstance.createLoader().getScale();
              double b = this.zoomFactor;
              // The layer scale per unit of zoom, divided by the saved distance and rounded. For
              // example, scale 400 with factor 2 gives 200, and a distance of 50 gives (int)(4 +
              // 0.5) = 4. Results from 2 to 7 are used; anything else falls back to 1.
              double c = a / b;
              if (c > 0.0D) {
                int d = (int) (c / marker.distance + 0.5D);
                if (d >= 2 && d < 8) {
                  return d;
                }
              }
            }
          }
        }
      }
    }

    return 1;
  }

  @Override
  public void setPosition(int x, int y) {
    // A press start only goes to the tracking control, which times a long press.
    this.trackingControl.onPressStart(x, y);
  }

  /**
   * Synchronized so that wait() can release the monitor for dispatchFix calls in progress. It
   * waits up to about forty 100 ms slices for syncCounter to reach 0 and then forces it to 0 and
   * logs. Low-end devices do not count fixes, so there is nothing to wait for. The canvas is reset
   * and the layer is dropped in every case.
   */
  public synchronized void closeMap(boolean keep, boolean disableRoute) {
    // closed is set before waiting, so new fixes stop at their first check instead of adding to
    // the count.
    this.closed = true;
    int syncCtr = 40;
    if (!DeviceInfo.instance.isLowEnd()) {
      while (this.syncCounter > 0) {
        int next = syncCtr - 1;
        if (syncCtr <= 0) {
          syncCtr = next;
          break;
        }

        try {
          wait(100L);
        } catch (InterruptedException irex) {
        }
        syncCtr = next;
      }

      if (syncCtr <= 0) {
        this.syncCounter = 0;
        Logger2.errorLine("MapCanvas sync. Error!");
      }
    }

    if (this.canvas2 != null) {
      this.canvas2.reset();
    }

    this.currentLayer = null;
    // The tracking control hears whether the map is being kept for a reload.
    this.trackingControl.onVisibility(keep);
    // keep true keeps the map and selection for an immediate reload. keep false fully closes the
    // map and shuts down the resource opener.
    if (!keep) {
      this.selectionActive = false;
      this.logo.setLogo(null, null);
      this.logo.setVisible(true);
      this.logo.setEnabled(true);
      if (this.canvas2 != null) {
        this.canvas2.setEnabled(false);
      }

      if (disableRoute && this.routeOverlay != null) {
        this.routeOverlay.setEnabled(false);
      }

      this.currentMap = null;
      ResourceOpener.shutdown();
    }
  }

  @Override
  public boolean isSelectionActive() {
    return this.selectionActive;
  }

  @Override
  public boolean hasAnnouncement() {
    // A selected POI is opened only while the POI overlay exists and is enabled; otherwise false.
    MapComponent overlay = this.zoomOverlay;
    if (overlay != null && overlay.isEnabled()) {
      return this.zoomOverlay.openSelectedPoi();
    }
    return false;
  }

  /**
   * The canvas reports states to the layer, which ignores them while the logo covers the map.
   * State 1 repaints, state 2 shows the view title and repaints once with overlay refresh, and
   * state 3 clears the title and repaints. States 2 and 3 act only while a map is open.
   */
  protected MapPanel createCanvas(MapDescriptor descriptor) {
    return new MapPanel(this, descriptor, this.logo) {
      @Override
      public void dispatchState(int e) {
        MapLayer2D layer = MapLayer2D.this;
        if (layer.logo.visible) {
          return;
        }
        if (e != 1) {
          if (e != 2) {
            if (e == 3 && !layer.closed) {
              MapLayer2D.this.host.showTitle(null, 1);
              MapLayer2D.this.redraw();
            }
          } else if (!layer.closed) {
            MapLayer2D.this.host.showTitle(MapView.title, 1);
            MapLayer2D.this.repaintOnce();
          }
        } else {
          layer.redraw();
        }
      }
    };
  }

  @Override
  public MapDescriptor2[] getDescriptors() {
    // Always one element, which is null when no map is loaded.
    return new MapDescriptor2[] {this.currentMap};
  }

  @Override
  public void setFilter(Poi poi) {
    PoiDrawingPane overlay = this.zoomOverlay;
    if (overlay != null) {
      overlay.selectPoi(poi);
    }
  }

  /**
   * False without a canvas. True (swallowed) while the canvas is busy or a map change is running.
   * Key 8 goes to an auto-following route, or else opens the selected POI. Other keys move the map
   * by a step: a positive result notifies the host of the new position, 0 counts as handled, and a
   * negative result lets the key fall through.
   */
  @Override
  public boolean hasKey(int keyCode) {
    MapView3 view = this.canvas2;
    if (view != null) {
      if (!view.isBusy() && !this.operationActive) {
        // The key code is mapped before the tracking control sees it, and the tracking control
        // gets both forms.
        int key = this.canvas.mapKeyCode(keyCode);
        this.trackingControl.onPointerPressed(key, keyCode);
        if (key == 8) {
          if (this.isRouteActive()) {
            this.routeOverlay.handleCommand(key, keyCode);
            return true;
          }
          return this.hasAnnouncement();
        }

        int moved = this.canvas2.moveByStep(key, keyCode);
        if (moved > 0) {
          this.host.onPositionChanged(this.getPosition());
        }
        return moved > -1;
      }
      return true;
    }

    return false;
  }

  @Override
  public MapDescriptor2 getCurrentDescriptor() {
    return this.getCurrentMap();
  }

  /**
   * The cacher is built with the tool's two corners and the current map cast to MultiMap, so a
   * non-MultiMap map fails the cast. The tool is removed right after the dialog is shown, because
   * the corners have already been read.
   */
  public void showSaveDialog() {
    this.setMenuOpen(false);
    this.host.setDialogOpen(true);
    DisplayController2.getScreen()
        .setCurrent(
            new OfflineMapCacher(
                this.getSelectionPoints(), (MultiMap) this.getCurrentMap(), false) {
              @Override
              public void hide() {
                MapLayer2D.this.host.setDialogOpen(false);
                DisplayController2.getScreen().setCurrent(MapLayer2D.this.host);
                Alerts.showAlert(StringTable.cacheSavedTitle, StringTable.cacheSavedMessage);
              }
            });
    this.setActiveTool(null);
  }

  /**
   * The load variant passes true to the cacher. On hide, getRemainingText fills storage[0] with
   * the alert detail, and its result chooses between the loaded and failed messages.
   */
  public void showLoadDialog() {
    this.showRouteMenu(false);
    this.host.setDialogOpen(true);
    DisplayController2.getScreen()
        .setCurrent(
            new OfflineMapCacher(
                this.getSelectionPoints(), (MultiMap) this.getCurrentMap(), true) {
              @Override
              public void hide() {
                MapLayer2D.this.host.setDialogOpen(false);
                DisplayController2.getScreen().setCurrent(MapLayer2D.this.host);
                String[] storage = new String[1];
                Alerts.showSimpleAlert(
                    !this.getRemainingText(storage)
                        ? StringTable.cacheLoadedMessage
                        : StringTable.cacheLoadFailedMessage,
                    storage[0]);
              }
            });
    this.setActiveTool(null);
  }

  @Override
  public PointListener getData() {
    return this.mapListener;
  }

  /**
   * The MultiMap's distances for the current layer, which pinch-zoom steps use; null for other
   * maps or without a layer.
   */
  public float[] getPositionHistoryPoints() {
    MapDescriptor2 map = this.currentMap;
    if (map instanceof MultiMap) {
      MapDescriptor layer = this.currentLayer;
      if (layer != null) {
        return ((MultiMap) map).getDistances(layer);
      }
    }

    return null;
  }

  @Override
  public void paint(CanvasGraphics canvas) {
    try {
      if (!this.closed && this.canvas2 != null && !this.logo.visible) {
        // An enabled logo means a zoom or scale transition is playing, so it paints instead of the
        // map, and the hide action is registered again for its end.
        if (this.logo.isEnabled()) {
          this.logo.handleKey(canvas);
          this.logo.whenDone(this.hideIndicatorAction);
        } else {
          MapView3 mapView = this.canvas2;
          int zoomX = MapComponent.getViewX();
          int zoomY = MapComponent.getViewY();
          boolean zoomedIn = this.panControl.isEnabled();
          int zoomLevel = this.currentZoom();
          boolean rotated = this.isRotated();
          GraphicsSurface graphics;
          if (canvas instanceof GraphicsSurface) {
            graphics = (GraphicsSurface) canvas;
          } else {
            graphics = null;
          }

          // With the pan control on, the map turns to the snapped sector of rotation and route
          // angle, or back to 0 for a manual rotation without heading. Otherwise it keeps its
          // rotation, unless a reset request turns it to 0 once.
          int targetRotation;
          if (zoomedIn) {
            if (!rotated || HeadingTracker.state != 0) {
              targetRotation = HeadingTracker.findSector(30, this.rotation, this.lastAngle);
            } else {
              targetRotation = 0;
            }
          } else if (!this.pendingRotationReset) {
            targetRotation = this.rotation;
          } else {
            this.pendingRotationReset = false;
            targetRotation = 0;
          }

          this.updateRotationMatrix();
          if (graphics != null) {
            // At zoom 1, the surface indicator is hidden once the map is unrotated or a rotation
            // animation is running; otherwise it is marked to show.
            if (zoomLevel <= 1 && (!rotated || this.animatedAngle != -1.0F)) {
              if (this.showingIndicator) {
                this.showingIndicator = false;
                graphics.setVisible(false);
              }
            } else {
              this.showingIndicator = true;
            }

            // During an animation, the surface and overlays follow animatedAngle. Otherwise a
            // differing target starts an animation; for example, rotation 90 and target 0 animate
            // from 270 to 360. The overlays are drawn at the current rotation in the meantime.
            if (HeadingTracker.state != 0 || rotated) {
              if (this.animatedAngle > -1.0F) {
                graphics.setZoom(this.animatedAngle);
                this.applyRotation(360 - (int) this.animatedAngle);
              } else {
                if (this.rotation != targetRotation) {
                  this.animateRotation(360 - this.rotation, 360 - targetRotation, targetRotation);
                }

                this.applyRotation(this.rotation);
                if (rotated) {
                  graphics.setVisible(this.showingIndicator);
                  graphics.setZoom(360 - this.rotation);
                }
              }
            }

            // Above zoom 1 the surface gets the zoom level before the map is drawn and its
            // reciprocal afterwards; at zoom 4 that is 4, then 0.25.
            if (zoomLevel > 1) {
              graphics.setVisible(this.showingIndicator);
              graphics.setOpacity(zoomLevel);
            }
          }

          // The extra transform pass is used only in 3D display mode with no user scale.
          boolean useDrawPass = DisplayController2.use3D && this.getZoomFactor() == 1;

          if (useDrawPass) {
            CanvasTransforms.applyTransform(canvas);
          }

          // When the map view does not paint, the logo's last animation image is drawn at the
          // origin instead.
          if (!mapView.handleKey(canvas)) {
            if (this.logo.hasAnimation() && this.logo.animation.image != null) {
              canvas.drawImageAligned(this.logo.animation.image, 0, 0, 20);
            }

            if (useDrawPass) {
              CanvasTransforms.restoreTransform(canvas);
            }
          }

          if (graphics != null && zoomLevel > 1) {
            graphics.setOpacity(1.0F / zoomLevel);
          }

          // Overlays are drawn only when the map view has items, and the route goes first because
          // its hit result decides the marker, the route angle and the reticle style.
          if (mapView.hasItems()) {
            boolean routeEnabled = this.routeOverlay.isEnabled();
            boolean routeContentHit;

            if (routeEnabled) {
              routeContentHit = this.routeOverlay.paintRoute(canvas, false, zoomX, zoomY);
            } else {
              this.lastAngle = -1;
              routeContentHit = false;
            }

            if (this.trackOverlay != null && this.trackOverlay.isEnabled()) {
              this.trackOverlay.paintRoute(canvas, false, zoomX, zoomY);
            }

            if (this.zoomOverlay != null && this.zoomOverlay.isEnabled()) {
              this.zoomOverlay.paintPois(canvas, zoomX, zoomY);
            }

            if (routeContentHit) {
              if (zoomedIn) {
                this.routeOverlay.paintMarker(canvas);
              }

              if (!this.routeOverlay.showAll) {
                // The route heading becomes a map angle: heading 0 gives 90 and heading 300 gives
                // 30. showAll clears it.
                this.lastAngle = (this.routeOverlay.heading + 90) % 360;
              } else {
                this.lastAngle = -1;
              }

              // A route start marker hides the reticle for this frame.
              if (this.routeOverlay.hasStartMarker) {
                zoomedIn = false;
              }
            } else {
              this.lastAngle = -1;
            }

            if (zoomedIn) {
              ReticlePane p = this.panControl;
              // When route content is on screen, the reticle is drawn without its centre so it
              // does not cover the route marker.
              if (routeEnabled && routeContentHit) {
                p.drawWithoutCentral(canvas);
              } else {
                p.handleKey(canvas);
              }
            }

            if (this.activeTool != null) {
              this.activeTool.paint(canvas);
            }

            mapView.drawEdges(canvas);
            if (useDrawPass) {
              CanvasTransforms.restoreTransform(canvas);
            }
            MapComponent.locked = true;
          } else if (useDrawPass) {
            CanvasTransforms.restoreTransform(canvas);
          }
        }
      } else {
        this.logo.handleKey(canvas);
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
      Logger2.logErrorDetail(StringTable.paintErrorMessage, ex);
    }
  }

  @Override
  public void flush() {
    super.flush();
    int width = this.getWidth();
    int height = this.getHeight();
    this.logo.pointerPressed(width, height);
    MapView3 view = this.canvas2;
    if (view != null && !this.closed) {
      try {
        view.pointerPressed(width, height);
      } catch (IllegalArgumentException e) {
        this.close();
        Alerts.showNotice(StringTable.errorTitle, StringTable.resizeErrorMessage);
        throw e;
      }
    } else {
      MapComponent.resizeAll(width, height, null);
    }

    this.redraw();
  }

  @Override
  public int getCurrentIndex() {
    // Non-MultiMap maps report index 0.
    MapDescriptor2 map = this.currentMap;
    if (map instanceof MultiMap) {
      return ((MultiMap) map).getCurrentIndex();
    }

    return 0;
  }

  public Coordinate[] getSelectionPoints() {
    MapRectangle tool = this.activeTool;
    // Both corners of the active rectangle tool; without a tool, two nulls.
    if (tool != null) {
      return new Coordinate[] {tool.getFirstPoint(), this.activeTool.getSecondPoint()};
    }

    return new Coordinate[] {null, null};
  }

  @Override
  public void addPoint(TrackPoint point, boolean hideMarker) {
    if (point == null) {
      this.scrollCanvasTo(0, 0, hideMarker, 0, 0);
    } else {
      int screenX = point.screenX;
      int screenY = point.screenY;
      this.scrollCanvasTo(screenX, screenY, hideMarker, screenX, screenY);
    }
  }

  public boolean isRotated() {
    // 0 and 360 both mean north up; any other value, including negatives from pinch rotation,
    // counts as rotated.
    int angle = this.rotation;
    return angle != 0 && angle != 360;
  }

  @Override
  public boolean isVisible() {
    return !this.isOpen();
  }

  @Override
  public MapMarker getCameraState() {
    MapMarker marker = new MapMarker();
    MapDescriptor layer = this.currentLayer;
    if (layer != null) {
      double layerScale = layer.getScale();
      double zoom = this.currentZoom();
      marker.distance = layerScale / zoom;
    }

    marker.enabled = this.trackingControl.isHeld();
    marker.pinned = HeadingTracker.isStateOn();
    marker.weight = this.rotation;
    marker.target = this.getPosition();
    return marker;
  }

  @Override
  public void dispose() {
    if (!this.closed) {
      this.closed = true;
      this.close();
      this.redraw();
    }

    Timer timer = this.timer;
    if (timer != null) {
      timer.cancel();
      this.pendingTask = null;
    }
  }

  /**
   * Rebuilds both matrices only when the rotation changed since the last build. The touch matrix
   * turns about the screen centre and the offset matrix turns about the origin, both by the same
   * angle.
   */
  public void updateRotationMatrix() {
    int previous = this.lastRotation;
    int current = this.rotation;
    if (previous != current) {
      this.lastRotation = current;
      this.rotationMatrix.rotateAbout(
          (float) Math.toRadians(current), this.getWidth() / 2, this.getHeight() / 2);
      this.inverseMatrix.rotateAbout((float) Math.toRadians(this.lastRotation), 0.0F, 0.0F);
    }
  }

  @Override
  public boolean containsRect(int a, int b, int c, int d) {
    if (this.closed) {
      return false;
    }

    this.dragging = true;
    this.cancelHold();
    this.touchGesture.begin(a, b, c, d);

    MapComponent overlay = this.zoomOverlay;
    boolean overlayTouched = overlay != null && overlay.touched;
    boolean routeTouched = this.routeOverlay.touched;
    boolean trackTouched = this.trackOverlay.touched;
    if (this.zoomOverlay != null) {
      this.zoomOverlay.touched = false;
    }
    this.routeOverlay.touched = false;
    this.trackOverlay.touched = false;
    if (this.zoomOverlay != null) {
      this.zoomOverlay.touched = overlayTouched;
    }
    this.routeOverlay.touched = routeTouched;
    this.trackOverlay.touched = trackTouched;
    return true;
  }

  /**
   * An atomic test-and-set under the layer's monitor; callers learn from the return value whether
   * they took the flag.
   */
  protected synchronized boolean setOperationActive(boolean active) {
    boolean wasActive = this.operationActive;
    this.operationActive = active;
    return wasActive;
  }

  /**
   * Only one fling runs at a time. The dominant axis is chosen from dx and dy, and the start speed
   * is 0.3 times the velocity on that axis, capped at 2 and divided by the canvas zoom; vx 5 at
   * zoom 2 gives 0.75, while vx 10 gives 2/zoom. The range is the display width, halved above 600
   * px, so 1080 becomes 540.
   */
  public void startFling(final float dx, final float dy, float vx, float vy) {
    if (this.panning) {
      return;
    }
    this.panning = true;
    boolean horizontal;
    if (dx * dx > dy * dy) {
      horizontal = true;
    } else {
      horizontal = false;
    }

    float startSpeed =
        (horizontal ? vx : vy) * 0.3F > 2.0F
            ? 2.0F / this.canvas2.getZoomLevel()
            : (horizontal ? vx : vy) * 0.3F / this.canvas2.getZoomLevel();
    final int centerX = this.canvas2.getCenterX();
    final int centerY = this.canvas2.getCenterY();
    int screenWidth =
        DisplayController2.getScreen().getDisplayable().display.getWidth() > 600
            ? DisplayController2.getScreen().getDisplayable().display.getWidth() / 2
            : DisplayController2.getScreen().getDisplayable().display.getWidth();
    final MapDescriptor layer = this.currentLayer;
    final float speed = startSpeed;
    final int range = screenWidth;
    final boolean alongX = horizontal;
    // A 600 ms animation with 20 ms frames. Each frame moves the canvas from the fling's start
    // centre by the eased distance.
    this.postEvent(new AnimationTask(0, 0, 0, 0, 20, 600, 2, true) {
      float lastDistance;
      long lastElapsed = 0L;
      long droppedTime = 0L;
      long startStamp = 0L;

      @Override
      public Runnable reset() {
        // When the fling ends for any reason, panning is freed and the POIs and overlays are
        // refreshed for the final position.
        super.reset();
        MapLayer2D.this.panning = false;
        MapLayer2D.this.zoomOverlay.refresh();
        MapLayer2D.this.releaseLayers();
        return this;
      }

      @Override
      public void paintFrame(CanvasGraphics graphics) {
        long time = AnimationTask.now();
        // The first frame is backdated by one frame so its elapsed time is 20 ms, not 0.
        if (this.startStamp == 0L) {
          this.startStamp = time - 20L;
        }

        long elapsed = time - this.startStamp;
        if (this.lastElapsed == 0L) {
          this.lastElapsed = elapsed;
        }

        long step = elapsed - this.lastElapsed;
        this.lastElapsed = elapsed;
        long dropped = this.droppedTime;
        float activeTime = elapsed - dropped;
        // Frames that came late are not counted as travel time.
        if (step > 30L) {
          // A step of 50 ms counts 30 ms as lag, which is added to the dropped total and taken out
          // of the travel time.
          float lag = step - 20L;
          this.droppedTime = dropped + (long) lag;
          activeTime -= lag;
        }

        float progress = this.scaleY(activeTime / 600.0F);
        float distance;
        // A negative eased value falls back to speed times time, slowed by 0.002 per ms squared.
        if (progress >= 0.0F) {
          distance = speed * range * progress;
        } else {
          distance = speed * activeTime - activeTime * activeTime / 2.0F * 0.002F;
        }

        // The fling stops when the distance stops growing, when another layer was loaded, or when
        // the map closed.
        if (!(distance < this.lastDistance)) {
          if (layer == MapLayer2D.this.currentLayer && !MapLayer2D.this.closed) {
            this.lastDistance = distance;
            int offsetX;
            int offsetY;
            // The minor axis follows the gesture slope, and both parts are negated for a positive
            // major delta. For example, dx 10, dy 5 and distance 40 give offsets -40 and -20.
            if (alongX) {
              float other = dy / dx * distance;
              if (dx > 0.0F) {
                offsetX = (int) -distance;
                other = -other;
              } else {
                offsetX = (int) distance;
              }
              offsetY = (int) other;
            } else {
              float other = dx / dy * distance;
              if (dy > 0.0F) {
                offsetX = (int) -other;
                distance = -distance;
              } else {
                offsetX = (int) other;
              }
              offsetY = (int) distance;
            }

            float[] pointBuffer = {offsetX, offsetY};
            // The offset is turned for map rotation before it is added to the centre recorded when
            // the fling started.
            MapLayer2D.this.toLayerCoords(pointBuffer);
            int nextX = (int) pointBuffer[0] + centerX;
            int nextY = (int) pointBuffer[1] + centerY;
            MapLayer2D.this.canvas2.moveAndRefresh(nextX, nextY, false);
          } else {
            this.stop();
          }
        } else {
          this.stop();
        }

        MapLayer2D.this.mainLayer.paint(graphics);
      }

      @Override
      public Runnable createTask(CanvasGraphics graphics) {
        // The host hears the position as the animation task is created.
        MapLayer2D.this.host.onPositionChanged(MapLayer2D.this.getPosition());
        return super.createTask(graphics);
      }
    });
  }

  @Override
  public void refresh() {
    this.redraw();
  }

  @Override
  public void showTrack(Track track) {
    MapDescriptor layer = this.currentLayer;
    if (layer != null && this.trackOverlay != null) {
      if (track != null) {
        track.setProjection(layer);
      }

      this.trackOverlay.setTrack(track);
      this.trackOverlay.refresh();
    }

    this.updateAutoTrack();
  }

  @Override
  public void resetRotation() {
    // Only a request; paint turns the map back to 0 on its next pass when the pan control is off.
    this.pendingRotationReset = true;
    this.redraw();
  }

  /**
   * The marker's view state is applied before the description check, so tracking, heading and
   * rotation change even when the load then throws. A non-zero appendDescription result becomes an
   * exception carrying the text. keepView becomes the flag that decides between a kept view and a
   * fresh load.
   */
  public boolean loadMap(MapDescriptor2 descriptor, MapMarker marker, boolean keepView)
      throws Exception {
    int scale = marker != null ? this.applyViewState(marker, descriptor) : 1;
    Coordinate target = null;
    if (marker != null) {
      target = marker.target;
    }

    StringBuffer buffer = new StringBuffer();
    if (descriptor.appendDescription(buffer) != 0) {
      throw new Exception(buffer.toString());
    }

    return this.runExclusive(keepView, descriptor, target, scale);
  }

  @Override
  public void zoomIn() {
    // The factor is read before the thread starts, so doubling uses the value from before the
    // reload; a factor of 2 becomes 4, the highest zoomIn reaches.
    final int zoomLevel = this.getZoomFactor();
    // Zooming in by scaling stops once the factor reaches 4.
    if (zoomLevel < 4) {
      MapDescriptor2 map = this.currentMap;
      if (map instanceof MultiMap) {
        final MultiMap multiMap = (MultiMap) map;
        // Runs on its own thread, because a map change loads tiles.
        new ThreadLight("Open Zoom Map") {
          @Override
          public void execute() {
            Coordinate target = MapLayer2D.this.getPosition();
            boolean atFirst = !multiMap.advanceIndex(-1);
            MapDescriptor loader = multiMap.createLoader();
            MapLayer2D.this.runExclusive(true, loader, target, 1);
            // No finer map left: scale the current one instead.
            if (atFirst) {
              // advanceIndex returns false when no finer map is left. The current map is then
              // scaled up by 2 instead.
              MapLayer2D.this.setZoomLevel(zoomLevel * 2);
              MapLayer2D.this.redraw();
            }
          }
        }.start();
      }
    }
  }

  @Override
  public MapView2.Kind getMapType() {
    return MapView2.Kind.MAP_TYPE_2D;
  }

  @Override
  public int getZoomFactor() {
    MapComponent component = this.canvas2;
    return component != null ? component.getZoomLevel() / this.zoomFactor : 1;
  }

  @Override
  public void paintBackground(CanvasGraphics gs) {
    // Paints only while the map display is not the active screen.
    if (!DisplayController2.isMapActive()) {
      this.paint(gs);
    }
  }

  /**
   * Runs on its own thread, and only for MultiMaps. Step 0 or above selects that index at scale 1,
   * and a negative step selects index 0 scaled by its magnitude, so -3 gives scale 3. Scales of 8
   * or more are ignored. The scale is applied before the load, and a failed load restores the
   * previous index and logs it.
   */
  public void zoomByStep(final int step) {
    if (this.currentMap instanceof MultiMap) {
      new ThreadLight() {
        @Override
        public void execute() {
          int index = step;
          int scale;
          // A negative step scales the first map instead of switching to another index.
          if (index < 0) {
            scale = index * -1;
            index = 0;
          } else {
            scale = 1;
          }

          if (scale < 8) {
            MapLayer2D.this.setZoomLevel(scale);
            MapDescriptor2 map = MapLayer2D.this.currentMap;
            if (map instanceof MultiMap) {
              MultiMap multiMap = (MultiMap) map;
              int previousIndex = multiMap.getCurrentIndex();
              try {
                Coordinate target = MapLayer2D.this.getPosition();
                multiMap.setCurrentIndex(index);
                MapDescriptor loader = multiMap.createLoader();
                MapLayer2D.this.runExclusive(true, loader, target, scale);
              } catch (Exception e) {
                Logger2.error(
                    TextUtils2.substitute(
                        StringTable.zoomLoadErrorMessage, new String[] {"zoom_" + previousIndex}),
                    e);
                multiMap.setCurrentIndex(previousIndex);
              }
            }
          }
        }
      }.start();
    }
  }

  public void requestRedraw() {
    this.redraw();
  }

  /**
   * Asks the view showing this layer to repaint.
   */
  public void redraw() {
    this.controller.repaint();
  }

  @Override
  public void addMarker(MapMarker marker) {
    this.applyViewState(marker, null);
  }

  @Override
  public void setMenuOpen(boolean open) {
    if (open) {
      this.showRouteDialog(false);
    }
    this.redraw();
  }

  /**
   * Only one rotation runs at a time. The sweep comes from HeadingTracker.angleDiff and is played
   * over 600 ms in 30 ms frames. When eased time runs backwards, the animation ends on the target.
   * Negative angles are moved into 0..360 by adding 360.
   */
  public void animateRotation(final float startAngle, float endAngle, final int targetRotation) {
    if (this.animatingRotation) {
      return;
    }
    this.animatingRotation = true;

    final long startTime = AnimationTask.now();
    final float total = HeadingTracker.angleDiff((int) startAngle, (int) endAngle);

    this.postEvent(new AnimationTask(0, 0, 0, 0, 30, 600, 2, true) {
      float lastValue = -1.0F;

      @Override
      public void paintFrame(CanvasGraphics gs) {
        float time = this.scaleX((AnimationTask.now() - startTime) / 600.0F);
        if (this.lastValue > time) {
          MapLayer2D.this.animatedAngle = -1.0F;
          MapLayer2D.this.rotation = targetRotation;
          this.stop();
        } else {
          MapLayer2D.this.animatedAngle = startAngle + total * time;
          if (MapLayer2D.this.animatedAngle < 0.0F) {
            MapLayer2D.this.animatedAngle += 360.0F;
          }
        }

        this.lastValue = time;
        MapLayer2D.this.mainLayer.paint(gs);
      }

      @Override
      public Runnable reset() {
        // Reset also lands on the target, so an interrupted animation leaves the rotation where
        // paint wanted it.
        MapLayer2D.this.animatedAngle = -1.0F;
        MapLayer2D.this.rotation = targetRotation;
        MapLayer2D.this.animatingRotation = false;
        super.reset();
        return this;
      }
    });
  }

  @Override
  public Coordinate getCenter() {
    // The canvas position point, or null before the first load.
    MapView3 view = this.canvas2;
    if (view != null) {
      return view.getPositionPoint();
    }
    return null;
  }

  public void scrollCanvasTo(int destX, int destY, boolean hideMarker, int originX, int originY) {
    MapView3 view = this.canvas2;
    if (view != null) {
      view.setMarker(destX, destY, hideMarker, false, originX, originY);
    }
  }

  @Override
  public boolean isInside(int x, int y) {
    if (this.closed) {
      return false;
    }

    this.touchGesture.reset(x, y);
    float[] screentap = {x, y};
    this.toScreenCoords(screentap);
    int mapTapX = (int) screentap[0];
    int mapTapY = (int) screentap[1];

    if (this.panning) {
      this.stopController();
    }

    this.dragging = false;
    this.panning = false;
    this.animatingRotation = false;

    MapRectangle tool = this.activeTool;
    if (tool != null) {
      tool.pointerReleased(mapTapX, mapTapY);
    }

    PoiDrawingPane overlay = this.zoomOverlay;
    boolean zoomHandled = overlay != null && overlay.onPointerReleased(mapTapX, mapTapY);

    if (this.canvas2.pointerReleased(mapTapX, mapTapY)) {
      if (!zoomHandled && this.routeOverlay.isEnabled() && this.routeOverlay.isAutoFollow()) {
        this.routeOverlay.pointerReleased(mapTapX, mapTapY);
      }

      return true;
    }

    return false;
  }

  @Override
  public boolean intersects(int a, int b, int c, int d) {
    this.dragging = true;
    this.touchGesture.onFling(a, b, c, d);
    if (this.logo.isEnabled()) {
      this.logo.onPointerReleased(a, b, c, d);
      this.zoomByStep(this.logo.frameIndex);
    }
    return true;
  }

  /**
   * The title changes only on a change of state: a position off the map shows the outside-map
   * status, and returning clears it.
   */
  public void setNavigating(boolean flag, Coordinate point) {
    if (this.navigating == flag) {
      return;
    }
    if (flag) {
      this.host.showTitle(StringTable.outsideMapStatus, 1);
    } else {
      this.host.showTitle(null, 1);
    }
    this.navigating = flag;
  }

  @Override
  public Coordinate getPosition() {
    MapView3 view = this.canvas2;
    if (view != null) {
      Coordinate pos = view.getPositionPoint();
      if (!this.trackingControl.isHeld() && pos != null && pos.isValid()) {
        this.selectedTarget = pos;
      }
    }
    return this.selectedTarget;
  }

  @Override
  public void pause() {
    if (!this.isVisible()) {
      this.closeWithReset(false);
    }
    this.update();
  }

  public void commitSelection(int[] coords, Coordinate target) {
    // Centring on the pixel is tried first. When it fails or throws, only the target coordinate is
    // stored.
    if (!this.selectAt(coords)) {
      this.setSelectedTarget(target);
    }
  }

  @Override
  public void close() {
    this.closeWithReset(true);
  }

  @Override
  public void dispatchFix(Receiver receiver, Fix fix) {
    if (receiver == null) {
      return;
    }

    // The receiver is started and its state read before any check, so those effects happen even
    // when the map is closed.
    receiver.start3();
    int state = receiver.getState();
    Coordinate position;
    if (fix != null) {
      position = fix.getPosition();
    } else {
      position = null;
    }

    int[] layerPixel = this.getLayerPath(position);
    boolean onLayer;
    if (layerPixel != null) {
      onLayer = true;
    } else {
      onLayer = false;
    }

    if (onLayer) {
      this.selectedTarget = position;
      this.canvas2.setTarget(position);
    }

    // A closed map that is not mid-track-refresh only drops the outside-map title.
    if (!this.busy && this.closed) {
      this.setNavigating(false, null);
      return;
    }

    synchronized (this) {
      // Only one fix is handled at a time on counting devices. A second fix arriving while one
      // runs is dropped rather than queued, and nothing is handled without a canvas, while closed
      // or during a track refresh.
      if (this.syncCounter > 0 || this.canvas2 == null || this.closed || this.busy) {
        return;
      }

      if (!DeviceInfo.instance.isLowEnd()) {
        ++this.syncCounter;
      }
    }

    try {
      this.trackingControl.onKeyEvent(state, onLayer, fix);
      handling:
      {
        if (state != 1) {
          if (state == 2) {
            this.setNavigating(false, null);
            this.selectionActive = false;
            this.routeOverlay.setZoom(-1);
            break handling;
          }
          if (state == 3) {
            this.setNavigating(false, null);
            this.selectionActive = false;
            this.routeOverlay.setZoom(-1);
            HeadingTracker.setScale(0);
            this.canvas2.reset();
            break handling;
          }
          if (state != 4) {
            break handling;
          }
        }

        if (position != null) {
          this.selectionActive = onLayer;
          boolean tracking = this.host.isTracking();
          if (tracking) {
            this.routeOverlay.setZoom(fix.getQuality());
          }

          if (!this.selectionActive) {
            this.setNavigating(true, position);
          } else {
            this.setNavigating(false, position);
          }

          // A fix whose sequence equals this constant is a status fix: it shows the fix status
          // title unless the previous state was 1, in which case the rest of the handling,
          // including centring, is skipped.
          boolean statusFix = fix.getSequence() == 131072;

          if (this.selectionActive && tracking) {
            String[] labels = this.host.getLabels(1);
            if (statusFix) {
              if (this.lastEventType == 1) {
                break handling;
              }

              this.host.showTitle(StringTable.fixStatus, 1);
            } else if (labels != null && labels[0] == StringTable.fixStatus) {
              this.host.showTitle(null, 1);
            }
          }

          // Off the layer, heading scale and canvas are reset.
          if (!this.selectionActive) {
            HeadingTracker.setScale(0);
            this.canvas2.reset();
          }

          if (layerPixel != null && this.trackingControl.isHeld()) {
            this.commitSelection(layerPixel, position);
            if (this.zoomOverlay != null) {
              this.zoomOverlay.refresh();
            }

            boolean locationButtonActive = MapView.posButton.hasFlags(2);
            boolean circleButtonActive = MapView.posButton.hasFlags(64);
            if (!locationButtonActive && !circleButtonActive) {
              MapView.posButton.addFlags(2);
            }
          }
        }
      }

      // The state is recorded even when handling broke off early, and the repaint is skipped while
      // drawing is deferred.
      this.lastEventType = state;
      if (!this.repaintDeferred) {
        this.redraw();
      }
    } finally {
      // The count is lowered and a waiting closeMap or refreshTrack is woken, even when handling
      // threw.
      if (!DeviceInfo.instance.isLowEnd()) {
        synchronized (this) {
          --this.syncCounter;
          this.notify();
        }
      }
    }
  }

  /**
   * Logs and returns false when centring throws.
   */
  public boolean selectAt(int[] coords) {
    try {
      return this.canvas2.setViewOffset(coords[0], coords[1]);
    } catch (Exception e) {
      Logger2.error(StringTable.centerErrorMessage, e);
      return false;
    }
  }

  @Override
  public void addMarker(Mode mode, Coordinate point) {
    this.trackingControl.onHide(mode);
    this.selectTarget(point);
    if (mode != null) {
      PoiDrawingPane overlay = this.zoomOverlay;
      if (overlay != null) {
        overlay.refresh();
      }
    }
    this.setLoading(false);
    this.host.onPositionChanged(point);
    this.redraw();
  }

  /**
   * The target is stored even without a canvas; the screen point is returned, or null when there
   * is no canvas or the conversion throws.
   */
  public int[] setSelectedTarget(Coordinate point) {
    try {
      this.selectedTarget = point;
      if (this.canvas2 != null) {
        return this.canvas2.toScreenPoint(point);
      }
    } catch (Exception e) {
      Logger2.error(StringTable.centerErrorMessage, e);
    }

    return null;
  }

  @Override
  public boolean isRouteActive() {
    RouteOverlay overlay = this.routeOverlay;
    return overlay != null && overlay.isAutoFollow();
  }

  protected void selectTarget(Coordinate point) {
    this.setSelectedTarget(point);
  }

  @Override
  public MapDescriptor getRenderer() {
    return this.currentLayer;
  }

  @Override
  public float getZoom() {
    return this.measureZoomScale();
  }

  @Override
  public Track getTrack() {
    MapTrackLayer overlay = this.routeOverlay;
    return overlay == null ? null : overlay.trackModel;
  }

  @Override
  public void setEngaged(boolean flag) {
    this.trackingControl.setEngagedPreserving(flag);
    this.animatedAngle = -1.0F;
  }

  public void setRotationAngle(float angle) {
    // The angle is truncated, so 45.9 becomes 45.
    this.rotation = (int) angle;
  }

  @Override
  public void clearRepaintDeferred() {
    this.repaintDeferred = false;
  }

  /**
   * Needs the canvas and both track overlays, which the first map load creates. The effective zoom
   * is the map factor times the level, so 4 × 2 = 8, and it goes to the host, canvas, overlays,
   * tracking control and tool.
   */
  public void setZoomLevel(int level) {
    int zoom = this.zoomFactor * level;
    // setRotation(float) hands the scale bar its factor, as the vector and 3D maps call it.
    this.host.setRotation(zoom);
    this.canvas2.setZoomLevel(zoom);
    this.routeOverlay.setZoom(zoom);
    this.trackOverlay.setZoomLevel(zoom);
    MapComponent overlay = this.zoomOverlay;
    if (overlay != null) {
      overlay.setZoomLevel(zoom);
    }
    this.trackingControl.setLevel(zoom);
    MapComponent tool = this.activeTool;
    if (tool != null) {
      tool.setZoomLevel(zoom);
    }
  }

  @Override
  public boolean isOpen() {
    return this.currentLayer != null && !this.closed;
  }

  @Override
  public MapDescriptor2 getCurrentMap() {
    return this.currentMap;
  }

  /**
   * Nothing happens before a canvas exists. While closed, only a null track is acted on: it clears
   * and disables the route overlay. Otherwise the track is projected onto the layer and handed to
   * the route overlay. hasTrack false also stops following, flushes the action queue and sets
   * loading. routeFinished sets the route's active state.
   */
  protected void refreshTrack(final Track track, final boolean hasTrack, final boolean routeFinished) {
    if (this.canvas2 == null) {
      return;
    }

    if (this.closed) {
      if (track == null) {
        RouteOverlay overlay = this.routeOverlay;
        if (overlay != null) {
          overlay.setTrack(null);
          this.routeOverlay.setEnabled(false);
        }
      }

      return;
    }

    if (!DeviceInfo.instance.isLowEnd()) {
      // busy makes new fixes return at once, and the wait below lets running ones finish before
      // the route changes.
      this.busy = true;
      synchronized (this) {
        int syncCtr = 40;
        while (this.syncCounter > 0) {
          int next = syncCtr - 1;
          if (syncCtr <= 0) {
            syncCtr = next;
            break;
          }
          try {
            wait(100L);
          } catch (InterruptedException irex) {
          }
          syncCtr = next;
        }

        if (syncCtr <= 0) {
          this.syncCounter = 0;
          Logger2.errorLine("MapCanvas sync. Error!");
        }
      }
    }

    if (this.currentLayer != null && track != null) {
      track.setFinishPending(true);
      track.setProjection(this.currentLayer);
    }

    // A setTrack result of false takes the first branch. Without hasTrack, an auto-following or
    // anchored route is disabled there, and heading scale resets unless tracking is held.
    if (!this.routeOverlay.setTrack(track)) {
      if (!hasTrack && (this.routeOverlay.isAutoFollow() || this.routeOverlay.isAnchored())) {
        this.routeOverlay.setEnabled(false);
        if (!this.trackingControl.isHeld()) {
          HeadingTracker.setScale(0);
        }
      }

      this.routeOverlay.setTrackActive(routeFinished);
    } else if (this.currentLayer != null
        && track != null
        && track.getPointCount() > 0
        && this.currentLayer.containsAnyPoint(track.getPoints().cast())) {
      // When the route has points on the layer, following is switched off on the default executor.
      // The selection is kept only for a finished track whose first point has field 0 and when the
      // route is not marked finished. The route overlay is enabled there as well.
      TaskExecutor.executeDefault(new Runnable() {
        @Override
        public void run() {
          if (!hasTrack) {
            MapLayer2D.this.host.setFollowing(false);
            MapLayer2D.this.trackingControl.reset();
            MapLayer2D.this.routeOverlay.setKeepSelection(false);
            String firstField = track.getPoint(0).getField(0);
            if (!routeFinished && track.isFinished() && firstField != null) {
              MapLayer2D.this.routeOverlay.setKeepSelection(true);
            } else if (!MapLayer2D.this.trackingControl.isHeld()) {
              HeadingTracker.setScale(0);
            }

            MapLayer2D.this.routeOverlay.setEnabled(true);
          }

          if (routeFinished) {
            MapLayer2D.this.routeOverlay.setTrackActive(true);
          }

          MapLayer2D.this.routeOverlay.refresh();
          MapLayer2D.this.redraw();
        }
      });
    }

    if (track != null && track.isFinished()) {
      PoiDrawingPane overlay = this.zoomOverlay;
      if (overlay != null) {
        // A finished track resets the POI overlay's selected index to 0.
        overlay.selectedIndex = 0;
      }
    }

    if (!hasTrack) {
      AppContext.getApp().getActionQueue().flush();
      this.setLoading(true);
    }

    // busy is cleared here even on low-end devices, where it was never set.
    this.busy = false;
    this.updateAutoTrack();
  }

  @Override
  public void requestData(PointListener listener, Track track) {
    // A non-null listener marks the route finished, so the route overlay becomes active.
    this.mapListener = listener;
    if (listener != null) {
      this.refreshTrack(track, false, true);
    } else {
      this.refreshTrack(track, false, false);
    }
  }

  @Override
  public void setHoldListening(boolean flag) {
    this.trackingControl.setHoldListening(flag);
  }

  protected void startHold(int key, int delay) {
    // Holds repeat every 25 ms after the first delay.
    this.scheduleHold(key, delay, 25);
  }

  protected void scheduleHold(int key, int delay, int period) {
    // Only one hold task is pending at a time, and none is created without a timer; the task
    // schedules itself when constructed.
    if (this.pendingTask == null && this.timer != null) {
      this.pendingTask = new ZoomHoldTask(key, delay, period);
    }
  }

  /**
   * Returns whether the hold had fired at least once. contains uses that to treat the release as
   * the end of a hold rather than a tap. armed is cleared so a run that has already started does
   * not move the map.
   */
  protected boolean cancelHold() {
    ZoomHoldTask task = this.pendingTask;
    if (task != null && this.timer != null) {
      boolean fired = task.fired;
      task.cancel();
      task.armed = false;
      this.pendingTask = null;
      this.redraw();
      return fired;
    }

    return false;
  }

  @Override
  public void prepareDraw() {
    MapView3 view = this.canvas2;
    if (view != null) {
      view.refreshView();
    }
    this.repaintDeferred = true;
  }

  @Override
  public boolean overlaps(int a, int b, int c, int d) {
    if (this.closed) {
      return false;
    }
    this.dragging = true;
    this.touchGesture.update(a, b, c, d);

    if (!this.logo.isEnabled()) {
      GestureTracker gesture = this.touchGesture;
      if (gesture.rotating) {
        this.rotation -= (int) gesture.rotationDelta;
        this.redraw();
        return true;
      }
    }

    if (this.touchGesture.moving) {
      SplashLogo splash = this.logo;
      if (splash != null && !splash.isEnabled() && this.logo.isMovedBeyondThreshold(a, b, c, d)) {
        // The snapshot uses the snapped sector angle while tracking a rotated map, the same choice
        // paint makes.
        int viewState =
            this.trackingControl.isHeld() && this.isRotated()
                ? HeadingTracker.findSector(30, this.rotation, this.lastAngle)
                : this.rotation;
        BitmapImage image =
            this.canvas2.renderToImage(1, viewState, false, this.logo.animation.image, false);
        SplashLogo target = this.logo;
        if (target != null) {
          try {
            target.visible = true;
            target.whenDone(this.hideIndicatorAction);
            float[] distances = this.getPositionHistoryPoints();
            this.logo.scale = this.getZoomFactor();
            this.logo.frameIndex = this.getCurrentIndex();
            this.logo.startSteps(image, distances);
            this.logo.setEnabled(true);
            this.logo.onPointerPressed(a, b, c, d);
          } catch (Exception e) {
            Logger2.error("Fehler ", e);
          }
        }
      }
      this.logo.trackPointer(a, b, c, d);
    }
    return true;
  }

  @Override
  public boolean contains(int x, int y) {
    if (this.closed) {
      return false;
    }

    this.touchGesture.onTap(x, y);

    float[] screentap = {x, y};
    this.toScreenCoords(screentap);
    int mapTapX = (int) screentap[0];
    int mapTapY = (int) screentap[1];

    float[] pressCoords = new float[2];
    pressCoords[0] = this.canvas.pressX;
    pressCoords[1] = this.canvas.pressY;
    this.toScreenCoords(pressCoords);
    int mapPressX = (int) pressCoords[0];
    int mapPressY = (int) pressCoords[1];

    MapView3.refreshCurrent();
    // The hold is cancelled before the hit tests, so a long press does not keep moving the map
    // after release.
    boolean stopHold = this.cancelHold();

    boolean handled;
    MapRectangle tool = this.activeTool;
    if (tool != null && tool.isHit(mapTapX, mapTapY)) {
      this.redraw();
      handled = true;
    } else {
      handled = false;
    }

    if (this.routeOverlay.isEnabled() && this.routeOverlay.isAutoFollow()) {
      this.routeOverlay.isHit(mapTapX, mapTapY);
      PoiDrawingPane overlay = this.zoomOverlay;
      if (overlay != null) {
        overlay.refresh();
      }
      this.redraw();
      handled = true;
    }

    MapComponent overlay = this.zoomOverlay;
    if (overlay != null && overlay.isHit(mapTapX, mapTapY)) {
      this.redraw();
      handled = true;
    }

    if (handled) {
      this.host.onPositionChanged(this.getPosition());
      return true;
    }

    boolean panMode = this.trackingControl.isHeld();
    float offsetX = 0.0F;
    float offsetY;
    boolean usePanningFlow;
    boolean consumed;
    // Tracking mode skips this, and the flags are consumed even when no fling starts.
    if (!panMode && (stopHold || this.pendingRedraw)) {
      this.pendingRedraw = false;
      if (!stopHold && this.canvas2 != null && HeadingTracker.state == 0) {
        offsetX = Math.abs(this.getOffsetX());
        offsetY = Math.abs(this.getOffsetY());
        usePanningFlow = offsetX > 0.1F || offsetY > 0.1F;
      } else {
        usePanningFlow = false;
        offsetY = 0.0F;
      }
      consumed = true;
    } else {
      usePanningFlow = false;
      offsetY = 0.0F;
      consumed = false;
    }

    if (usePanningFlow) {
      this.startFling(x - this.canvas.pressX, y - this.canvas.pressY, offsetX, offsetY);
    } else {
      PoiDrawingPane pane = this.zoomOverlay;
      if (pane != null) {
        pane.refresh();
      }
      this.host.onPositionChanged(this.getPosition());
    }

    if (consumed) {
      return true;
    }

    if (GeoUtils.isNear(mapPressX, mapPressY, mapTapX, mapTapY, 40)) {
      switch (HeadingTracker.state) {
        case 3: {
          int width = MapComponent.screenWidth;
          int height = MapComponent.screenHeight;
          break;
        }
        case 5: {
          int height = MapComponent.screenHeight;
          break;
        }
        case 6: {
          int width = MapComponent.screenWidth;
          break;
        }
        default:
          break;
      }
      return true;
    }

    if (this.trackingControl.isHeld() && !this.dragging) {
      this.savedMode = HeadingTracker.state;
      this.setEngaged(false);
    } else {
      this.canvas2.pointerPressed(mapTapX, mapTapY);
    }

    int[] point = this.touchPoint;
    point[0] = mapTapX;
    point[1] = mapTapY;
    return false;
  }

  @Override
  public void requestUpdate(TrackPoint point, boolean resetRoute) {
    // Resetting empties the route overlay; otherwise a given point takes the canvas centre as its
    // screen position.
    if (resetRoute) {
      this.routeOverlay.reset();
    } else if (point != null) {
      point.setScreenPosition(this.canvas2.getCenterX(), this.canvas2.getCenterY());
    }

    RouteOverlay overlay = this.routeOverlay;
    if (overlay != null) {
      overlay.refresh();
    }

    PoiDrawingPane pane = this.zoomOverlay;
    if (pane != null) {
      pane.refresh();
    }
    this.requestRedraw();
  }

  @Override
  public boolean isBusy() {
    DelayedToggle control = this.trackingControl;
    return control != null && control.isHeld();
  }

  @Override
  public boolean isTouching(int x, int y) {
    // Drags are ignored while closed, tracking or rotating. An auto-following route follows the
    // drag. Otherwise moving more than 50 px from the press, for example 40 px on each axis (3200
    // > 2500), cancels a pending hold and arms the redraw that contains reads.
    if (!this.closed && !this.trackingControl.isHeld() && !this.touchGesture.rotating) {
      float[] coords = {x, y};
      this.toScreenCoords(coords);
      int mapX = (int) coords[0];
      int mapY = (int) coords[1];
      this.canvas2.handleDrag(mapX, mapY);
      if (this.routeOverlay.isEnabled() && this.routeOverlay.isAutoFollow()) {
        this.routeOverlay.handleDrag(mapX, mapY);
      } else if (2500 < MathUtil.squaredDistance(this.canvas.pressX, this.canvas.pressY, mapX, mapY)) {
        if (this.pendingTask != null) {
          this.cancelHold();
        }
        this.pendingRedraw = true;
      }
    }
    return false;
  }

  @Override
  public void setTrack(Track track) {
    this.refreshTrack(track, false, false);
  }

  @Override
  public String toString() {
    return "MapLayer2D " + this.BEGIN_PRINT;
  }

  @Override
  public boolean loadMap(MapDescriptor2 descriptor, MapMarker marker) throws Exception {
    return this.loadMap(descriptor, marker, false);
  }

  @Override
  public boolean isOver(int x, int y) {
    float[] coords = {x, y};
    this.toScreenCoords(coords);
    int mapX = (int) coords[0];
    int mapY = (int) coords[1];
    PoiDrawingPane overlay = this.zoomOverlay;
    if (overlay != null && overlay.pointerReleased(mapX, mapY)) {
      this.redraw();
      return true;
    }
    return false;
  }

  @Override
  public int currentZoom() {
    MapComponent component = this.canvas2;
    return component != null ? component.getZoomLevel() : 1;
  }

  @Override
  public boolean isValid(int key) {
    if (!this.closed && !this.routeOverlay.isAutoFollow() && !this.routeOverlay.isAnchored2()) {
      this.startHold(key, 750);
      return true;
    }
    return false;
  }

  @Override
  public void showRouteMenu(boolean show) {
    if (show) {
      this.showRouteDialog(true);
    }
    this.redraw();
  }

  @Override
  public void zoomOut() {
    // Runs on the calling thread, unlike zoomIn. A factor of 4 becomes 2, and at factor 1 the next
    // coarser index is loaded at scale 1.
    int zoomLevel = this.getZoomFactor();
    // Scaling is undone by halving first. The map switches to a coarser index only at factor 1.
    if (zoomLevel > 1) {
      this.setZoomLevel(zoomLevel / 2);
      this.redraw();
      return;
    }
    MapDescriptor2 map = this.currentMap;
    if (map instanceof MultiMap) {
      MultiMap multiMap = (MultiMap) map;
      multiMap.advanceIndex(1);
      this.runExclusive(true, multiMap.createLoader(), this.getPosition(), 1);
    }
  }

  /**
   * Only the pending hold task is cancelled, so the timer can still take new hold tasks later.
   */
  public void closeWithReset(boolean disableRoute) {
    this.closeMap(false, disableRoute);
    if (this.pendingTask != null) {
      this.pendingTask.cancel();
      this.pendingTask = null;
    }
    // Closing also clears busy, so isMapReady and fix handling do not stay blocked.
    this.busy = false;
  }

  @Override
  public int getLayerMode() {
    return 0;
  }

  @Override
  public void onSelectionCleared() {}

  @Override
  public abstract void setLoading(boolean loading);

  @Override
  public int getLayerZPosition() {
    return 1;
  }

  @Override
  public boolean isInteractive() {
    return false;
  }

  @Override
  public SourceProvider getSourceProvider() {
    return null;
  }

  // The MapView2 and TrackLayer members the 2D layer answers from its own state; following is
  // the tracking control's engagement.
  @Override
  public MapDescriptor2 getBounds() {
    return this.currentMap;
  }

  @Override
  public MapDescriptor2 getDescriptor() {
    return this.currentMap;
  }

  @Override
  public MapMarker getMarker() {
    return this.getCameraState();
  }

  @Override
  public boolean hasTrack() {
    return this.getTrack() != null;
  }

  @Override
  public boolean isEmpty() {
    return this.currentMap == null;
  }

  @Override
  public boolean isMapReady() {
    return this.isOpen() && !this.busy;
  }

  @Override
  public boolean isNavigating() {
    return this.navigating;
  }

  @Override
  public boolean isPanning() {
    return this.panning;
  }

  @Override
  public boolean isPaused() {
    return !this.isOpen();
  }

  @Override
  public boolean isTracking() {
    return this.trackingControl.isHeld();
  }

  @Override
  public double getMetersPerPixel() {
    MapDescriptor layer = this.currentLayer;
    // The distance between pixels (0,0) and (1,0) divided by the canvas zoom, so 10 m at zoom 2
    // gives 5; 0 without a layer.
    return layer == null ? 0 : layer.toPoint(0, 0).distanceTo(layer.toPoint(1, 0)) / this.currentZoom();
  }

  @Override
  public int getCapacity() {
    return 1;
  }

  @Override
  public int getScale() {
    return this.getZoomFactor();
  }

  @Override
  public void centerOnTrack() {
    // the opened track (track overlay), else the recording or route (route overlay)
    MapTrackLayer opened = this.trackOverlay;
    // The recorded track's overlay is preferred; a track with no points leaves the view unchanged.
    Track track = opened != null && opened.getTrack() != null ? opened.getTrack() : this.getTrack();
    if (track != null && track.getPointCount() > 0) {
      this.addMarker(Mode.MODE_FOUR, track.getPoint(0).copy());
    }
  }

  @Override
  public void clearOverlays() {
    this.setTrack(null);
  }

  @Override
  public void refresh(boolean force) {
    if (force) {
      this.update();
    }
    this.refresh();
  }

  @Override
  public void resume() {
    this.refresh(true);
  }

  @Override
  public void suspend() {
    this.pause();
  }

  @Override
  public void setAutoFollow(boolean follow) {
    this.setEngaged(follow);
  }

  @Override
  public void setFollowing(boolean follow) {
    this.setEngaged(follow);
  }

  @Override
  public void startTracking() {
    this.setEngaged(true);
  }

  @Override
  public void toggleView() {
    this.setEngaged(!this.isTracking());
  }

  @Override
  public void setVisible(boolean visible) {
    this.setEngaged(visible);
  }

  @Override
  public void setFullscreen(boolean fullscreen) {
  }

  @Override
  public void setMode(Mode mode, Coordinate point) {
    this.addMarker(mode, point);
  }

  @Override
  public void setTrackVisible(boolean visible) {
    if (this.trackOverlay != null) {
      this.trackOverlay.setEnabled(visible);
    }
    this.redraw();
  }

  /** Overridden where the layer shows only for some maps; the base follows isVisible. */
  public boolean isVisible2() {
    return this.isVisible();
  }

  /** Brings the canvas up to date; MapScreen refreshes its view. */
  public void update2() {
    this.refresh();
  }

  public boolean isFullScreen() {
    return false;
  }

  /**
   * A key-hold timer task. Key 8 runs once and engages tracking when it is not held and GPS is
   * connected. Other keys repeat: they release tracking when it is held, and otherwise move the
   * map one step in the key's direction while the map is idle and not being dragged.
   */
  private class ZoomHoldTask extends TimerTask {
    /**
     * Holds the key code, which decides between the one-shot and repeating behaviours.
     */
    int zoomLevel;
    boolean fired;
    boolean armed;

    public ZoomHoldTask(int key, int delay1, int delay2) {
      this.armed = true;
      this.scheduleDelayed(key, delay1, delay2);
    }

    private void scheduleDelayed(int key, int delay1, int delay2) {
      this.zoomLevel = key;
      // Key 8 or a zero period schedules a single run; any other key repeats with the given
      // period.
      if (key != 8 && delay2 != 0) {
        MapLayer2D.this.timer.schedule(this, delay1, delay2);
      } else {
        MapLayer2D.this.timer.schedule(this, delay1);
      }
    }

    @Override
    public void run() {
      // fired tells cancelHold that the hold took effect, and is set before any action.
      this.fired = true;
      if (this.zoomLevel == 8) {
        if (!MapLayer2D.this.trackingControl.isHeld() && AppContext.getApp().isGpsConnected()) {
          MapLayer2D.this.setEngaged(true);
        }
      } else if (MapLayer2D.this.trackingControl.isHeld()) {
        MapLayer2D.this.setEngaged(false);
      } else if (this.armed
          && !MapLayer2D.this.closed
          && !MapLayer2D.this.canvas2.isBusy()
          && !MapLayer2D.this.dragging) {
        MapLayer2D.this.canvas2.moveInDirection(this.zoomLevel, -1, 12);
      }
    }
  }
}
