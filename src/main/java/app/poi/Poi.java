/*
 * Adds a location, display data and navigation info to the PoiBase record, and decides when two
 * POIs count as one cluster. Setting a non-null location recomputes the cluster code for every
 * tile level and forces a redraw. isChanged reports that redraw flag on top of PoiBase's flags
 * until setChanged(false) clears both. Address, phone, URL, image path and autoplay are read from
 * the tag map. Flag waypoints get a navigation source built on first request, which also supplies
 * their icon.
 */
package app.poi;

import java.util.HashSet;
import java.util.UUID;

import app.geo.Coordinate;
import app.geo.TileMath;
import app.nav.NavNode;
import app.nav.NavSource;
import app.navigation.speed.PoiNavCommand;
import app.poi.model.PoiCategoryRegistry;
import app.util.TextNormalizer;

public class Poi extends PoiBase {
	/**
	 * One accept rule for isSimilarWithin: a pair matches when it is closer than distance and its
	 * names are at least this similar.
	 */
	public static class ClusterThreshold {
		public double similarity, distance;
		public ClusterThreshold(final double distance, final double similarity){
			this.distance = distance; this.similarity = similarity;
		}
	}
	
	/**
	 * Default rules for isSimilar, where one matching entry is enough. Weaker name matches pass
	 * only at shorter distances: below 10 a similarity of 0.40 passes, but between 20 and 50 only
	 * 1.0 does.
	 */
	static ClusterThreshold[] clusterThresholds = new ClusterThreshold[] {
		new ClusterThreshold(10.0 , 0.40),
		new ClusterThreshold(20.0 , 0.60),
		new ClusterThreshold(50.0 , 1.00)
	};
	
	protected Location2 location;
	private NamedPoiVisitor[] detailItems;
	private String description;
	private NavSource richInfo; // enriched information
	private boolean hidden;
	private boolean loaded;
	protected boolean forceRedraw;
	private Object userData; // for any (temporary) use

	public boolean isVisible(){ return !isHidden(); }

	public boolean isSpecialCategory(){
		return getCategoryId() == PoiCategoryRegistry.getInstance().waypointOther.getId();		
	}
	
	/**
	 * Skips null or blank parts and writes the separator only when earlier text exists, so a
	 * missing leading field leaves no stray separator.
	 */
	private static void appendPart(final StringBuilder sb, final String seperator, final String part){
		if (part != null && part.trim().length() > 0){
			if (sb.length() > 0) sb.append(seperator);
			sb.append(part);
		}
	}

	public Poi(){
		super();
		// Replaces the FIRST meta type that PoiBase sets.
		setMetaType(MetaType.SECOND);
	}
	
	public void updateClusterCode(int level){
		if (getLocation() != null){
			setClusterCode(level, getLocation().getPoint());
		}
	}
	
	public String getAddress(){
		// With country X, postcode 1234, city Town, street Road and number 7, this yields "X-1234
		// Town", a newline, then "Road 7". Without a country it starts with "1234 Town".
		final StringBuilder sb = new StringBuilder();
		appendPart(sb, " ", getTags().getString("addr:country"));
		appendPart(sb, "-", getTags().getString("addr:postcode"));
		appendPart(sb, " ", getTags().getString("addr:city"));
		appendPart(sb, "\n", getTags().getString("addr:street"));
		appendPart(sb, " ", getTags().getString("addr:housenumber"));
		return sb.toString();
	}

	public String getDescription(){ return description; }
	public String getImagePath(){ return getTags().getString("imagepath"); }
	
	/**
	 * A pending redraw counts as a change even when no PoiBase flag is set.
	 */
	public boolean isChanged(){ return forceRedraw || super.isChanged(); }

	public Object getUserData(){ return userData; }
	
	public NavSource getRichInfo() {
		// Builds the navigation source once for flag waypoints and caches it; other categories
		// return only what setRichInfoSource stored, possibly null.
		if (getCategoryId() == PoiCategoryRegistry.getInstance().waypointFlag.getId() && richInfo == null){
			richInfo = PoiNavCommand.fromPoi(this);
		}
		return richInfo;
	}
	
	public String getPhone(){ return getTags().getString("phone"); }

	@Override public void setChanged(boolean state){
		super.setChanged(state);
		// Clearing also drops the redraw request; passing true leaves forceRedraw unchanged.
		if (!state){
			forceRedraw = state;
		}
	}
	
	public NamedPoiVisitor[] getDetailItems(){ return detailItems; }
	
	public Location2 getLocation(){return location;}
	
	public boolean isLoaded(){ return loaded; }
	
	public String getUrl(){
		String url = getTags().getString("url");
		// Falls back to the website tag when url is missing or empty.
		if (url == null || url.length() == 0){
			url = getTags().getString("website");
		}
		return url;
	}

	public boolean isHidden(){ return this.hidden; }
	
	public boolean isForceRedraw(){ return forceRedraw; }
	
	public boolean isSimilar(final Poi other){ return isSimilarWithin(other, clusterThresholds); }
	
	public boolean isSimilarWithin(final Poi other, final ClusterThreshold[] thresholds){
		final double d = getLocation().getPoint().greatCircleDistance(other.getLocation().getPoint());
		double ttl_sim = 1.0;
		// Equal names skip the similarity call and keep 1.0, unless the name starts with {o; such
		// names always go through TextNormalizer.similarity.
		if (getName() != null && other.getName() != null
				&& !getName().startsWith("{o")
				&& getName().length() == other.getName().length()
				&& getName().equals(other.getName())
		){
			// identical names count as fully similar
		} else {
			ttl_sim = TextNormalizer.similarity(getName(), other.getName());
		}
		boolean similar = false;
		// Worked case: distance 15 with similarity 0.7 fails the first rule (15 is not below 10)
		// and passes the second, so the result is true.
		for (ClusterThreshold t: thresholds){
			// NOTE we are here not in linear ranking semantic - we need a matching entry/criteria set...
			if (d < t.distance && ttl_sim >= t.similarity){
				similar = true; break;
			}
		}
		return similar;
	}

	public boolean isNotLoaded(){ return !isLoaded(); }

	/** Whether tapping the POI on the map plays its user data when that is playable: the "autoplay" tag. */
	public boolean isAutoPlay(){ return getTags().has("autoplay") && getTags().getBoolean("autoplay"); }
	
	public void dump(){ dumpIndented(0); }
	
	protected void dumpIndented(final int level){
		System.out.println(indent(toString(), level * 3));
	}
	
	public static String indent(String s, int length){
		StringBuilder sb = new StringBuilder();
		for (int i =0; i < length; i++){ sb.append(' '); }
		sb.append(s); return sb.toString();
	}

	@Override public String getCategoryIcon(){
		if (getCategoryId() == PoiCategoryRegistry.getInstance().waypointFlag.getId()){
			final NavSource rich = getRichInfo();
			// Flag waypoints use their navigation root node's description as icon; without a root
			// node they fall back to the category icon.
			if (rich != null && rich.getRootNode() != null){
				return rich.getRootNode().getDescription();
			}
		}
		return super.getCategoryIcon();
	}
	
	public void setHidden(final boolean hidden){
		this.hidden = hidden;
	}

	public void setDescription(final String description){
		this.description = description;
	}

	@Override public String toString(){
		StringBuilder sb = new StringBuilder();
		// Lists levels 0 to 8 whose cluster code is set; getClusterCode returns -1 for levels past
		// the array, so those levels never appear.
		sb.append("POI")
		.append(" [name:").append(getName())
		.append(", position:")
		.append(location.getPoint().getLatitude()).append(", ")
		.append(location.getPoint().getLongitude()).append(", ")
		.append(location.getPoint().getAltitude()).append("m")
		.append(", cluster level visibility: ")
			.append(getClusterCode(0) >= 0 ? "0 " : "")
			.append(getClusterCode(1) >= 0 ? "1 " : "")
			.append(getClusterCode(2) >= 0 ? "2 " : "")
			.append(getClusterCode(3) >= 0 ? "3 " : "")
			.append(getClusterCode(4) >= 0 ? "4 " : "")
			.append(getClusterCode(5) >= 0 ? "5 " : "")
			.append(getClusterCode(6) >= 0 ? "6 " : "")
			.append(getClusterCode(7) >= 0 ? "7 " : "")
			.append(getClusterCode(8) >= 0 ? "8 " : "")
			;
		sb.append(", UUID: ").append(getUuid())
			.append(", parentId: ").append(getParentId())
			.append("]");
		return sb.toString();
	}

	public void setImagePath(String imagePath){
		getTags().put("imagepath",  imagePath);
	}

	public void setUserData(Object userData){
		this.userData = userData;
	}
	
	// Poi-Ranking -> Poi coordinate altitude (height)
	@Override public int getRank(){
		// Peaks and huts rank by altitude truncated to an int (2962.7 gives 2962); other
		// categories get PoiBase's rank of 0.
		return getCategoryId() == PoiCategoryRegistry.getInstance().peak.getId()
			|| getCategoryId() == PoiCategoryRegistry.getInstance().hut.getId()
				? (int)getLocation().getPoint().getAltitude()
				: super.getRank();
	}

	// Assigns a navigation instruction graph to this POI.
	public void setRichInfoSource(NavNode semanticSource) {
		// Replaces any cached source, including one that getRichInfo built lazily.
		richInfo = new PoiNavCommand(semanticSource, this);
	}

	public void setDetailItems(NamedPoiVisitor[] items){
		this.detailItems = items;
	}

	public void setLocation(Location2 location) {
		this.location = location;
		if (location != null){
			// The level runs to getMaxLevel inclusive, matching the array length PoiBase
			// allocates. A null location keeps the old codes but still forces a redraw.
			for (int i = 0; i <= TileMath.getMaxLevel(); i++){
				setClusterCode(i, this.location.getPoint());
			}
		}
		forceRedraw = true;
	}

	@Override public String getIconByName(){
		String icon = super.getIconByName();
		if (icon == null || icon.length() == 0){
			// fall back to the icon of the rich info
			final NavSource rich = getRichInfo();
			if (rich != null && rich.getRootNode() != null){
				// Like getCategoryIcon, this uses the root node only when there is one.
				icon = rich.getRootNode().getDescription();
			}
		}
		return icon;
	}

	public void setLoaded(boolean loaded){
		this.loaded = loaded;
	}

	public Poi(String name, int categoryId, Location2 location){
		this();
		// Goes through setLocation, so the new POI gets cluster codes for all levels and a pending
		// redraw.
		setLocation(location);
		setName(name);
		setCategoryId(categoryId);
	}
	
	public Poi(String name, int categoryId, Coordinate point) {
		this(name, categoryId, new Location2(point));
	}

	public Poi(UUID uuid, UUID parentId, long[] clusterCodes, MetaType metaType,
			int categoryId, String name, String tagsJson, int prio, HashSet<UUID> children, Location2 location, DataSource dataSource, String sourceKey) {
		super(uuid, parentId, clusterCodes, metaType, categoryId, name, tagsJson, prio, children, dataSource, sourceKey);

		// Assigned directly, so the given cluster codes are kept rather than recomputed and no
		// redraw is forced.
		this.location = location;
	}

	public Poi(UUID uuid, UUID parentId, long[] clusterCodes, MetaType metaType,
			int categoryId, String name, String tagsJson, Location2 location, DataSource dataSource, String sourceKey) {
		this(uuid, parentId, clusterCodes, metaType, categoryId, name, tagsJson, 1, null, location, dataSource, sourceKey);
	}

}
