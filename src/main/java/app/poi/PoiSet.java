/*
 * Holds an ordered list of POIs together with an optional MapView and an optional owner POI. The
 * MapView converts a POI's point into tile coordinates stored on its location, and
 * matchesClusterer compares MapViews by identity. partition splits the list into clusters and all
 * other POIs.
 */
package app.poi;

import java.util.Iterator;

import app.airspace.MapView;
import app.util.ObjectList;

/**
 * A set of POIs, optionally bound to a MapView that is used to
 * transform the POI positions.
 */
public class PoiSet {
    private ObjectList<Poi> pois;
    private MapView clusterer;

    private Poi owner;

    /**
     * Reused by updatePosition for every transform instead of allocating a new array each time.
     */
    private int[] scratch = new int[2];

    public PoiSet() {
        pois = new ObjectList<>();
    }

    public static PoiSet fromPoi(Poi poi) {
        PoiSet poiSet = new PoiSet();
        // A null POI gives an empty set.
        if (poi != null) {
            poiSet.add(poi);
        }
        return poiSet;
    }

    public static PoiSet fromPois(Iterable<Poi> source) {
        PoiSet poiSet = new PoiSet();
        if (source == null) {
            return poiSet;
        }
        Iterator<Poi> iterator = source.iterator();
        while (iterator.hasNext()) {
            poiSet.add(iterator.next());
        }
        return poiSet;
    }

    public void addAll(PoiSet newPoiSet) {
        // Only the first size entries of the backing array are live elements, so the loop stops
        // there.
        Object[] markers = newPoiSet.getPois().getElements();
        int size = newPoiSet.getPois().size();
        for (int i = 0; i < size; i++) {
            Poi marker = (Poi) markers[i];
            add(marker);
        }
    }

    /**
     * The given list is used directly rather than copied, so later changes to it show in the set.
     */
    public PoiSet(ObjectList<Poi> pois) {
        this.pois = pois;
    }

    public void add(Poi poi) {
        pois.append(poi);
    }

    public PoiSet copy() {
        PoiSet copy = new PoiSet();
        // The list is cloned and the MapView is shared, while the owner stays null in the copy.
        copy.pois = (ObjectList<Poi>) this.pois.clone();
        copy.clusterer = this.clusterer;
        return copy;
    }

    public boolean matchesClusterer(MapView clusterer) {
        boolean equal = true;
        // a null MapView on either side matches
        if (clusterer != null && this.clusterer != null) {
            if (clusterer != this.clusterer) {
                equal = false;
            }
        }
        return equal;
    }

    public void updatePosition(Poi poi) {
        if (clusterer != null && poi != null) {
            // store the position transformed by the clusterer in the location
            clusterer.transform(poi.getLocation().getPoint(), scratch);
            poi.getLocation().tileX = scratch[0];
            poi.getLocation().tileY = scratch[1];
        }
    }public ObjectList<Poi> getPois() {
        return pois;
    }
    public Poi getOwner() {
        return owner;
    }
    /**
     * Always returns true.
     */
    public boolean setClusterer(MapView clusterer) {
        this.clusterer = clusterer;
        return true;
    }

    public PoiSet setOwner(Poi poi) {
        this.owner = poi;
        return this;
    }

    /**
     * Clusters go to sc and all other POIs to si; both targets are appended to, not cleared.
     */
    public void partition(PoiSet si, PoiSet sc) {
        Object[] poarray = pois.getElements();
        int size = pois.size();
        for (int i = 0; i < size; i++) {
            Poi poi = (Poi) poarray[i];
            if (poi.getMetaType() == Poi.MetaType.THIRD) {
               sc. add(poi);
            } else {
               si.add(poi);
            }
        }
    }

    @Override
    public String toString() {
        Object[] ar = pois.getElements();
        int size = pois.size();
        int poiCount = 0;
        int poiClusterCount = 0;
        int trackCount = 0;
        int noneCount = 0;
        for (int i = 0; i < size; i++) {
            Poi poi = (Poi) ar[i];
            // SECOND counts as points, THIRD as clusters, FOURTH as tracks, and anything else as
            // none.
            if (poi.getMetaType() == Poi.MetaType.SECOND) {
                poiCount++;
            } else if (poi.getMetaType() == Poi.MetaType.THIRD) {
                poiClusterCount++;
            } else if (poi.getMetaType() == Poi.MetaType.FOURTH) {
                trackCount++;
            } else {
                noneCount++;
            }
        }
        return "poiCount=" + poiCount + " poiClusterCount=" + poiClusterCount + " trackCount=" + trackCount + " noneCount=" + noneCount;
    }
}
