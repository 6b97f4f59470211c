/*
 * A POI of meta type THIRD whose children are kept in a map of loaded objects next to the member
 * id set inherited from the base class. getChildIds fetches the ids from the state's store when
 * the set is empty, and loadChildren resolves them into objects. Adding or removing a child moves
 * both the priority and a separate poiCount by the child's priority. Names and leaf lists are
 * built by walking the children recursively.
 */
package app.poi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import app.geo.TileMath;
import app.log2.Log2;
import app.util.ObjectList;

/***
 * A POI cluster is a POI that groups other POIs, single points or clusters.
 */
public class PoiCluster extends Poi {

    /**
     * Loaded child objects by UUID; this map may hold fewer entries than getChildIds until
     * loadChildren runs.
     */
    private HashMap<UUID, Poi> children = new HashMap<>();
    /**
     * Sum of the added child priorities. The full constructor sets it from the priority, and
     * unlike the priority it is not changed by outside addPriority calls.
     */
    private int poiCount;

    public PoiCluster() {
        super();
        setMetaType(Poi.MetaType.THIRD);
        // Priority 0 makes the first addPoiAndUpdate copy the child's category and location.
        setPriority(0);
    }

    public PoiCluster(UUID uuid, UUID parentId, long[] clusterZorder, MetaType metaType, int categoryId, String name, String tagsString, int priority, HashSet<UUID> children, Location2 location) {
        super(uuid, parentId, clusterZorder, metaType, categoryId, name, tagsString, priority, children, location, DataSource.FIRST, null);
        // A loaded cluster starts its poiCount at its stored priority.
        poiCount = priority;
    }

    private void collectChildPois(int limit, ObjectList<Poi> outChildren) {
        collectChildPoisRecursive(this, limit, outChildren, 0);
    }

    /**
     * Depth-first walk that appends leaf POIs in map order until the list holds limit entries.
     * Each sub-cluster is walked on its own instance, so every level loads its own children.
     * Clusters nested more than 20 levels deep are logged and skipped. When a leaf is met with the
     * list full, the current level returns and each enclosing level stops at its next leaf, so a
     * limit of 0 gives an empty list.
     */
    private void collectChildPoisRecursive(PoiCluster origin, int limit, ObjectList<Poi> outChildren, int recursionCount) {
        final int MAX_RECURSION_COUNT = 20;
        Poi poi;
        loadChildren(false);
        Iterator<Poi> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            poi = iterator.next();
            if (poi != null) {
                if (poi.getMetaType() == MetaType.THIRD) {
                    if (recursionCount >= MAX_RECURSION_COUNT) {
                        Log2.error("getChildPois MAX_RECURSION_COUNT reached, origin: " + origin.getUuid());
                        continue;
                    }
                    ((PoiCluster) poi).collectChildPoisRecursive(origin, limit, outChildren, recursionCount + 1);
                } else {
                    if (outChildren.size() < limit) {
                        outChildren.append(poi);
                    }
                    else {
                        return;
                    }
                }
            }
        }
    }

    public void addPoi(Poi poi) {
        addPoiAndUpdate(poi, false);
    }

    public void addPoiAndUpdate(Poi poi, boolean updateParentId) {
        if (poi != null) {
            // Membership is checked before the id is added, so adding a known child again replaces
            // its object without counting its priority twice; the check may first load the ids
            // from the store.
            boolean exists = ((getChildIds() != null) && getChildIds().contains(poi.getUuid())) ? true : false;
            children.put(poi.getUuid(), poi);
            addMember(poi.getUuid());
            // While priority is 0 the cluster takes the category and location of the child just
            // added, which covers the first addition.
            if (getPriority() < 1) {
                setCategoryId(poi.getCategoryId());
                setLocation(poi.getLocation());
            } else {
                // A child of a different category sets the cluster category to 0, so a category 7
                // cluster gaining a category 9 child becomes category 0.
                if (getCategoryId() != (poi.getCategoryId())) {
                    setCategoryId(0);
                }
            }
            if (!exists) {
                poiCount += poi.getPriority();
                addPriority(poi.getPriority());
            }
            if (updateParentId) {
                poi.setParentId(getUuid());
            }
            setChanged(true);
        }
    }

    @Override
    public boolean isNotLoaded() {
        return false;
    }

    /**
     * Number of direct children (clusters and points)
     */
    public int getDirectChildCount() {
        return children.size();
    }

    /**
     * Sum of the priorities of the POIs added to this cluster.
     */
    public int getTotalPoiCount() {
        // This can differ from getPriority, which GridClusterer also raises through addPriority
        // when a sub-cluster is added again.
        return poiCount;
    }

    /**
     * Returns at most limit leaf POIs from the whole subtree, loading children along the way.
     */
    public ObjectList<Poi> getChildPois(int limit) {
        ObjectList<Poi> poiList = new ObjectList<>();
        collectChildPois(limit, poiList);
        return poiList;
    }

    public HashSet<UUID> getChildIds() {
        // Ids are fetched from the store only when the set is null or empty and a state exists;
        // otherwise the set is returned as is, possibly null.
        if ((members == null || members.size() == 0) && getState() != null) {
            members = getState().getStore().getChildIds(getUuid());
        }
        return members;
    }

    public Iterable<Poi> getChildren() {
        return children != null ? children.values() : null;
    }

    /**
     * Loads the children listed in the child ids from the state's POI cache.
     * Nothing is loaded if there is no state.
     */
    public void loadChildren(boolean recursive) {
        // Ids found in neither the map nor the store are printed and skipped. When recursive is
        // set, each child cluster also loads its own children, whether it was just fetched or
        // already present.
        if(getState() != null) {
            Poi poi;
            for ( UUID id : getChildIds()) {
                poi = children.get(id);
                if (poi == null) {
                    poi = (Poi) getState().getStore().findById(id);
                    if (poi == null) {
                        System.out.println("Failed to load POI with ID " + id);
                    }
                    else {
                        children.put(id, poi);
                    }
                }
                if (recursive && poi != null && poi.getMetaType() == MetaType.THIRD) {
                    ((PoiCluster)poi).loadChildren(recursive);
                }
            }
        }
    }

    public void removePoi(PoiBase poi) {
        removePoiAndUpdate(poi, false);
    }

    public void removePoiAndUpdate(PoiBase poi, boolean updateParentId) {
        if(poi != null) {
            children.remove(poi.getUuid());
            removeMember(poi.getUuid());
            // Priority and poiCount both drop by the child's priority, mirroring addPoiAndUpdate.
            poiCount -= poi.getPriority();
            addPriority(-poi.getPriority());
            if (updateParentId) {
                poi.setParentId(null);
            }
            setChanged(true);
        }
    }

    public void refreshName() {
        rebuildName(false);
    }

    public void rebuildName(boolean force) {
        // An existing name is kept unless force is set, and refreshName never forces.
        if (force || getName() == null) {
            StringBuilder sb = new StringBuilder();
            buildName(this, sb, 0);
            setName(sb.toString());
        }
    }

    /**
     * Builds a cluster name from the names of up to three children,
     * shortened with "..." once it grows beyond 50 characters.
     */
    private void buildName(PoiCluster origin, StringBuilder sb, int recursionDepth) {
        if (sb.length() >= 50) {
            return;
        }
        Hashtable<UUID, PoiBase> selection = new Hashtable<>();
        int TOP = 3;
        // Loaded children are taken first, and stored ids fill the selection only when fewer than
        // TOP children were loaded.
        Iterator<Poi> childIterator = getChildren().iterator();
        int count = 0;
        while (childIterator.hasNext() && count < TOP) {
            PoiBase poi = childIterator.next();
            selection.put(poi.getUuid(), poi);
            count++;
        }
        if (count < TOP) {
            Poi poi;
            Iterator<UUID> idIterator = getChildIds().iterator();
            while (idIterator.hasNext()) {
                UUID id = idIterator.next();
                if (!selection.containsKey(id)) {
                    poi = (Poi) getState().getStore().findById(id);
                    selection.put(poi.getUuid(), poi);
                    count++;
                }
                if (count > TOP) {
                    break;
                }
            }
        }
        // A Hashtable does not keep insertion order, so the names appear in its own iteration
        // order.
        Iterator<PoiBase> iterator = selection.values().iterator();
        PoiBase poi;
        while (iterator.hasNext()) {
            poi = iterator.next();
            // A child cluster without a name builds its own before that name is used.
            if (poi.getMetaType() == MetaType.THIRD) {
                ((PoiCluster) poi).rebuildName(false);
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(poi.getName());
            // Once the text passes 50 characters it is cut to 46 and "..." is appended, giving 49
            // characters, and no further names are added.
            if (sb.length() > 50) {
                sb.delete(46, sb.length());
                sb.append("...");
                break;
            }
        }
    }

    @Override
    protected void dumpIndented(int indent) {
        super.dumpIndented(indent);
        // Children are loaded first so the dump shows every stored child, each indented one level
        // deeper.
        loadChildren(false);
        Map.Entry pair;
        Poi poi;
        Iterator it = children.entrySet().iterator();
        while (it.hasNext()) {
            pair = (Map.Entry)it.next();
            poi = (Poi)pair.getValue();
            if (poi != null) {
               poi.dumpIndented(indent + 1);
            }
            else {
                System.out.println(indent("POI " + pair.getKey(), indent + 1));
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("POICLUSTER [");
        sb.append("name:")
               .append(getName())
                .append(", ");
        sb.append("position:")
               .append(location.getPoint().getLongitude())
               .append(", ")
               .append(location.getPoint().getLatitude())
               .append(", ");
        // Lists each of the levels 0 to 8 whose cluster code is not negative.
        sb.append("cluster level visibility: ")
                .append(getClusterCode(0) >= 0 ? "0 " : "")
                .append(getClusterCode(1) >= 0 ? "1 " : "")
                .append(getClusterCode(2) >= 0 ? "2 " : "")
                .append(getClusterCode(3) >= 0 ? "3 " : "")
                .append(getClusterCode(4) >= 0 ? "4 " : "")
                .append(getClusterCode(5) >= 0 ? "5 " : "")
                .append(getClusterCode(6) >= 0 ? "6 " : "")
                .append(getClusterCode(7) >= 0 ? "7 " : "")
                .append(getClusterCode(8) >= 0 ? "8 " : "")
                .append(", ");
        sb.append("direct children: ")
               .append(getChildIds().size())
               .append(", ")
                .append("overall children: ")
                .append(getPriority())
                .append(", ");
        sb.append("UUID: ")
               .append(getUuid()).append(", ")
                .append("parentId: ")
                .append(getParentId())
                .append("]");
        return sb.toString();
    }

    @Override
    public void setLocation(Location2 location) {
        this.location = location;
        if (location != null) {
            // Cluster codes are refreshed from level 0 upward while they are in use. For example,
            // with codes set on levels 0 to 2 and level 3 negative, only levels 0 to 2 are
            // recomputed.
            for (int i = 0; i <= TileMath.getMaxLevel(); i++) {
                // update the cluster code of every level in use
                if (getClusterCode(i) >= 0) {
                    setClusterCode(i, this.location.getPoint());
                } else {
                    // stop at the first unused level
                    break;
                }
            }
        }
        // forceRedraw is set even when the new location is null.
        forceRedraw = true;
    }
}
