/*
 * Draws point-of-interest markers over the map and lets the user select one. onUpdate asks
 * PoiManager for a fresh PoiSet, and poiListener passes matching results to initAnchor. initAnchor
 * stores the list in the shared static pois, rebuilds the view bounds and, while navigating,
 * auto-selects the nearest point within the configured show distance and shows it as the status
 * title. paintPois draws each entry that overlaps the rotated view bounds and draws the selected
 * one last. A pointer release is hit-tested by pointerReleased into pressedIndex, and
 * onPointerReleased then turns that index into a selection and an overlay of nearby points.
 */
package app.map4;

import javax.microedition.midlet.MIDlet;

import app.sound.Playable;
import app.poi.Poi;
import app.poi.PoiSet;
import app.poi.PoiUtils;
import app.airspace.MapView;
import app.ui2.InputTarget;
import app.util.ArrayOptionSet;
import app.util.Logger2;
import app.util.MathUtil;
import app.util.IntRange;
import app.util.MeasureType;
import app.util.OptionSpec;
import app.util.Logger;
import app.util.ObjectList;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.location2.HeadingTracker;
import app.draw.CanvasTransforms;
import device.info.DeviceInfo;
import app.location2.CoordFormatter;
import app.ui2.Alerts;
import app.tour2.TourInfo;
import app.poi2.LocationListener2;
import app.poi2.PoiManager;
import app.core.IconLoader;
import app.core.PropertyManager;
import app.core.Transform2D;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackLayer;
import fendelor.apps.common.MapViewControl;
import fendelor.map.descriptor.MapDescriptor;

public class PoiDrawingPane extends MapComponent implements InputTarget, Logger {
  /**
   * Static, so the latest PoiSet and its list are shared by every instance. initAnchor can set
   * pois to null, and several readers check for that.
   */
  protected static PoiSet poiGroup;
  protected static ObjectList<Poi> pois = new ObjectList<>();
  /**
   * Records whether initAnchor put a title in the status bar, so the title is cleared only once
   * after the selection goes away.
   */
  private boolean statusShown;
  // squared value of the "wpt.show_distance" setting
  private int showDistanceSq;
  /**
   * Index hit by pointerReleased and consumed by onPointerReleased; -1 means no marker was hit.
   */
  private int pressedIndex = -1;
  private int rotation;
  private int minX;
  private int minY;
  private int maxX;
  private int maxY;
  /**
   * Loaded on the first drawMarker call and then used for every marker's offsets, visibility test
   * and hit-test shift.
   */
  private BitmapImage markerImage;
  private int markerOffsetX;
  private int markerOffsetY;
  protected int selectedIndex = -1;
  /**
   * Scratch array that scaleCoords rewrites for each marker.
   */
  protected int[] pointBuffer = new int[2];
  private final int touchRadius = MIDlet.scaleInt(30);
  private Transform2D rotationMatrix = new Transform2D();
  private float[] cornerBuffer = new float[2];
  private LocationListener2 poiListener = new LocationListener2() {
    @Override
    public void onResult(PoiSet group) {
      // A null group is not filtered here; any other result is dropped unless it was built for the
      // active route's renderer.
      if (group != null && !group.matchesClusterer(PoiDrawingPane.this.getActiveRoute())) {
        return;
      }
      PoiDrawingPane.this.initAnchor(group);
    }
  };

  public PoiDrawingPane(MapDataSource controller) {
    super(controller);
    // Registers both settings with their editors and defaults, then calls log with each key so the
    // stored value is applied at once. Any failure is only logged.
    try {
      setEnabled(true);
      PropertyManager distanceSettings = PropertyManager.getInstance();
      IntRange distanceEditor = IntRange.create(10, 2000, 10);
      distanceEditor.withSuffix("m");
      distanceSettings.putWithCallback("wpt.show_distance", "300", new OptionSpec(MeasureType.WAYPOINT, 3, 2,
          StringTable.wptShowDistance, StringTable.wptShowDistanceHint, distanceEditor, this));
      log("wpt.show_distance");
      PropertyManager sizeSettings = PropertyManager.getInstance();
      ArrayOptionSet sizeEditor = new ArrayOptionSet(StringTable.endpointSizeOptions);
      sizeSettings.putWithCallback("endpoint.size", "1", new OptionSpec(MeasureType.DISPLAY, 3, 2,
          StringTable.endpointSize, StringTable.endpointSizeHint, sizeEditor, this));
      log("endpoint.size");
    } catch (Exception e) {
      Logger2.errorLine("PoiDrawingPane creation failed " + e);
    }
  }

  private boolean isWithinShowDistance(int distanceSq) {
    // Auto-selection happens only while HeadingTracker.state is 0; squared distances below 1600
    // pass whatever the scale.
    if (HeadingTracker.state != 0) {
      return false;
    }
    if (distanceSq < 1600) {
      return true;
    }
    double scale = 1.0;
    MapDescriptor source = MapComponent.screenInfo;
    if (source != null) {
      scale = source.getScale();
    }
    // The squared distance is multiplied by the squared map scale before comparing. For example,
    // 10000 at scale 2 gives 40000, which is within the default 300 squared = 90000.
    return (int) (distanceSq * scale * scale) <= showDistanceSq;
  }

  private boolean isNavigating() {
    return AppContext.getApp().getMapView() != null && AppContext.getApp().getMapView().isActive();
  }

  public static boolean openPoi(Poi poi) {
    // Returns true only when the POI has a URL and its info page was shown. The coordinate alert,
    // a null POI and any exception all return false.
    if (poi != null) {
      try {
        String url = poi.getUrl();
        if (url != null) {
          TourInfo.showInfo(url, 1, null, "");
          return true;
        }
        Alerts.showInfoAlert(poi.getName(), CoordFormatter.describe(poi.getLocation().getPoint()));
      } catch (Exception e) {
        Logger2.logErrorDetail(StringTable.openPoiFailed, e);
      }
    }
    return false;
  }

  private void extendBounds(int x, int y) {
    float[] corner = cornerBuffer;
    corner[0] = x;
    corner[1] = y;
    // Rotates the corner in place; the min/max checks below truncate the float results to int.
    rotationMatrix.transformPoints(corner, 0, corner, 0, 1);
    if (cornerBuffer[0] < minX) {
      minX = (int) cornerBuffer[0];
    }
    if (cornerBuffer[0] > maxX) {
      maxX = (int) cornerBuffer[0];
    }
    if (cornerBuffer[1] < minY) {
      minY = (int) cornerBuffer[1];
    }
    if (cornerBuffer[1] > maxY) {
      maxY = (int) cornerBuffer[1];
    }
  }

  // bounding box of the rotated view, used to skip markers outside the screen
  private void updateBounds() {
    // Starting from the extreme values lets the four corners below set all four bounds.
    minX = Integer.MAX_VALUE;
    minY = Integer.MAX_VALUE;
    maxX = Integer.MIN_VALUE;
    maxY = Integer.MIN_VALUE;
    int height = getVirtualHeight();
    int width = getVirtualWidth();
    extendBounds(0, 0);
    extendBounds(width, 0);
    extendBounds(width, height);
    extendBounds(0, height);
  }

  private boolean drawMarker(CanvasGraphics g, boolean force, int count, String iconName, int x, int y, boolean highlighted) {
    int[] point = pointBuffer;
    boolean drawn = false;
    point[0] = x;
    point[1] = y;
    // scaleCoords rewrites pointBuffer in place, turning a map offset into a screen position.
    scaleCoords(point);
    int screenX = pointBuffer[0];
    int screenY = pointBuffer[1];
    BitmapImage marker = markerImage;
    int markerWidth;
    int markerHeight;
    if (marker != null) {
      markerWidth = marker.getWidth();
      markerHeight = markerImage.getHeight();
    } else {
      markerWidth = 0;
      markerHeight = 0;
    }
    int left = screenX - markerOffsetX;
    int top = screenY - markerOffsetY;
    // A marker is drawn if its box overlaps the view bounds, or in any case when force is set.
    // Before the first draw the box is 0 by 0 because markerImage is still null.
    if (markerWidth + left > minX && markerHeight + top > minY && left < maxX && top < maxY || force) {
      if (markerImage == null) {
        // The first drawn marker loads the default icon and anchors it at its horizontal center
        // and 90 percent of its height; a 20 by 30 icon gives offsets 10 and 27. Without that
        // icon, the MapSymbols icon is used and anchored at its center.
        BitmapImage icon = IconLoader.getPoiIcon(null, false, highlighted);
        markerImage = icon;
        if (icon == null) {
          markerOffsetX = (markerImage = MapSymbols.iconImage).getWidth() / 2;
          markerOffsetY = markerImage.getHeight() / 2;
        } else {
          markerOffsetX = icon.getWidth() / 2;
          markerOffsetY = (int) (markerImage.getHeight() * 0.9);
        }
      }
      // paintPois passes the POI priority as count, so any priority above 1 draws a dot instead of
      // the icon.
      if (count > 1) {
        drawCluster(g, screenX, screenY, count);
      } else {
        BitmapImage icon = IconLoader.getPoiIcon(iconName, force, highlighted);
        CanvasTransforms.translate(g, screenX, screenY);
        g.drawRotatedImage(icon, screenX - markerOffsetX, screenY - markerOffsetY, screenX, screenY, rotation);
      }
      drawn = true;
    }
    // Runs even when nothing was drawn, undoing the translate above.
    CanvasTransforms.reset(g);
    return drawn;
  }

  private void drawCluster(CanvasGraphics g, int x, int y, int count) {
    // Restores the color to -1 afterwards, the value paintPois sets before drawing.
    g.setColor(-1877070217);
    g.fillCircle(x, y, MIDlet.scaleInt(4));
    g.setColor(-1);
  }

  private PoiSet collectNearby(Poi poi) {
    // Returns null when poi or its location is null. Otherwise the group gets each marker, up to
    // the first THIRD entry, whose squared offset distance times zoom is below scaleInt(15)
    // squared. With radius 15 (limit 225) and zoom 2, a marker 10 units away gives 200 and is
    // included, and the poi itself qualifies at distance 0.
    PoiSet group = new PoiSet();
    int zoom = getZoomLevel();
    group.setOwner(poi);
    int centerX = getCenterX();
    int centerY = getCenterY();
    if (poi != null && poi.getLocation() != null) {
      int x = poi.getLocation().tileX - centerX;
      int y = poi.getLocation().tileY - centerY;
      int radius = MIDlet.scaleInt(15);
      int radiusSq = radius * radius;
      for (int i = 0; i < pois.size(); i++) {
        Poi other = pois.elementAt(i);
        // Entries from the first cluster (THIRD) onward, which PoiManager puts last, are not treated
        // as markers, here and in the other scans.
        if (other.getMetaType() == Poi.MetaType.THIRD) {
          break;
        }
        if (MathUtil.squaredDistance(x, y, other.getLocation().tileX - centerX, other.getLocation().tileY - centerY) * zoom < radiusSq) {
          group.add(other);
        }
      }
      return group;
    }
    return null;
  }

  private int findPoiAt(int x, int y) {
    int zoom = getZoomLevel();
    int halfWidth = getVirtualWidth() / 2;
    int halfHeight = getVirtualHeight() / 2;
    // Turns a screen point into map offsets from the view's origin (the inverse of scaleCoords);
    // with zoom 1 the factor is 0 and x is unchanged.
    int factor = 1 - zoom;
    // With half width 100 and zoom 2 the factor is -1, so x 60 maps to (60 + 100) / 2 = 80.
    int mapX = (x - halfWidth * factor) / zoom;
    int mapY = (y - halfHeight * factor) / zoom;
    float scale;
    if (DeviceInfo.instance.supportsScaling()) {
      scale = getScale();
    } else {
      scale = 1.0F;
    }
    BitmapImage marker = markerImage;
    // Each POI's comparison point is moved up by half the marker height divided by zoom, since the
    // icon is drawn above its anchor.
    int markerShift = marker != null ? marker.getHeight() * -1 / 2 / zoom : 0;
    int bestDistance = Integer.MAX_VALUE;
    int bestIndex = -1;
    for (int i = 0; pois != null && i < pois.size(); i++) {
      Poi poi = pois.elementAt(i);
      if (poi.getMetaType() == Poi.MetaType.THIRD) {
        break;
      }
      int distance = MathUtil.squaredDistance(mapX, mapY, (int) ((poi.getLocation().tileX - getViewX()) * scale),
          (int) ((poi.getLocation().tileY - getViewY()) * scale + markerShift));
      if (distance < bestDistance) {
        bestIndex = i;
        bestDistance = distance;
      }
    }
    int radius = touchRadius;
    // radius / zoom is truncated before squaring, so touchRadius 30 at zoom 2 accepts squared
    // distances below 225. The nearest entry is returned only when it lies inside that limit.
    if (bestDistance < radius / zoom * (radius / zoom)) {
      return bestIndex;
    }
    return -1;
  }

  private Poi getSelectedPoi() {
    // Guards against a stale index after pois shrinks or becomes null.
    if (selectedIndex >= 0 && pois != null) {
      int size = pois.size();
      int index = selectedIndex;
      if (size > index) {
        return pois.elementAt(index);
      }
    }
    return null;
  }

  private int indexOfPoi(Poi poi) {
    ObjectList<Poi> list = PoiDrawingPane.pois;
    if (list == null) {
      return -1;
    }
    for (int i = 0; i < list.size(); i++) {
      // Returns the first entry for which PoiUtils.samePoiName holds, so with duplicate names the
      // earliest entry wins.
      if (PoiUtils.samePoiName(list.get(i), poi)) {
        return i;
      }
    }
    return -1;
  }

  private static double getEndpointScale() {
    // Maps setting 0, 1 and 2 to 0.75, 1.0 and 1.25; any other value, or a read failure, leaves
    // 0.0.
    double scale = 0.0;
    try {
      int size = PropertyManager.getInstance().getInt("endpoint.size");
      if (size != 0) {
        if (size != 1) {
          if (size == 2) {
            scale = 1.25;
          }
        } else {
          scale = 1.0;
        }
      } else {
        scale = 0.75;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return scale;
  }

  private boolean isTrackActive() {
    return AppContext.getApp().isRecording();
  }

  public boolean onPointerReleased(int x, int y) {
    // Acts only on the index stored by pointerReleased. Auto-play fires before the selection and
    // the nearby overlay are set, and clearing pressedIndex makes a second release do nothing.
    int index = pressedIndex;
    if (index >= 0) {
      Poi poi = pois.elementAt(index);
      Object attachment = poi.getUserData();
      if (poi.isAutoPlay() && attachment instanceof Playable) {
        ((Playable) attachment).play();
      }
      selectedIndex = index;
      AppContext.getApp().getMapControl().setOverlay(collectNearby(pois.elementAt(index)), false);
      pressedIndex = -1;
      return true;
    }
    return false;
  }

  @Override
  public void onUpdate() {
    // Results come back through poiListener, which filters them and calls initAnchor.
    PoiManager.getInstance().updatePois(true, poiListener);
  }

  public void requestReload(boolean force) {
    // force is ignored; a reload is the same as onUpdate.
    onUpdate();
  }

  @Override
  public void onResize() {
    super.onResize();
    // The bounds depend on the virtual size, so they are rebuilt after the superclass handles the
    // resize.
    updateBounds();
  }

  @Override
  public void log(String key) {
    // Applies a setting by key. The show distance is cached squared for isWithinShowDistance; the
    // endpoint size becomes the device scale and the icon caches are reset.
    if (key.equals("wpt.show_distance")) {
      int distance = PropertyManager.getInstance().getInt(key);
      showDistanceSq = distance * distance;
    } else if (key.equals("endpoint.size")) {
      PropertyManager.getInstance().getInt("endpoint.size");
      DeviceInfo.instance.setScale(getEndpointScale());
      IconLoader.resetCaches();
    }
  }

  public boolean openSelectedPoi() {
    return openPoi(getSelectedPoi());
  }

  @Override
  public void onShow() {
    onUpdate();
  }

  public void selectPoi(Poi poi) {
    // A POI with no match yields -1, which clears the selection.
    selectedIndex = indexOfPoi(poi);
  }

  public synchronized void setRotation(int degrees) {
    // When scaling is unsupported the matrix keeps its previous rotation, but the bounds are still
    // recomputed.
    rotation = degrees;
    if (DeviceInfo.instance.supportsScaling()) {
      rotationMatrix.rotateAbout((float) Math.toRadians(degrees), getVirtualWidth() / 2, getVirtualHeight() / 2);
    }
    updateBounds();
  }

  @Override
  public boolean pointerReleased(int x, int y) {
    // Returns true when a marker lies within the touch radius, and keeps the hit for
    // onPointerReleased.
    return (pressedIndex = findPoiAt(x, y)) >= 0;
  }

  @Override
  public boolean handleKey(CanvasGraphics g) {
    return paintPois(g, -1, -1);
  }

  @Override
  public void onAction(Object source) {
    openSelectedPoi();
  }

  /**
   * Passing -1 for centerX uses the view's origin (getViewX/getViewY) for both coordinates.
   */
  public boolean paintPois(CanvasGraphics g, int centerX, int centerY) {
    if (DeviceInfo.instance.supportsScaling()) {
      g = applyTransform(g);
    }
    if (centerX == -1) {
      centerX = getViewX();
      centerY = getViewY();
    }
    ObjectList<Poi> list = PoiDrawingPane.pois;
    if (list == null) {
      return false;
    }
    try {
      int size = list.size();
      if (size != 0) {
        Object[] items = PoiDrawingPane.pois.toArray();
        CanvasTransforms.setAntiAlias(g, true);
        g.setColor(-1);
        // The selection is resolved by index into the array; an index at or beyond size forces
        // nothing.
        Poi selected = selectedIndex >= 0 && selectedIndex < size ? (Poi) items[selectedIndex] : null;
        // the selected marker is drawn last so it stays on top
        for (int i = size - 1; i >= 0; i--) {
          Poi poi = (Poi) items[i];
          if (poi != selected) {
            // Markers are drawn from the end of the list to the start, so earlier entries land
            // over later ones. Only the selected marker bypasses the bounds check.
            drawMarker(g, false, poi.getPriority(), poi.getCategoryIcon(), poi.getLocation().tileX - centerX,
                poi.getLocation().tileY - centerY, poi.isHidden());
          }
        }
        if (selected != null) {
          drawMarker(g, true, selected.getPriority(), selected.getCategoryIcon(), selected.getLocation().tileX - centerX,
              selected.getLocation().tileY - centerY, selected.isHidden());
        }
        // Every path of this method returns false.
        return false;
      }
    } catch (Exception e) {
      Logger2.logErrorDetail("PoiDrawingPane.draw " + e.getMessage(), e);
      return false;
    } finally {
      CanvasTransforms.setAntiAlias(g, false);
    }
    return false;
  }

  /**
   * Null when there is no app or map view; poiListener compares this with each result's clusterer.
   */
  protected MapView getActiveRoute() {
    if (AppContext.getApp() != null && AppContext.getApp().getMapView() != null) {
      return AppContext.getApp().getMapView().getRenderer();
    }
    return null;
  }

  protected void initAnchor(PoiSet group) {
    try {
      boolean navigating = isNavigating();
      int nearestIndex = -1;
      if (navigating) {
        // While navigating, the selection is cleared first, so only the nearest-point rule below
        // can set it. Otherwise the old index is kept and applied to the new list.
        selectedIndex = -1;
      }
      // Reapplying the current rotation recomputes the view bounds before the new list is used.
      setRotation(rotation);
      PoiDrawingPane.poiGroup = group;
      MapViewControl statusBar = AppContext.getApp().getMapControl();
      if (PoiDrawingPane.poiGroup.getPois() == null) {
        pois = null;
      } else {
        ObjectList<Poi> loaded = pois = PoiDrawingPane.poiGroup.getPois();
        int nearestDistance = Integer.MAX_VALUE;
        int size = loaded.size();
        int offsetX = MapComponent.offsetX;
        int offsetY = MapComponent.offsetY;
        // When scaling is supported the offsets are divided by the map scale; an offset of 40 at
        // scale 2 becomes 20.
        if (DeviceInfo.instance.supportsScaling()) {
          float scale = getScale();
          offsetX = (int) (offsetX / scale);
          offsetY = (int) (offsetY / scale);
        }
        int anchorX = getCenterX() + offsetX;
        int anchorY = getCenterY() + offsetY;
        Poi nearest = null;
        for (int i = 0; i < size; i++) {
          Poi poi = pois.elementAt(i);
          if (poi != null) {
            if (poi.getMetaType() == Poi.MetaType.THIRD) {
              break;
            }
            int distance = MathUtil.squaredDistance(anchorX, anchorY, poi.getLocation().tileX, poi.getLocation().tileY);
            // an "END" point close to the current nearest one does not replace it
            if (distance < nearestDistance && (nearest == null
                || MathUtil.squaredDistance(nearest.getLocation().tileX, nearest.getLocation().tileY, poi.getLocation().tileX, poi.getLocation().tileY) >= 400
                || poi.getName() == null || !poi.getName().equals("END"))) {
              nearestIndex = i;
              nearest = poi;
              nearestDistance = distance;
            }
          }
        }
        // The nearest point is auto-selected only while navigating and only within the show
        // distance.
        if (nearestIndex >= 0 && navigating && isWithinShowDistance(nearestDistance)) {
          selectedIndex = nearestIndex;
          Poi selected = getSelectedPoi();
          TrackLayer navigator = AppContext.getApp().getMapView();
          int distance;
          if (selected != null && selected.getLocation() != null) {
            // Rounds to the nearest 10: 1234.6 becomes 123.96, truncates to 123, and gives 1230.
            distance = (int) (navigator.getPosition().distanceTo(selected.getLocation().getPoint()) / 10.0 + 0.5) * 10;
          } else {
            distance = 0;
          }
          String distanceText;
          // Values up to 1000 are shown in metres. Larger values are shown in kilometres as a
          // double, so 1230 becomes 1.23km.
          if (distance <= 1000) {
            distanceText = " (" + distance + "m)";
          } else {
            distanceText = " (" + distance / 1000.0 + "km)";
          }
          // No title is shown while recording. The description, when present, is wrapped in bars.
          if (statusBar != null && selected != null && !isTrackActive()) {
            String description = selected.getDescription();
            String descriptionText = description != null ? " |" + description + "| " : "";
            statusBar.showTitle(selected.getName() + descriptionText + distanceText, 1);
            statusShown = true;
          }
        }
      }
      // Clears the title only if this pane set it and nothing ended up selected.
      if (selectedIndex < 0 && statusBar != null && statusShown) {
        statusBar.showTitle(null, 1);
        statusShown = false;
      }
      AppContext.getApp().getMapView().refresh();
    } catch (Exception e) {
      // Exceptions from any step, including a missing map view at the refresh, are logged and not
      // rethrown.
      Logger2.logErrorDetail("PoiDrawingPane.iniAnchor", e);
    }
  }

  @Override
  public boolean isOpaque() {
    return false;
  }
}
