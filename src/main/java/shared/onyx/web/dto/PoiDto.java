/*
 * Describes one point of interest or a cluster of them: id, name, category, coordinates, a cluster
 * flag with a child count, and optional name/value properties, all reached through getters and
 * setters.
 */
package shared.onyx.web.dto;

public class PoiDto {

	private String id = null;
	private String name;
	private int category;
	private double latitude;
	/**
	 * The constructor's longitude argument is stored here, and its accessors carry the same
	 * spelling, getLongitue and setLongitue.
	 */
	private double longitue;

	private boolean cluster;
	private int childCount;

	private PropertyEntry[] properties;

	/**
	 * Chains to the no-arg constructor first; cluster stays false and childCount stays 0 unless
	 * set later.
	 */
	public PoiDto (String id, String name, int category, double latitude, double longitude) {
		this();
		this.id = id;
		this.name = name;
		this.category = category;
		this.latitude = latitude;
		this.longitue = longitude;
	}
	
	public int getCategory() {
		return category;
	}

	public int getChildCount() {
		return childCount;
	}

	public String getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitue() {
		return longitue;
	}

	public String getName() {
		return name;
	}

	public PropertyEntry[] getProperties() {
		return properties;
	}

	public boolean isCluster() {
		return cluster;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitue(double longitue) {
		this.longitue = longitue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProperties(PropertyEntry[] properties) {
		this.properties = properties;
	}

	/**
	 * Example: name "Hut" at 47.1, 11.4 gives "Hut 47.1,11.4".
	 */
	public String toString() {
		return name + " " + latitude + "," + longitue;

	}

	public PoiDto() {

	}

	/**
	 * One name/value pair attached to a POI; the no-arg constructor leaves both strings null.
	 */
	public static class PropertyEntry {

		private String name;
		private String value;

		public PropertyEntry(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public PropertyEntry() {

		}

	}

}
