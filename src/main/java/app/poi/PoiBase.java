/*
 * Core POI record on top of Entity: name, category, priority, rating, parent and member ids, data
 * source, a tag map, and one cluster code per tile level, where -1 means no code. Setters such as
 * setCategoryId mark the entity changed; others raise a specific flag for cluster codes, name,
 * parent or source. isChanged reports any of these plus modified tags, and setChanged(false)
 * clears them together. Tags exist both as a JSON string and as a parsed ObjectNode: getTags
 * parses lazily, and getTagsString writes the node back when it was modified.
 */
package app.poi;

import java.util.HashSet;
import java.util.UUID;

import app.geo.Coordinate;
import app.geo.TileMath;
import app.poi.model.PoiCategoryRegistry;
import app.serial.ObjectNode;

public class PoiBase extends Entity {
	private String name;
	private String tagsJson; // (!) cache "document" (in JSON format) for "tags"
	private ObjectNode tags; // (!) if there is a difference between these two representations 
				// the object/dynamic representation will be used

	private UUID parentId;
	/**
	 * Ids of child POIs; stays null until addMember or setMembers supplies a set.
	 */
	protected HashSet<UUID> members;
	private int categoryId;
	private double rating;
	private int priority;
	/**
	 * Indexed by tile level; both constructors size it to getMaxLevel()+1, unless setClusterCodes
	 * swaps in another array.
	 */
	private long[] clusterCodes;

	private MetaType metaType;
	
	private boolean dirty; 		// e.g. cluster codes changed
	private boolean parentChanged;
	private boolean nameChanged;
	private boolean sourceChanged;
	
	private boolean registered;
	
	private DataSource dataSource;
	private String sourceKey;
	
	private void ensureRegistered() { if (!registered && (getState() != null)) {
		getState().getStore().remove(this);
		registered = true;
	}}
	
	public double getRating(){ return rating; }
		
	public MetaType getMetaType(){ return metaType; }
	
	public void clearClusterCodesFrom(final int startLevel){
		// A negative start is clamped to 0; start 3 on a six-level array resets levels 3 to 5.
		// Dirty is set even when nothing changed.
		for (int i = Math.max(0, startLevel); i < clusterCodes.length; i++) clusterCodes[i] = -1;
		setDirty(true);
	}

	public boolean isDirty(){ return dirty; }
	public boolean isSourceChanged(){ return sourceChanged; }

	public boolean isEntityChanged(){ return super.isChanged(); }
	public boolean isNameChanged(){ return nameChanged; }
	public boolean isParentChanged(){ return parentChanged; }
	/**
	 * True only for a parsed tag map that was modified, not for tags held only as JSON.
	 */
	public boolean hasTags(){ return tags != null && tags.isModified(); }
	
	public void removeMember(UUID childId){
		// Marks a change even when the id was not a member.
		if (members != null){
			members.remove(childId);
			markChanged();
		}
	}
	
	public int getRank(){
		return 0;
	}

	public void setCategoryId(int categoryId){
		this.categoryId = categoryId;
		markChanged();
	}

	public void setClusterCodes(long[] clusterCodes){
		this.clusterCodes = clusterCodes;
		setDirty(true);
	}

	public void setRegistered(boolean registered){
		this.registered = registered;
	}

	public void setDataSource(DataSource dataSource){
		// The constants are the only instances, so a reference comparison detects a different
		// source.
		if (dataSource != this.dataSource){
			this.dataSource = dataSource;
			this.sourceChanged = true;
		}
	}
	
	public void setSourceKey(String sourceKey){
		if (sourceKey != this.sourceKey){
			this.sourceKey = sourceKey;
			this.sourceChanged = true;
		}
	}

	public void setMembers(HashSet<UUID> children){
		this.members = children;
		markChanged();
	}
	
	public void setDirty(boolean dirty){ this.dirty = dirty; }
	
	public void setName(String name){
		this.name = name;
		nameChanged = true;
	}
	
	public void setPriority(int priority){
		// Only an actual change of priority marks the entity changed.
		if (this.priority != priority){
			this.priority = priority;
			markChanged();
		}
	}
	
	public void setParentId(UUID parentId){
		this.parentId = parentId;
		this.parentChanged = true;
	}
	
	public void setTagsJson(String metaXml){
		tagsJson = metaXml;
		// Dropping the parsed node makes the next getTags parse the new JSON; edits not yet
		// written back from the old node are discarded.
		tags = null; // lazy reset
	}
	
	public void setRating(double rating){
		this.rating = rating;
	}
	
	public void setMetaType(MetaType metaType){
		this.metaType = metaType;
		markChanged();
	}

	public void setClusterCode(int level, Coordinate point){
		// Out-of-range levels and a null point are ignored; dirty is raised only when the computed
		// tile index differs from the stored one.
		if (level < 0 || level >= clusterCodes.length) return;
		if (point == null) return;
		long code = TileMath.tileIndex(level, point.getLatitude(), point.getLongitude()); 
    	if (clusterCodes[level] != code){
    		clusterCodes[level] = code;
			setDirty(true);
    	}
	}

	public PoiBase(){
		super();

		this.clusterCodes = new long[TileMath.getMaxLevel() + 1];
		// Every level starts at -1, so a new POI has no cluster code until setClusterCode or
		// setClusterCodes runs.
		for (int i = 0; i < clusterCodes.length; i++) clusterCodes[i] = -1;
		metaType = MetaType.FIRST;
		categoryId = -1;
		priority = 1;
		parentChanged = false;
		nameChanged = false;
		dataSource = DataSource.FIRST;
		sourceKey = null;
		rating = 0.0;
		registered = true;
	}

	@Override public boolean isChanged(){
		return super.isChanged()
				|| (tags != null && tags.isModified())
				|| isDirty()
				|| parentChanged
				|| nameChanged
				|| sourceChanged;
	}
	@Override public void setChanged(boolean state){
		super.setChanged(state);
		// After clearing, the tag node no longer reads as modified, so getTagsString stops
		// refreshing tagsJson from it; call getTagsString before clearing if the edits are needed
		// as JSON.
		if (!state){
			// clear the change flags of this level as well
			setDirty(false);
			parentChanged = false;
			nameChanged = false;
			sourceChanged = false;
			if (tags != null){
				tags.setModified(false);
			}
		}
	}
	
	/**
	 * Enum-like type with four fixed instances; identity comparison works because the constructor
	 * is private.
	 */
	public static class MetaType {
		public int code;
		private MetaType(final int code){ this.code = code; } // "private" for enum style constants
		public static final MetaType FIRST = new MetaType(0);  
		public static final MetaType SECOND = new MetaType(1);  
		public static final MetaType THIRD = new MetaType(2);
		public static final MetaType FOURTH = new MetaType(3);
        /**
         * Maps stored codes 0 to 3 back to the shared constants and throws RuntimeException for
         * any other code.
         */
        public static MetaType fromCode(final int code){
            	 if (code == 0) return FIRST;
            else if (code == 1) return SECOND;
            else if (code == 2) return THIRD;
            else if (code == 3) return FOURTH;
            else throw new RuntimeException("Unknown MetaType \"" + code + "\"!");
        }
	}

	public static class DataSource {
		public int code;
		private DataSource(final int code){ this.code = code; } // "private" for enum style constants
		public static final DataSource FIRST = new DataSource(0);  
		public static final DataSource SECOND = new DataSource(1);  
		public static final DataSource THIRD = new DataSource(2);
		public static final DataSource FOURTH = new DataSource(3);
        /**
         * Same mapping as MetaType.fromCode: codes 0 to 3, anything else throws.
         */
        public static DataSource fromCode(int code){
       	 if (code == 0) return FIRST;
       else if (code == 1) return SECOND;
       else if (code == 2) return THIRD;
       else if (code == 3) return FOURTH;
       else throw new RuntimeException("Unknown DataSource \"" + code + "\"!");
        }
	}

	public void addMember(UUID childId){
		// Creates the set on first use; a duplicate id changes nothing and marks no change.
		if (members == null){
			members = new HashSet<UUID>();
		}
		if (!members.contains(childId)){
			members.add(childId);
			markChanged();
		}
	}

	public void addPriority(int amount) {
		// Goes through setPriority, so adding 0 marks no change.
		setPriority(getPriority() + amount);
	}

	public int getCategoryId(){
		return categoryId;
	}
	
	public String getCategoryName(){
		// Returns null when the registry has no category with this id.
		PoiCategoryRegistry.Category cat = PoiCategoryRegistry.getInstance().findById(getCategoryId());
		if (cat != null){ return cat.getName(); }
		return null;
	}
	
	public long getClusterCode(int level){
		ensureRegistered();
		// Out-of-range levels read as -1, the same as a level with no code.
		if (level < 0 || level >= clusterCodes.length) return -1;
		return clusterCodes[level];	
	}

	public DataSource getDataSource(){ ensureRegistered(); return dataSource; }
	public String getSourceKey(){ ensureRegistered(); return sourceKey; }
	
	public int getMemberCount(){ return members != null ? members.size() : 0;}
	
	public int getFirstClusterLevel(){ ensureRegistered(); int i = 0;
		// Codes -1, -1, 42 give 2; all -1 gives -1.
		for (; i < clusterCodes.length; i++) if (clusterCodes[i] >= 0) break;
		return i < clusterCodes.length ? i : -1;
	}
	
	public String getCategoryIcon(){
		PoiCategoryRegistry.Category cat = PoiCategoryRegistry.getInstance().findById(getCategoryId());
		if (cat != null){ return cat.getIconFile(); }		
		return null;
	}
	
	public String getName(){ return name; }
	
	public int getPriority(){ return priority; }

	public UUID getParentId(){ ensureRegistered(); return parentId; }

	public ObjectNode getTags(){
		ensureRegistered();
		if (tags == null){
			// Null or empty JSON yields an empty node; the parsed node is cached until setTagsJson
			// resets it.
			if (this.tagsJson != null && this.tagsJson.length() > 0){
				this.tags = new ObjectNode(this.tagsJson);
			} else {
				this.tags = new ObjectNode();
			}
		}
		return tags;
	}

	public String getTagsString(){
		ensureRegistered();
		// tagsJson is rewritten only from a modified node; unmodified or never-parsed tags return
		// the stored string, which may be null.
		if (tags != null && tags.isModified()){
			tagsJson = this.tags.toString();
		}
		return tagsJson;
	}
	
	public String getIconByName(){
		return PoiCategoryRegistry.getInstance().formatText(name);
	}

	public PoiBase(UUID uuid, UUID parentId, long[] clusterCodes2, MetaType metaType, int categoryId
			, String name, String tagsJson, int priority, HashSet<UUID> members, DataSource dataSource, String sourceKey) {
		super(uuid);
		
		this.clusterCodes = new long[TileMath.getMaxLevel() + 1];
		// A null array leaves every level at -1; a longer input is cut to the level count.
		if (clusterCodes2 == null){
			for (int i = 0; i < clusterCodes.length; i++) clusterCodes[i] = -1;
		} else {
			int n = Math.min(clusterCodes.length, clusterCodes2.length); 
			for (int i = 0; i < n; i++) clusterCodes[i] = clusterCodes2[i];
		}
		this.metaType = metaType;
		this.categoryId = categoryId;
		this.name = name;
		// Instances built from stored fields report name and parent as changed.
		nameChanged = true;
		this.tagsJson = tagsJson;
		this.priority = priority;
		this.members = members;
		this.parentId = parentId;
		parentChanged = true;
		this.dataSource = dataSource;
		this.sourceKey = sourceKey;
		registered = true;
	}
	
}
