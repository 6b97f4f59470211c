/*
 * Keeps a persistent point index and its multi-level cluster tree consistent as POIs are saved or
 * deleted, and answers area and text queries. A save goes from updatePoi to writePointTree and
 * then to addToClusterLevel. That step climbs the cluster levels until the POI meets a neighbour,
 * then either joins an existing cluster or forms a new one with it. A delete goes through
 * removeItem and removeFromClusters, which dissolves any cluster left with a single member. Edited
 * POIs collect in itemsById and are written together by flushPois, which the clustering routines
 * call before and after their work.
 */
package app.cluster;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.UUID;

import app.poi.scheme.PointIndexStore;
import app.database.Database;
import app.database.SqlUtils;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.geo.TileMath;
import app.geo.TileSpan;
import app.poi.Poi;
import app.poi.PoiBase;
import app.poi.PoiCluster;
import app.geo.index.GridClusterer;
import app.geo.index.SpatialGridIndex;
import app.util.CollectionUtils;
import app.util.ObjectList;
import app.util.TextUtils2;

/**
 * Stores POIs in the point index and keeps the cluster tree up to date when POIs are
 * added, changed or removed. Query results are cached per tile and per search key.
 */
public class ClusterManager implements ClusterSession, PoiWriter, PoiStore {       
    
	/**
	 * Gates addToClusterLevel and removeFromClusters. When false, saves and deletes touch only the
	 * point index, and refreshClusters upgrades the scheme without a rebuild.
	 */
	boolean           clusteringEnabled;
    /**
     * Passed as showChildren by getPoisInRange.
     */
    private boolean          defaultCluster = true;
    /**
     * The category list the current tileCache contents were loaded with. It is compared by value
     * in getCachedTile and cacheTile.
     */
    ObjectList<Integer>      categoryFilter;
    /**
     * Write-back cache keyed by uuid. cachePoi and getPoi fill it; flushPois writes every entry
     * without reclustering and then empties it.
     */
    HashMap<UUID, Poi>       itemsById;         
    /**
     * Keyed by zoom plus an area part plus a category clause. cacheSearch clears it before each
     * put, so it holds at most one entry.
     */
    HashMap<String, ObjectList<Poi>> searchCache;                         
    /**
     * Up to 8 loaded tiles, keyed by tile index, all belonging to cachedZoom and categoryFilter.
     */
    Hashtable<Long, ObjectList<Poi>> tileCache;
    PointIndexStore          clusterStore;
    Database                 database;
    /**
     * Zoom of the cached tiles. It starts at -1, so the first real cacheTile call resets the cache
     * and records its level.
     */
    int                      cachedZoom; 
    /**
     * When set, collectPois skips the whole-tile path and uses the search-cache path.
     */
    private boolean          disableClusterLookup; 
	
	public ClusterManager(Database database){
        this.database    = database;
		this.itemsById   = new HashMap<UUID, Poi>();
        this.searchCache = new HashMap<String, ObjectList<Poi>>();
        this.tileCache   = new Hashtable<Long, ObjectList<Poi>>();        

        this.cachedZoom  = -1;
        this.clusterStore = new PointIndexStore(database);
        this.clusteringEnabled = true;
    }
    
    /**
     * Turns free text into a prefix query. Each part from TextUtils2.splitString gets a trailing
     * '*' and the parts are joined by single spaces, so parts 'old' and 'mill' give 'old* mill*'.
     */
    private String buildQuery(String query){
        StringBuilder buf = new StringBuilder();
        
        String[] parts = TextUtils2.splitString(query, 32, 10);
        
        for(int i = 0; i < parts.length; i++){
            if(i > 0){
                buf.append(" ");
            }
            buf.append(parts[i]);
            buf.append("*");
        }
        return buf.toString();
    }
    
    /**
     * Deletes every descendant of a cluster from the point index, depth first. A THIRD-type child
     * is treated as a cluster and emptied before its own row is deleted. The cluster's own row is
     * left to the caller. Nothing happens without a cluster, database or store.
     */
    private void removeChildren(PoiCluster cluster, boolean updateClustering, boolean async){
        // when removing a cluster we need to remove its child pois
        if(cluster != null && database != null && clusterStore != null){
            // The subtree deletion is wrapped in one transaction, committed after the last child.
            database.beginTransaction();
            cluster.loadChildren(false);
            for(PoiBase child : cluster.getChildren()){
                if(child.getMetaType() == PoiBase.MetaType.THIRD){
                    removeChildren((PoiCluster)child, updateClustering, false);
                }
                clusterStore.deletePointAndPhonemes(child);
            }
            
            database.endTransaction(true);
        }
    }
    
    private boolean isDatabaseOpen(){
        return database != null && database.isOpen();
    }
    
    private void debugMessage(String msg){
        debug(msg, null);
    }

    /**
     * Adds count to the priority of each ancestor reached through parent ids, but not to poi
     * itself. It stops at a root or at an id getPoi cannot resolve. Ancestors are loaded through
     * the write cache, so the changes are written by the next flushPois.
     */
    private void setLevelOnAncestors(PoiBase poi, int count){
        while (poi != null && poi.getParentId() != null){
            poi    = (PoiCluster)getPoi(poi.getParentId(), true);
            if(poi == null){
                break;
            }else {
                poi.addPriority(count);
            }
        }
    }
    
    private void debug(String msg, PoiBase poi){
        // debug output is disabled
    }
    
    private void addToClusters(Poi poi)throws IOException, SQLException{
        addToClusterLevel(poi, 0);
    }

    /**
     * Places poi in the cluster tree, starting one level above topClusterCode. On each level it
     * searches a box one fine tile wide around the poi. While nothing is near, the poi is marked
     * visible on that level and the climb continues. At the first level with a neighbour it merges
     * (case B or C) and stops, because from then on the cluster stands for it on the higher
     * levels.
     */
    private void addToClusterLevel(Poi poi, int topClusterCode) throws IOException, SQLException {
        if(clusteringEnabled){
            debugMessage("\n>update clustering adding poi: " + poi + " at clusterlevel: " + topClusterCode);   
            
            // Pending cached edits are written first, so the range queries below see current data.
            flushPois();
            
            ObjectList<Poi> rangePois = new ObjectList<Poi>();                 
            // scanning all cluster index levels starting from top cluster code level   
            for(int i = topClusterCode + 1; i <= TileMath.getMaxLevel(); i++){
				debugMessage("   cluster level " + i + ": ");

				// One fine tile of level i serves both as the search box size and as the distance
				// limit given to nearestIn.
				double clusterRange = TileMath.fineDegreesPerTile[i];

                BoundingBox bounds = new BoundingBox(poi.getLocation().getPoint(), clusterRange);
                rangePois.clear();
                // An uncached, box-based lookup of what level i shows; rangePois is reused across
                // levels.
                collectPois(rangePois, i, bounds, null, false, false, /*cacheTile*/ false,/* showChildren*/ false);
                
                Poi nearbyPoi = SpatialGridIndex.nearestIn(poi, rangePois, clusterRange, true);

				if(nearbyPoi == null){
                    //if no nearby poi is found at the current level only the cluster index is updated
                    poi.updateClusterCode(i);
                    cachePoi(poi);
					debugMessage("A: no pois within range, just updating cluster index.");
				}
				else{
					//we've got a nearby poi prepare for clustering
                    
                    if(nearbyPoi.getMetaType() == PoiBase.MetaType.THIRD && nearbyPoi.getClusterCode(i - 1) < 0){
                        //case B: add newly created poi to a nearby existing cluster
                        PoiCluster nearbyCluster = (PoiCluster)nearbyPoi;
                        debug("B: merging with nearby poi cluster: " + nearbyCluster, nearbyCluster);
                        
                        // existsAlready stops ancestor priorities being raised twice when poi is
                        // already a child of this cluster, as when a modified poi is re-added.
                        boolean existsAlready = false;
                        if(nearbyCluster.getChildIds() != null){
                            existsAlready = nearbyCluster.getChildIds().contains(poi.getUuid());
                        }                        
                        nearbyCluster.addPoiAndUpdate(poi, true);
                        
                        // The poi stays a member but is hidden from level i upward, where the
                        // cluster shows in its place.
                        poi.clearClusterCodesFrom(i);
                        
                        if(!existsAlready){
                            setLevelOnAncestors(poi, 1);
                        }
                        cachePoi(poi);
                        
                        cachePoi(nearbyCluster);
                        // The names of the cluster and all its ancestors are rebuilt, because
                        // their membership changed.
                        markAncestorsDirty(nearbyCluster);                                               
                        
                        debug("    merged cluster: " + nearbyCluster, nearbyCluster);
                        
                    }else{                        
                        //case C: create a new cluster holding the nearby poi and the new one
                        
                        PoiCluster parent       = new PoiCluster();                        
                        UUID nearbyParentId     = nearbyPoi.getParentId();
                        
                        debug("C creating new cluster and merging with nearby poi/cluster: " + nearbyPoi, nearbyPoi);

                        // C1: the new cluster takes the neighbour's slot in the neighbour's
                        // parent. setLevelOnAncestors then raises the priority of each cluster
                        // above that parent by one.
                        if(nearbyParentId != null){
                            
                                //C1: the nearby poi has a parent, replace it there with the new cluster
                                PoiCluster nearbyParent = (PoiCluster)getPoi(nearbyParentId, true);
                                
                                debugMessage("   C1 nearest poi has a parent => replace nearby poi with newly created cluster and update child counts");                                                           
                                debug("   parent cluster before modification: " + nearbyParent, nearbyParent);                                

                                if(nearbyParent != null){
                                    nearbyParent.removePoi(nearbyPoi);                                    
                                    
                                    parent.addPoiAndUpdate(nearbyPoi, true);
                                    parent.addPoiAndUpdate(poi, true);
                                    parent.refreshName();
                                                                        
                                    nearbyParent.addPoi(parent);
                                    
                                    cachePoi(nearbyParent);                                                                                 
                                    setLevelOnAncestors(nearbyParent, 1);
                                }
                                // This is set even when the parent could not be loaded, so the new
                                // cluster always carries the neighbour's former parent id.
                                parent.setParentId(nearbyParentId);
                                
                                debug("   parent cluster after modification: " + nearbyParent, nearbyParent);
                                
                        }else{
                            //C2: the nearby poi has no parent, just add both pois to the new cluster
                            parent.addPoiAndUpdate(nearbyPoi, true);
                            parent.addPoiAndUpdate(poi, true);                            
                            debugMessage("   C2 nearest poi has no parent => just add the POIs to the new cluster");
                        }                                                
                        
                        //the new cluster is visible on all levels from the merge position upwards on which the nearby poi was visible
                        for(int x = i; x <= TileMath.getMaxLevel(); x++){
                                // The loop stops at the neighbour's first negative code, even if
                                // higher levels are set again. For example, with i = 5 and a
                                // neighbour coded on levels 5 to 7 but not 8, the new cluster gets
                                // levels 5 to 7.
                                if(nearbyPoi.getClusterCode(x) >= 0){
                                    parent.updateClusterCode(x);
                                }
                            else{
                                break;
                            }                            
                        }
                        //hide both pois from the merge position upwards, they remain members of the new cluster
                        nearbyPoi.clearClusterCodesFrom(i);
                        poi.clearClusterCodesFrom(i);
                        
                        // All touched objects go into itemsById; the flushPois after the loop
                        // writes them.
                        cachePoi(poi);
                        cachePoi(nearbyPoi);                       
                        
                        cachePoi(parent); 
                        markAncestorsDirty(parent);
                                                
                        debug("   resulting new cluster: " + parent, parent);
                    }
				// Only one merge happens per insert; the level loop ends here.
				break;
				}
                
            }	
            flushPois();
        }
    }
    
    /**
     * Takes poi out of its parent cluster. If the parent still has two or more members, only
     * ancestor priorities and names change. If one member remains, the parent is dissolved: the
     * survivor moves up into the grandparent and takes over the parent's visible levels.
     */
    private void removeFromClusters(PoiBase poi) throws IOException, SQLException{     
        if(clusteringEnabled){
            debugMessage("\n>update clustering removing poi: " + poi);   
            
            flushPois();

            // A poi with no visible cluster level yields firstLevel 0 or less and skips the
            // update; otherwise this is the level just above its first visible one.
            int firstLevel = poi.getFirstClusterLevel() + 1;

            debugMessage("first visible cluster level: " + (firstLevel - 1));

            if(firstLevel > 0){
                PoiCluster parentCluster = (PoiCluster)getPoi(poi.getParentId(), true);
                
                if(parentCluster != null){
                    
                    debug("parent cluster before modification: " + parentCluster, parentCluster);
                    
                    parentCluster.removePoiAndUpdate(poi, true);
                    
                    if(parentCluster.getMemberCount() == 1){
                        //when a single POI remains as member in parent we remove the parent and
                        //move the last item up to the parent's parent
                        
                        UUID lastPoiId = parentCluster.getChildIds().iterator().next();
                        
                        Poi lastPoi    = (Poi)getPoi(lastPoiId, true);
                        
                        PoiCluster lastParent = (PoiCluster)getPoi(parentCluster.getParentId(), true);
                        
                        // Lowers the priority of every ancestor above parentCluster by one for the
                        // removed poi.
                        setLevelOnAncestors(parentCluster, -1);

                        if(lastParent != null){
                            lastParent.removePoi(parentCluster);
                        }
                                                
                        parentCluster.removePoiAndUpdate(lastPoi, true);

                        // The survivor becomes visible wherever the dissolved parent was, from
                        // firstLevel upward. Unlike the merge loop, this one does not stop at a
                        // gap.
                        for(int i = firstLevel; i <= TileMath.getMaxLevel(); i++){
                            if(parentCluster.getClusterCode(i) >= 0){
                                lastPoi.updateClusterCode(i);
                            }
                        }
                                                 
                        // Deletes only the emptied parent's row. complete is false, so there is no
                        // recursive unclustering, and async is false, so no children are deleted.
                        removeItem(parentCluster, false, false);
                        
                        if(lastParent != null){
                            // The survivor takes the dissolved cluster's place in the grandparent.
                            lastParent.addPoiAndUpdate(lastPoi, true);
                                                           
                            cachePoi(lastParent);
                            cachePoi(lastPoi);
                            markAncestorsDirty(lastParent);
                        }
                    }else{
                        setLevelOnAncestors(parentCluster, -1);

                        cachePoi(parentCluster);                    
                        markAncestorsDirty(parentCluster);
                    }                    
                    
                    debug("parent cluster after modification: " + parentCluster, parentCluster);                    
                }                
            }else{
                debugMessage("invalid map object visibility!");
            }
            
            flushPois();
        }    
    }
    
    /**
     * Rebuilds the names of the cluster and of each ancestor up to the root. Each is loaded
     * through the write cache, so the new names get flushed.
     */
    private void markAncestorsDirty(PoiCluster cluster){
        while(cluster != null){
            cluster.rebuildName(true);
            cluster = (PoiCluster)getPoi(cluster.getParentId(), true);
        }
    }
    
    public void getPoisInRange(ObjectList<Poi> pois, int zoom, BoundingBox box, ObjectList<Integer> categories, boolean deep, boolean useRange, boolean cacheTile){
        collectPois(pois, zoom, box, categories, deep, useRange, cacheTile, defaultCluster);
    }
        
    /**
     * Fills pois with what a zoom level shows inside box. A null category list means no filter; an
     * empty one returns nothing. cacheTile selects whole-tile loading with the tile cache.
     * Otherwise byCategory picks a lookup by tile ranges or by the box itself, and both go through
     * the one-entry search cache. A negative zoom is derived from the box. Any exception is
     * printed and swallowed, and whatever was already appended stays in pois.
     */
    public void collectPois(ObjectList<Poi> pois, int zoom, BoundingBox box, ObjectList<Integer> categories, boolean deep, boolean byCategory, boolean cacheTile, boolean showChildren)  {        
        
        if(categories != null && categories.size() == 0){
            return;
        }    
                
        if(disableClusterLookup){
            cacheTile = false;
        }
        if(database != null && clusterStore != null){
            try{

                long ll = System.currentTimeMillis();
                if(zoom < 0){
                    zoom = TileMath.levelForBox(box);
                }         
                
                if(cacheTile){
                    ObjectList<TileSpan> tiles = TileMath.spansFor(zoom, box);

                    for(TileSpan tilePart : tiles){

                        // each start index covers count + 1 consecutive tiles
                        for(long t2 : tilePart.tileIndices){
                        
                            // For example, a span starting at tile s with count 2 loads tiles s,
                            // s+1 and s+2. The countdown of t only sets the number of rounds.
                            for(int t = tilePart.count; t >= 0; t--){
                                int                      size2 = pois.size();
                                long                     mem2 = System.currentTimeMillis();
                                //use the cached tile if there is one
                                ObjectList<Poi>          rangePois = getCachedTile(zoom, t2, categories);
                                if(rangePois != null){
                                    pois.appendAll(rangePois);
                                }
                                else{
                                    rangePois = new ObjectList<Poi>();
                                    this.clusterStore.loadClusterBlobs(rangePois, zoom, t2, categories, this);
                                    pois.appendAll(rangePois);
                                    // Freshly loaded tiles are cached. cacheTile ignores empty
                                    // lists, so an empty tile is queried again each time.
                                    cacheTile(zoom, t2, rangePois, categories);
                                }
                                long mem3 = System.currentTimeMillis();
                                t2 += 1L;
                            }
                        }
                    }
                }else{
                    // results are only cached when the output list was empty before
                    boolean lastCluster = pois.size() == 0;

                    if(byCategory){
                        ObjectList<TileSpan> tileParts  = TileMath.spansFor(zoom, box);

                        //use all tiles of the covered area as cache key
                        String tileCode = zoom + SqlUtils.rangeConditions("ClusterAddresses", tileParts) + SqlUtils.inClause("Categories", categories);

                        ObjectList<Poi> rangePois = searchCache.get(tileCode);
                        if(rangePois != null){
                            pois.addAll(rangePois);
                        }
                        else{
                            this.clusterStore.loadPointsInClusters(pois, zoom, tileParts, categories,  showChildren, this);

                            if(lastCluster){
                                cacheSearch(tileCode, pois);
                            }
                        }
                    }
                    else{
                        // This key uses the box's string form, so only an identical box reuses the
                        // entry.
                        String tilePart = zoom + "_BoundingBox_" + box.toString() + SqlUtils.inClause("Categories", categories);

                        ObjectList<Poi> rangePois = searchCache.get(tilePart);
                        if(rangePois != null){
                            pois.addAll(rangePois);
                        }else{
                            this.clusterStore.loadPointsNear(pois, zoom, box,  categories, showChildren, this);
                            if(lastCluster){
                                cacheSearch(tilePart, pois);
                            }
                        }
                    }                
                }

                long ll2 = System.currentTimeMillis();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } 
    }
    
    /**
     * Null is ignored. A later POI with the same uuid replaces the earlier object.
     */
    public void cachePoi(Poi poi){
        if(poi != null){
            this.itemsById.put(poi.getUuid(), poi);
        }
    }
    
    /**
     * The whole cache is replaced by this one entry, and the list is stored by reference.
     */
    public void cacheSearch(String tileCode, ObjectList<Poi> pois){
        this.clearSearchCache();
        this.searchCache.put(tileCode, pois);
    }
    
    /**
     * A change of zoom or category list empties the tile cache before the put, so all cached tiles
     * share cachedZoom and categoryFilter. Null or empty lists are not cached.
     */
    public void cacheTile(int level, long tileId, ObjectList<Poi> pois, ObjectList<Integer> categories){
        if (pois != null){
            if(pois.size() > 0){
                if(level != cachedZoom || !CollectionUtils.listsEqual(categories, categoryFilter)){
                    this.tileCache.clear();
                    cachedZoom     = level;
                    categoryFilter = categories;
                }
                // keep at most 8 tiles
                if(this.tileCache.size() >= 8){
                    // Hashtable keys have no insertion order, so the evicted tile is whichever key
                    // the enumeration yields first, not necessarily the oldest one.
                    this.tileCache.remove(tileCache.keys().nextElement());
                }
                this.tileCache.put(tileId, pois);
            }
        }
    }
    
    /**
     * Writes every cached POI in one transaction through updatePoi with clustering off, then
     * empties the cache. The clustering routines use it to persist their edits.
     */
    public void flushPois() throws IOException, SQLException{
        updatePois(this.itemsById.values(), true, false);
        this.itemsById.clear();
    }
    
    public void clearSearchCache(){
        searchCache.clear();
    }    
    
    public void removePoi(PoiBase poi, boolean complete) throws IOException, SQLException{
        removeItem(poi, complete, true);
    }

    /**
     * The order matters. Descendants are deleted first, and only for a cluster when async is set.
     * The parent link is read before the row is deleted. Unclustering runs only for a complete
     * removal of a clustered SECOND or THIRD type item. Finally, any cached copy is dropped.
     */
    public void removeItem(PoiBase poi, boolean complete, boolean async) throws IOException, SQLException{
        clearSearchCache();

        if(clusterStore != null){
            if(async && poi.getMetaType() == PoiBase.MetaType.THIRD){
                removeChildren((PoiCluster)poi, complete, true);                
            }
            
            // Read before the delete, because the cluster update depends on whether a parent
            // existed.
            boolean wasClustered = poi.getParentId() != null;
            
            this.clusterStore.deletePointAndPhonemes(poi);
            
            if(complete && wasClustered && (poi.getMetaType() == PoiBase.MetaType.SECOND ||
                                          poi.getMetaType() == PoiBase.MetaType.THIRD)){
                this.removeFromClusters(poi);
            }
        }
        itemsById.remove(poi.getUuid());
    }
    
    /**
     * Returns null unless the cache was filled for this exact zoom and category list; it also
     * returns null for a tile that was not cached.
     */
    public ObjectList<Poi> getCachedTile(int level, long id, ObjectList<Integer> categories){
        ObjectList<Poi> tileItems = null;
         if(cachedZoom == level && CollectionUtils.listsEqual(categories, categoryFilter)){
             tileItems = tileCache.get(id);
         }
        return tileItems;
    }
    
    /**
     * Looks in itemsById first, then in the store. With useCache, a store hit is added to
     * itemsById, which means the next flushPois writes it back.
     */
    public PoiBase getPoi(UUID id, boolean useCache){        
        PoiBase poi = null;
    
        if(id != null){
            poi = itemsById.get(id);
            if(poi == null && clusterStore != null){
                poi = this.clusterStore.getPointById(id, this);
                if(useCache){
                    cachePoi((Poi)poi);
                }
            }
        }
        return poi;
    }
    
    /**
     * fetchPoisChecked uses this to decide whether whole-tile caching is used.
     */
    public boolean isLoaded(){
        return this.clusterStore != null ? this.clusterStore.isBlobCacheReady() : false;
    }
    
    public boolean isClusteringEnabled(){
        return this.clusteringEnabled;
    }
    
    /**
     * Rebuilds every cluster level in one transaction. After deleteTypeTwo and clearing the
     * indexes, each level i from 1 upward clusters what level i-1 shows, one cell at a time over a
     * world grid.
     */
    public void rebuildClusters() throws IOException, SQLException{       
        database.beginTransaction();
        
        clusterStore.deleteTypeTwo();
        
        clusterStore.clearClusterIndexes();
        
        int poiCount = clusterStore.countPoints();
        int divisor  = 500;
        // The grid size follows the data, with divisorY = max(1, points / 500). For example,
        // 40,000 points give 80 rows and 160 columns of 2.25-degree cells on level 1.
        int divisorY = Math.max(1, poiCount / divisor);
        
        GridClusterer clusterer   = new GridClusterer();
        clusterer.setClusterCheck(true);

        BoundingBox globalBounds;
        
        int firstCluster = 1;
        int lastCluster  = TileMath.getMaxLevel();
        
        Throttle throttle = new Throttle(5);
        
        for(int i = firstCluster; i <= lastCluster; i++){

            ObjectList<Poi> rangePois = new ObjectList<Poi>();

            double clusterRange = TileMath.fineDegreesPerTile[i];
            
            int divisorX = divisorY;
            
            double rangeX = 180.0 / divisorX;
            double rangeY = 180.0 / divisorY;
                            
            double xStart = -180;
            // Each cell's end is kept 0.000001 degrees short of the next cell's start.
            double xEnd   = xStart + rangeX - 0.000001;
            double yStart = -90;
            double yEnd   = yStart + rangeY - 0.000001;
            
            globalBounds = BoundingBox.fromLatLon(yStart, yEnd, xStart, xEnd);                         
                   
            // number of tiles covering the whole world (360 * 180 degrees)
            int total     = (int) (64800.0 / (rangeX * rangeY));
            int currentStep = 1;                        
            while(globalBounds.getSouth() < 90){
                
                while(globalBounds.getWest() < 180){
                    final String n = "clustering level " + i + ", processing tile " + currentStep + "/" + total;
                    
                    // Progress is printed at most every 5 seconds, and for each of the last 10
                    // cells.
                    throttle.runIfDue(new Runnable(){
                        @Override
                        public void run(){
                            System.out.println(n); 
                        }
                    }, (total - currentStep) < 10);


                    // The input is what level i-1 shows in this cell; updateClusterTile writes the
                    // level i result.
                    collectPois(rangePois, i-1, globalBounds, null, false, false, false, false);
                    
                    updateClusterTile(i, globalBounds, rangePois, clusterer, false);
                    
                    // Moves the window one cell east. After a row it moves one cell north and
                    // returns to the western edge.
                    globalBounds.translate(0, rangeX);
                    rangePois.reset();
                    currentStep++;
                }
                globalBounds.translate(rangeY, 0);
                globalBounds.setWest(-180);
                globalBounds.setEast(xEnd);
            }
        
            // Each higher level uses 16 times fewer rows and columns, e.g. a divisor of 80 becomes
            // 5 and then 1.
            divisorY = Math.max(1, divisorY / 16);
        }                   
           
        database.endTransaction(true);      
    }
    
    /**
     * Writes poi and re-clusters it on request. An unchanged clustered poi is left where it is. A
     * changed clustered one is removed from its cluster and added again. An unclustered one is
     * added again even if unchanged. The search cache is cleared on every call.
     */
    public void updatePoi(Poi poi, boolean updateClusters) throws IOException, SQLException {
        clearSearchCache();
        if(database != null){
            database.beginTransaction();
        }                    
        
        boolean isModified  = false;
        boolean isClustered;
                
        // Without a store or database nothing is written, and the poi counts as unclustered and
        // unmodified.
        if(clusterStore != null && database != null){
            isClustered = poi.getParentId() != null;
            isModified = poi.isChanged();
            
            clusterStore.writePointTree(poi);
        }else{
            isClustered = false;
        }
        
        if(updateClusters && (isModified || !isClustered)){
            if(isClustered && isModified){
                removeFromClusters(poi);
            }
            addToClusters(poi);
        }
        
        if(database != null){
            database.endTransaction(true);
        }
    }
    
    /**
     * mark wraps the batch in its own transaction. defaultBehaviour is passed to updatePoi as
     * updateClusters.
     */
    public void updatePois(Iterable<Poi> pois, boolean mark, boolean defaultBehaviour) throws IOException, SQLException{        
        if(database != null && pois != null){
            if(mark){
                database.beginTransaction();
            }
            for(Poi poi : pois){
                updatePoi(poi, defaultBehaviour);
            }
            if(mark){
                database.endTransaction(true);
            }
        }
    } 
    
    public void setClusteringEnabled(boolean enabled){
        this.clusteringEnabled = enabled;
    }
    
    /**
     * Clusters pois into clusterLevel for one grid cell. Items already visible on that level
     * within one cell of the bounds go to the clusterer unchecked, so new items can merge with
     * them across the cell edge. Changed items then get a code on the level, and removed ones lose
     * their codes from it upward. Both sets are written without reclustering and without a
     * transaction of their own.
     */
    public void updateClusterTile(int clusterLevel, BoundingBox bounds, ObjectList<Poi> pois, GridClusterer clusterer, boolean isIndexUpdate) throws IOException, SQLException{        
        if(pois != null && pois.size() > 0){
            //the range is expanded by one cell so that neighboring pois are taken into account
            double extent = TileMath.fineDegreesPerTile[clusterLevel];
            
            // For example, with an extent of 0.5, west and east bounds of 10 and 12 become 9.5 and
            // 12.5.
            BoundingBox mergeRange = BoundingBox.fromLatLon(bounds.getSouth() - extent, bounds.getNorth() + extent, 
                                bounds.getWest()  - extent, bounds.getEast()  + extent);
            
            ObjectList<Poi> neighbors = new ObjectList<Poi>();
            
            collectPois(neighbors, clusterLevel, mergeRange, null, false, false, false, false);
            
            clusterer.setCellSize(extent);
            
            clusterer.addPoisNoCheck(neighbors);
                        
            clusterer.setEnabled(true);
            
            clusterer.addPois(pois, true, true, clusterLevel);
            
            Collection<Poi> updates  = clusterer.getChangedPois();
            Collection<Poi> obsoletes = clusterer.getRemovedPois();            
            
            for(Poi poi : updates){                    
                poi.updateClusterCode(clusterLevel);
            }
            for(PoiBase poi : obsoletes){
                poi.clearClusterCodesFrom(clusterLevel);
            }
            updatePois(updates, false, false);            
            updatePois(obsoletes, false, false); 
       }
    }    
    
    /**
     * With clustering on, the scheme upgrade is followed by a full rebuildClusters. With it off,
     * upgradeScheme gets true as its first flag and no rebuild runs.
     */
    public void refreshClusters(PoiResolver resolver) throws IOException, SQLException{    
        if(clusterStore != null){            
            if(isClusteringEnabled()){
                clusterStore.upgradeScheme(false, false, resolver);
                rebuildClusters();
            }else{
                clusterStore.upgradeScheme(true, false, resolver);
            }     
        }
    }
    
    /**
     * Reports clusterStore.needsUpgrade(), or false when there is no store.
     */
    public boolean isCacheReady(){
        return this.clusterStore != null ? this.clusterStore.needsUpgrade() : false;
    }
                
    public void fetchPois(ObjectList<Poi> areaPois, int zoomLevel, BoundingBox boundingBox, ObjectList<Integer> filterCategories, boolean caching)  {
        fetchPoisChecked(areaPois, zoomLevel, boundingBox, filterCategories, caching, true);
    }
    
    /**
     * caching is passed as deep, and useTileCache becomes the byCategory switch. Whole-tile
     * caching is used only once isLoaded returns true.
     */
    public void fetchPoisChecked(ObjectList<Poi> areaPois, int zoomLevel, BoundingBox boundingBox, ObjectList<Integer> filterCategories, boolean caching, boolean useTileCache)  {
        getPoisInRange(areaPois, zoomLevel, boundingBox, filterCategories, caching, useTileCache, isLoaded());        
    }
    
    @Override
    public PoiStore getStore() {
        return this;
    }

    @Override
    public PoiWriter getWriter() {
        return this;
    }

    @Override
    public void remove(PoiBase poi) {
        // Deletes the point only. Unlike delete, this updates neither cluster membership nor the
        // caches.
        this.clusterStore.deletePoint(poi);
    }

    @Override
    public ObjectList<PoiBase> search(String query, Coordinate location, int max) {
        // The index query uses the trimmed text. The scorer gets the untrimmed text with '*'
        // removed.
        ObjectList<PoiBase> result = this.clusterStore.searchPoints(buildQuery(query.trim()), max, location, this);
        
        SearchScorer sc = new SearchScorer();
        
        return sc.sortAndFilter(result, location, query.replace("*", ""));
    }

    @Override
    public void delete(PoiBase poi) throws IOException, SQLException {
        removePoi(poi, true);
    }

    @Override
    public void close() {
        // The database is closed only if it is still open.
        if(isDatabaseOpen()){
            this.database.close();
        }
    }

    @Override
    public void save(Poi poi) throws IOException, SQLException {
        updatePoi(poi, true);
    }

    @Override
    public ObjectList<PoiBase> getVisible(int zoom, BoundingBox boundingBox, ObjectList<Integer> categories) {
        ObjectList<PoiBase> poiList =  new ObjectList<PoiBase>();
        // Goes through fetchPois with caching true, so the by-category lookup applies and tile
        // caching follows isLoaded.
        fetchPois(poiList.cast(), zoom, boundingBox,  categories, true);
        return poiList;
    }

    @Override
    public HashSet<UUID> getChildIds(UUID parent) {
        return this.clusterStore.getChildIds(parent);
    }

    @Override
    public PoiBase findById(UUID id) {
        // This lookup never adds a store hit to the write cache.
        return getPoi(id, false);
    }
        
};
