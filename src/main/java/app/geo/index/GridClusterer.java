/*
 * Clusters nearby POIs on a spatial grid and records which entries changed, which POIs were
 * absorbed into clusters and which standalone entries were replaced. setCellSize must run first,
 * because it creates both grids and resets all bookkeeping. Each POI passes through
 * addPoiInternal. POIs of grouped categories wait in pendingByLevel until a getter calls
 * flushPending, and optional duplicate points are folded into a match in clusterGrid. The
 * remaining POIs either enter poiGrid alone, join the cluster found in their cell, or form a new
 * two-member cluster with the POI found there.
 */
package app.geo.index;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

import app.cluster.SearchScorer;
import app.poi.Poi;
import app.poi.PoiCluster;
import app.poi.model.PoiCategoryRegistry;
import app.util.ObjectList;

public class GridClusterer {

    /**
     * Holds every standalone POI and cluster placed so far; a new cluster takes the place of the
     * POI it was built around.
     */
    SpatialGridIndex poiGrid;
    /**
     * Used only by the cluster check; it holds SECOND POIs seen so far, so later similar points
     * can be merged into them.
     */
    SpatialGridIndex clusterGrid;
    double cellSize;
    /**
     * forceMerge and reparent keep the flags of the latest addPoiInternal call, and flushPending
     * reuses them when it merges pending POIs.
     */
    boolean forceMerge;
    boolean reparent;
    boolean debug = false;

    /**
     * The three change maps are keyed by UUID and are filled only while enabled is set.
     */
    HashMap<UUID, Poi> changedPois;
    HashMap<UUID, Poi> removedPois;
    HashMap<UUID, Poi> addedPois;
    /**
     * Ids of clusters created here; a grid hit on one of these merges into it instead of wrapping
     * it in another cluster.
     */
    HashSet<UUID> mergedIds;
    /**
     * Ids of clusters inserted through addPoiNoCheck, which are handled the same way as mergedIds.
     */
    HashSet<UUID> clusterIds;
    boolean enabled = false;
    boolean clusterCheckEnabled = false;
    boolean updateNames = true;
    ObjectList<Poi> pendingPois;
    /**
     * POIs of grouped categories waiting for flushPending, keyed by category id.
     */
    HashMap<Integer, ObjectList<Poi>> pendingByLevel;
    public GridClusterer() {
        changedPois = new HashMap<>();
        removedPois = new HashMap<>();
        addedPois = new HashMap<>();
        mergedIds = new HashSet<>();
        clusterIds = new HashSet<>();
        pendingPois = new ObjectList<>();
        pendingByLevel = new HashMap<>();
        debug = false;
        enabled = true;
        debug = false;
     }
    /**
     * Joins two labels as "first, second". The first label is kept alone when the second is empty
     * or equal to it, when one label starts with "{" and is contained in the other, or when the
     * first is 50 characters or longer. For example, ("Mill", "Bridge") gives "Mill, Bridge" and
     * ("Mill", "Mill") gives "Mill". A null or empty first label yields the second, and null when
     * both are empty.
     */
    private String mergeNames(String n1, String n2) {
        String result;
        if (n1 != null && n1.length() > 0) {
            result = n1;
        } else {
            result = null;
        }
        // only add the second name if it is not already contained and the first name is short enough
        if ((n1 == null ||
                (!n1.equals(n2) &&
                        (n2 == null || !n2.startsWith("{") || n1.indexOf(n2) < 0) &&
                        (!n1.startsWith("{") || n2 == null || n2.indexOf(n1) < 0)))
                && (result == null || result.length() < 50)
                && n2 != null && n2.length() > 0) {
            if (result != null && result.length() > 0) {
                n2 = result + ", " + n2;
            }
            // only take the complete label if it is short enough
            if (n2 != null && n2.length() > 50) {
                int json = n2.indexOf("{o", 47);
                int bracket = n2.indexOf("}", 47);
                if ((json == -1 && bracket >= 0) || (json > -1 && bracket < json)) {
                    result = n2.substring(0, bracket + 1) + "...";
                } else {
                    result = n2.substring(0, 47) + "...";
                }
            } else {
                result = n2;
            }
        }
        return result;
    }
    /**
     * Resolves the queued POIs one category at a time. A POI with no already kept POI within
     * cellSize times the category group becomes a standalone grid entry, and any other POI is
     * clustered through addPoiInternal. Each category gets a fresh grid, so distances are compared
     * only within that category. With cellSize 100 and group 3, the search radius is 300.
     */
    private void flushPending() {
        if (pendingByLevel.size() > 0) {
            for (ObjectList<Poi> pois : pendingByLevel.values()) {
                if (pois.size() > 0) {
                    PoiCategoryRegistry.Category category = PoiCategoryRegistry.getInstance().findById(pois.first().getCategoryId());
                    // a new grid for each category
                    SpatialGridIndex grid = new SpatialGridIndex(cellSize);
                    for (Poi poi : pois) {
                        poi.setRating(poi.getRank());
                    }
                    pois.sortBy(new SearchScorer.ScoreComparator());
                    ObjectList<Poi> filtered = new ObjectList<>();
                    for (Poi poi : pois) {
                        // The loop stops at the first POI whose rank is not positive, so that POI
                        // and every POI after it in sorted order stay out of both grids and the
                        // change maps.
                        if (poi.getRank() <= 0) {
                            break;
                        }
                        if (grid.findNearby(poi, cellSize * category.getGroup()) == null) {
                            filtered.add(poi);
                            changedPois.put(poi.getUuid(), poi);
                            grid.insert(poi);
                            poiGrid.insert(poi);
                        } else {
                            // Passing false as the scoring flag keeps the POI from being queued
                            // again.
                            addPoiInternal(poi, forceMerge, reparent, false);
                        }
                    }
                }
            }
        }
        // Clearing the queue after the pass keeps any POI from being flushed twice by repeated
        // getter calls.
        pendingByLevel.clear();
    }

    /**
     * Adds with the grouping step active and without setting the child's parent id.
     */
    public void addPoi(Poi poi, boolean force) {
        addPoiWithCheck(poi, force, false);
    }
    public void addPoiWithCheck(Poi poi, boolean force, boolean reparent) {
        addPoiInternal(poi, force, reparent, true);
    }
    /**
     * For example, with category level 5 and level 3 the POI goes straight into poiGrid. A level
     * of 5 or more, or an unknown category, takes the clustering path instead.
     */
    public void addPoiAtLevel(Poi poi, boolean force, boolean reparent, int level) {
        PoiCategoryRegistry.Category category = PoiCategoryRegistry.getInstance().findById(poi.getCategoryId());
        if (category != null && level < category.getLevel()) {
            // below the category level the POI is inserted without clustering
            poiGrid.insert(poi);
            if (enabled) {
                changedPois.put(poi.getUuid(), poi);
                if (debug) {
                    System.out.println("> add poi " + poi);
                }
            }
        }
        else {
            addPoiWithCheck(poi, force, reparent);
        }
    }
    /**
     * The flags are stored in fields before anything else, because flushPending reuses them later;
     * behaviourScoring false bypasses the pending queue.
     */
    public void addPoiInternal(Poi poi, boolean force, boolean reparent, boolean behaviourScoring) {
        forceMerge = force;
        this.reparent = reparent;
        // the poi may be a single poi or a poiCluster
        Poi gridPoi;
        // POIs of grouped categories are kept pending per category until flushPending()
        if (behaviourScoring && poi.getMetaType() != Poi.MetaType.THIRD) {
            PoiCategoryRegistry.Category category = PoiCategoryRegistry.getInstance().findById(poi.getCategoryId());
            if (category != null && category.getGroup() > 0) {
                // Clusters (THIRD) are never queued, and only categories with a positive group
                // are; the queue is keyed by category id.
                ObjectList<Poi> levelPois = pendingByLevel.get(poi.getCategoryId());
                if (levelPois == null) {
                    levelPois = new ObjectList<>();
                    pendingByLevel.put(poi.getCategoryId(), levelPois);
                }
                levelPois.add(poi);
                return;
            }
        }
        // cluster check: merge similar points into the one already in the cluster grid
        if (isClusterCheckEnabled()) {
            // Only SECOND POIs take part in the check; all others go straight to the grid search
            // below.
            if (poi.getMetaType() == Poi.MetaType.SECOND) {
                gridPoi = clusterGrid.findNearbyFiltered(poi, cellSize, false);
                if (gridPoi != null &&  gridPoi.isSimilar(poi)) {
                    boolean merge = false;
                    // The grid POI keeps whichever tags string is longer, and it takes the new
                    // altitude only when its own is not positive; only such a change marks it as
                    // changed.
                    if (nameLength(poi.getTagsString()) > nameLength(gridPoi.getTagsString())) {
                        gridPoi.setTagsJson(poi.getTagsString());
                        merge = true;
                    }
                    if (gridPoi.getLocation().getPoint().getAltitude()<=0 && poi.getLocation().getPoint().getAltitude() > 0 ) {
                        gridPoi.getLocation().getPoint().setAltitude(poi.getLocation().getPoint().getAltitude());
                        merge = true;
                    }
                    if (merge && !changedPois.containsKey(gridPoi.getUuid())) {
                        changedPois.put(gridPoi.getUuid(), gridPoi);
                    }
                    // The duplicate is deleted through its state's writer, and any failure there
                    // is ignored, so the merge still returns.
                    try {
                        poi.getState().getWriter().delete(poi);
                    } catch (Exception e) {}
                    return;
                }
                else {
                    // An unmatched point is remembered for later checks and still goes through
                    // normal clustering below.
                    clusterGrid.insert(poi);
                }
            }
        }
        gridPoi = poiGrid.findNearbyFiltered(poi, cellSize, force);
        if (gridPoi == null) {
            poiGrid.insert(poi);
            if (enabled) {
                changedPois.put(poi.getUuid(), poi);
                if (debug) {
                    System.out.println("> add poi " + poi);
                }
            }
        }
        else if (!mergedIds.contains(gridPoi.getUuid()) && !clusterIds.contains(gridPoi.getUuid())) {
            if (!poi.getUuid().equals(gridPoi.getUuid())) {
                // create a new cluster of the grid poi and the new poi
                PoiCluster poiCluster = new PoiCluster();
                poiCluster.addPoiAndUpdate(gridPoi, reparent);
                poiCluster.addPoiAndUpdate(poi, reparent);
                // replace the grid poi by the new cluster
                poiGrid.remove(gridPoi);
                poiGrid.insert(poiCluster);
                if (updateNames) {
                    poiCluster.setName(mergeNames(gridPoi.getName(), poi.getName()));
                }
                mergedIds.add(poiCluster.getUuid());
                if (enabled) {
                    changedPois.put(poiCluster.getUuid(), poiCluster);
                    // A grid POI that was not added in this batch existed before, so it is
                    // reported as removed. One that was added in this batch just moves from the
                    // changed map to the added map, since it now lives inside the cluster.
                    if (changedPois.remove(gridPoi.getUuid()) == null) {
                        removedPois.put(gridPoi.getUuid(), gridPoi);
                    }
                    else {
                        addedPois.put(gridPoi.getUuid(), gridPoi);
                    }
                    addedPois.put(poi.getUuid(), poi);
                    if (debug) {
                        System.out.println("> create new poi cluster: new poi " + poi + "\n  with existing grid poi " + gridPoi);
                        System.out.println("  - added poi cluster to changed pois");
                        System.out.println("  - added grid poi to merged pois");
                        poiCluster.dump();
                        System.out.println();
                    }
                }
            }
        }
        else {
            // the grid poi is a cluster: merge the new poi into it
            PoiCluster poiCluster = (PoiCluster) gridPoi;
            // The cast above relies on mergedIds and clusterIds holding only cluster ids. A POI
            // the cluster already lists changes only the priority, and only when that POI is
            // itself a cluster, in which case its total POI count is added.
            if (poiCluster.getChildIds().contains(poi.getUuid())) {
                if (poi.getMetaType() == Poi.MetaType.THIRD) {
                    poiCluster.addPriority(((PoiCluster) poi).getTotalPoiCount());
                    if (enabled) {
                        if (!changedPois.containsKey(poiCluster.getUuid())) {
                            changedPois.put(poiCluster.getUuid(), poiCluster);
                        }
                        if (debug) {
                            System.out.println("> update child count of existing grid cluster " + poiCluster);
                            System.out.println("  - added grid cluster to changed pois");
                            poiCluster.dump();
                            System.out.println();
                        }
                    }
                }
            }
            else {
                // Names are merged only while the cluster name is under 50 characters, so long
                // names stop growing.
                if (updateNames && poiCluster.getName() != null && poiCluster.getName().length() < 50) {
                    poiCluster.setName(mergeNames(poiCluster.getName(), poi.getName()));
                }
                poiCluster.addPoiAndUpdate(poi, reparent);
                if (enabled) {
                    changedPois.put(poiCluster.getUuid(), poiCluster);
                    addedPois.put(poi.getUuid(), poi);
                    if (debug) {
                        System.out.println("> merge into existing cluster: new poi " + poi + "\n  into existing grid cluster " + poiCluster);
                        System.out.println("  - added grid cluster to changed pois");
                        poiCluster.dump();
                        System.out.println();
                    }
                }
            }
        }
    }
    /**
     * Inserts without any merging and records nothing in the change maps. Clusters are noted in
     * clusterIds, so later POIs that land on them join them rather than being wrapped with them in
     * a new cluster.
     */
    public void addPoiNoCheck(Poi poi) {
        poiGrid.insert(poi);
        if (poi.getMetaType() == Poi.MetaType.THIRD) {
            clusterIds.add(poi.getUuid());
        }
        if (debug) {
            System.out.println("> adding poi without cluster check: " + poi);
        }
    }
    /**
     * Each POI goes through addPoiAtLevel with the same flags; a null iterable is ignored.
     */
    public void addPois(Iterable<Poi> pois, boolean force, boolean reparent, int level) {
        if (pois != null) {
            Iterator<Poi> it = pois.iterator();
            while(it.hasNext()) {
                addPoiAtLevel(it.next(), force, reparent, level);
            }
        }
    }
    public void addPoisNoCheck(Iterable<Poi> pois) {
        if (pois != null) {
            Iterator<Poi> it = pois.iterator();
            while(it.hasNext()) {
                addPoiNoCheck(it.next());
            }
        }
    }
    /**
     * Each getter flushes the pending queue first, so grouped POIs are included; the returned
     * collection is a view of the live map.
     */
    public Collection<Poi> getChangedPois() {
        flushPending();
        return changedPois.values();
    }
    public ObjectList<Poi> getGridPois() {
        flushPending();
        // Returns null until setCellSize has created the grid.
        return poiGrid != null ? poiGrid.all() : null;
    }
    public boolean isClusterCheckEnabled() {
        return clusterCheckEnabled;
    }
    public Collection<Poi> getRemovedPois() {
        flushPending();
        return removedPois.values();
    }
    int nameLength (String value) {
        return value == null ? 0 : value.length();
    }
    public void setClusterCheck(boolean value) {
        this.clusterCheckEnabled = value;
    }

    /**
     * Switching recording on or off also discards every change recorded so far.
     */
    public void setEnabled(boolean value) {
        enabled = value;
        changedPois.clear();
        removedPois.clear();
        addedPois.clear();
    }
    /**
     * Both grids are created on the first call, so this must run before any add method. Later
     * calls empty both grids and all bookkeeping, so every POI has to be added again.
     */
    public void setCellSize(double size) {
        if (poiGrid != null) {
            poiGrid.clear();
            poiGrid.setCellSize(size);
            cellSize = size;
        }
        else {
            cellSize = size;
            poiGrid = new SpatialGridIndex(cellSize);
        }
        if (clusterGrid != null) {
            clusterGrid.clear();
            clusterGrid.setCellSize(size);
        } else {
            clusterGrid = new SpatialGridIndex(cellSize);
        }
        changedPois.clear();
        removedPois.clear();
        addedPois.clear();
        mergedIds.clear();
        clusterIds.clear();
        pendingPois.reset();
    }
}
