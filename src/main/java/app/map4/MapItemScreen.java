/*
 * Shows points of interest as markers on a vector map and turns taps into selection of the nearest
 * one. `createLayer` must run first, because it stores the map and the marker layer that the other
 * methods use. `loadData` asks the POI manager for data, and its callback `applyData` stores the
 * set, marks the item nearest the map centre and repopulates the layer. The layer's `size` and
 * `createItem` read the POI set on demand, and marker symbols are cached per bitmap.
 */
package app.map4;

import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

import app.geo.Coordinate;
import app.menu2.ItemListener;
import app.poi.Poi;
import app.poi.PoiBase;
import app.poi.PoiCluster;
import app.poi.PoiSet;
import app.util.ObjectList;
import app.core.IconLoader;
import app.poi2.LocationListener2;
import app.poi2.PoiManager;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import fendelor.apps.common.AppContext;
import org.oscim.android.canvas.AndroidBitmap;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Layers;
import org.oscim.map.Map;

public class MapItemScreen extends MapComponent implements ItemListener {

  private ItemizedLayer overlay;

  private PoiSet mapSource;
  private Map mapView;

  private ObjectList<Poi> items;
  private int selectedIndex = -1;

  /**
   * The tap tolerance is 30 scaled pixels, kept squared so distances can be compared without a
   * square root.
   */
  private final int tapRadiusSquared = MIDlet.scaleInt(30) * MIDlet.scaleInt(30);

  /**
   * Keyed by bitmap instance, so each icon image is wrapped in a `MarkerSymbol` only once.
   */
  private HashMap<BitmapImage, MarkerSymbol> iconCache;
  private VectorMapView vectorMap;
  private BitmapImage defaultIcon;

  protected MapItemScreen(VectorMapView dc) {
    super(dc);
    this.iconCache = new HashMap<BitmapImage, MarkerSymbol>();
    this.vectorMap = dc;
    defaultIcon = MapSymbols.dotImage;
  }

  /*
   * poi/cluster update handler
   */
  private void applyData(PoiSet ps) {
    if (ps == null)
      return;

    this.mapSource = ps;
    this.items = ps.getPois();

    MapPosition mp = new MapPosition();
    mapView.getMapPosition(mp);
    findNearestItem(mp.getLatitude(), mp.getLongitude());

    overlay.populate();
  }

  /*
   * close item lookup (tap popup)
   */
  private Poi findNearestItem(double mx, double my) {
    if (items == null)
      return null;

    selectedIndex = -1;
    double bestDist = 1e9;
    for (int i = 0; i < items.size(); i++) {
      Poi poi = items.elementAt(i);
      if (poi == null)
        continue;
      if (poi.getMetaType() == PoiBase.MetaType.THIRD)
        break;

      double dx = mx - poi.getLocation().getPoint().getLatitude();
      double dy = my - poi.getLocation().getPoint().getLongitude();
      double distSq = dx * dx + dy * dy;
      if (distSq < bestDist) {
        selectedIndex = i;
        bestDist = distSq;
      }
    }

    return (selectedIndex != -1) ? items.elementAt(selectedIndex) : null;
  }

  /*
   * icon cache
   */
  private void cacheIcon(BitmapImage img, MarkerSymbol symbol) {
    iconCache.put(img, symbol);
  }

  private MarkerSymbol getCachedIcon(BitmapImage img) {
    return iconCache.get(img);
  }

  /*
   * Tap gesture handler
   */
  public boolean onTap(int screenX, int screenY) {
    GeoPoint geo = mapView.viewport().fromScreenPoint(screenX, screenY);

    if (mapSource != null) {
      items = mapSource.getPois();
    }

    // The nearest item in geographic terms is accepted only if it also lies within the tap radius
    // on screen.
    Poi poi = findNearestItem(geo.getLatitude(), geo.getLongitude());
    if (poi != null) {
      int[] xy = vectorMap.locate(poi.getLocation().getPoint());
      // Half the virtual size is added to `locate`'s result before comparing it with the tap
      // position. For example, with a radius of 30, an offset of (20, 20) gives 800 < 900, which
      // counts as a hit.
      xy[0] += getVirtualWidth() / 2;
      xy[1] += getVirtualHeight() / 2;

      int dx = xy[0] - screenX;
      int dy = xy[1] - screenY;
      if (dx * dx + dy * dy < tapRadiusSquared) {
        AppContext.getApp().getMapControl().setOverlay(PoiSet.fromPoi(poi), false);
        overlay.populate();
        return true;
      }
    }
    // The layer is repopulated on a miss too, because `findNearestItem` has already changed
    // `selectedIndex`.
    overlay.populate();
    return false;
  }

  public void refresh2() {
    loadData(true);
  }

  /*
   * poi load callback/trigger
   */
  public void loadData(boolean forceRefresh) {
    PoiManager.getInstance().updatePois(forceRefresh, new LocationListener2() {
      @Override
      public void onResult(PoiSet data) {
        applyData(data);
      }
    });
  }

  /*
   * register map layer (s)
   */
  public void createLayer(Map map, Layers overlays) {
    this.mapView = map;

    BitmapImage baseIcon = IconLoader.getPoiIconSimple(null, false);
    AndroidBitmap src = new AndroidBitmap(baseIcon.mBitmap);

    // The default symbol comes from the generic POI icon. Items keep it unless the branch below
    // assigns a specific one.
    overlays.add(overlay = new ItemizedLayer(map, new MarkerSymbol(src,
        MarkerSymbol.HotspotPlace.BOTTOM_CENTER)) {
      @Override
      public MarkerItem createItem(int index) {
        // Returns null for a missing set, an index past the current list or a null entry, since
        // the list may have changed since `size` was read.
        if (mapSource == null)
          return null;

        ObjectList<Poi> pois = mapSource.getPois();
        if (pois == null || index >= pois.size())
          return null;

        Poi poi = pois.elementAt(index);
        if (poi == null)
          return null;

        String iconId = poi.getCategoryIcon();
        Coordinate c = poi.getLocation().getPoint();

        MarkerItem item = new MarkerItem("", "", new GeoPoint(c.getLatitude(),
            c.getLongitude()));

        // A specific icon is used only for prioritized, selected or categorized POIs. Clusters
        // always get the dot image, and regular POIs get their category icon, highlighted if
        // selected.
        if (poi.getPriority() > 0 || selectedIndex == index || iconId != null) {
          BitmapImage img;
          if (poi instanceof PoiCluster) { // cluster
            img = defaultIcon;
          } else { // regular poi
            img = IconLoader.getPoiIconSimple(iconId, selectedIndex == index);
          }

          if (img != null) {
            MarkerSymbol cached = getCachedIcon(img);
            if (cached == null) {
              AndroidBitmap iconSource = new AndroidBitmap(img.mBitmap);
              cached = new MarkerSymbol(iconSource, MarkerSymbol.HotspotPlace.BOTTOM_CENTER);
              cacheIcon(img, cached);
            }
            if (cached != null) {
              item.setMarker(cached);
            }
          }
        }
        return item;
      }

      @Override
      public int size() {
        // `items` is refreshed here as well, keeping tap lookup in step with what the layer last
        // counted.
        if (mapSource != null) {
          items = mapSource.getPois();
          return items != null ? items.size() : 0;
        }
        return 0;
      }
    });
  }

  @Override
  public boolean pointerReleased(int screenX, int screenY) {
    return false;
  }

  @Override
  public boolean handleKey(CanvasGraphics g) {
    return false;
  }

  @Override
  public void onEvent(Object event) {
  }
}
