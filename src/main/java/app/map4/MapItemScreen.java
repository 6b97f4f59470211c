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

/**
 * Shows the current POI set as a map overlay and turns taps into POI selections; the overlay reads
 * items lazily by index from the latest PoiSet.
 */
public class MapItemScreen extends MapComponent implements ItemListener {

  private i.a.e.e.b<i.a.e.e.a> overlay;

  private PoiSet mapSource;
  private i.a.f.c_2 mapView;

  private ObjectList<Poi> items;
  private int selectedIndex = -1;

  /**
   * Tap hit radius kept squared so the screen distance check needs no square root; both factors
   * use the same scaled length.
   */
  private final int tapRadiusSquared = MIDlet.scaleInt(30) * MIDlet.scaleInt(30);

  private HashMap<BitmapImage, i.a.e.e.d_2> iconCache;
  private VectorMapView vectorMap;
  private BitmapImage defaultIcon;

  protected MapItemScreen(VectorMapView dc) {
    super(dc);
    this.iconCache = new HashMap<BitmapImage, i.a.e.e.d_2>();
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

    // Nearest item to the current map center is recomputed on every data update, which resets
    // selectedIndex before the overlay is redrawn.
    i.a.c.e_2 mp = new i.a.c.e_2();
    mapView.g(mp);
    findNearestItem(mp.c(), mp.d());

    overlay.j();
  }

  /*
   * close item lookup (tap popup)
   */
  private Poi findNearestItem(double mx, double my) {
    if (items == null)
      return null;

    // Reset first so a list with no usable entries yields no selection rather than a stale index.
    selectedIndex = -1;
    double bestDist = 1e9;
    for (int i = 0; i < items.size(); i++) {
      Poi poi = items.elementAt(i);
      if (poi == null)
        continue;
      // Items of the THIRD meta type end the scan, so anything after the first one is never a tap
      // candidate.
      if (poi.getMetaType() == PoiBase.MetaType.THIRD)
        break;

      // Distance is taken in raw degrees, latitude against the first map coordinate and longitude
      // against the second; it only ranks candidates, while the real hit test is done in screen
      // pixels by the caller.
      double dx = mx - poi.getLocation().getCoordinate().getLatitude();
      double dy = my - poi.getLocation().getCoordinate().getLongitude();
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
  private void cacheIcon(BitmapImage img, i.a.e.e.d_2 symbol) {
    iconCache.put(img, symbol);
  }

  private i.a.e.e.d_2 getCachedIcon(BitmapImage img) {
    return iconCache.get(img);
  }

  /*
   * Tap gesture handler
   */
  public boolean onTap(int screenX, int screenY) {
    i.a.c.b geo = mapView.t().b(screenX, screenY);

    // Refresh the list so a tap sees the same data the overlay currently draws.
    if (mapSource != null) {
      items = mapSource.getPois();
    }

    Poi poi = findNearestItem(geo.c(), geo.d());
    if (poi != null) {
      int[] xy = vectorMap.toScreenXy(poi.getLocation().getCoordinate());
      // The projected point is relative to the view center, so half the virtual size shifts it
      // into screen coordinates.
      xy[0] += getVirtualWidth() / 2;
      xy[1] += getVirtualHeight() / 2;

      int dx = xy[0] - screenX;
      int dy = xy[1] - screenY;
      // Only the single nearest item is tested; if it lies outside the radius the tap is not
      // consumed even when another item might be closer on screen.
      if (dx * dx + dy * dy < tapRadiusSquared) {
        AppContext.getApp().getMapControl().setOverlay(PoiSet.ofPoi(poi), false);
        overlay.j();
        return true;
      }
    }
    overlay.j();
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
  public void createLayer(i.a.f.c_2 map, i.a.f.b overlays) {
    this.mapView = map;

    BitmapImage baseIcon = IconLoader.getPoiIconSimple(null, false);
    i.a.a.d.a src = new i.a.a.d.a(baseIcon.mBitmap);

    overlays.add(overlay = new i.a.e.e.b<i.a.e.e.a>(map, new i.a.e.e.d_2(src,
        i.a.e.e.a.a_2.BOTTOM_CENTER)) {
      @Override
      protected i.a.e.e.a i(int index) {
        if (mapSource == null)
          return null;

        // The overlay asks by index, so every lookup rereads the list and returns null for indexes
        // past its end after a shrink.
        ObjectList<Poi> pois = mapSource.getPois();
        if (pois == null || index >= pois.size())
          return null;

        Poi poi = pois.elementAt(index);
        if (poi == null)
          return null;

        String iconId = poi.getCategoryIcon();
        Coordinate c = poi.getLocation().getCoordinate();

        i.a.e.e.a item = new i.a.e.e.a("", "", new i.a.c.b(c.getLatitude(),
            c.getLongitude()));

        // Plain POIs without priority, selection or category icon keep the overlay's default
        // symbol.
        if (poi.getPriority() > 0 || selectedIndex == index || iconId != null) {
          BitmapImage img;
          if (poi instanceof PoiCluster) { // cluster
            img = defaultIcon;
          } else { // regular poi
            img = IconLoader.getPoiIconSimple(iconId, selectedIndex == index);
          }

          if (img != null) {
            // Symbols are cached per image object, so IconLoader must hand back the same instance
            // for the cache to hit.
            i.a.e.e.d_2 cached = getCachedIcon(img);
            if (cached == null) {
              i.a.a.d.a iconSource = new i.a.a.d.a(img.mBitmap);
              cached = new i.a.e.e.d_2(iconSource, i.a.e.e.a.a_2.BOTTOM_CENTER);
              cacheIcon(img, cached);
            }
            if (cached != null) {
              item.c(cached);
            }
          }
        }
        return item;
      }

      @Override
      public int k() {
        if (mapSource != null) {
          // Counting also refreshes items, keeping tap lookup in step with what is drawn.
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
