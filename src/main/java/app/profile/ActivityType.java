/*
 * Fixed set of activity kinds, each with an id, a StringTable label and an SVG icon file name.
 * fromId restores an instance from its id, and values decides whether CLIMBING, with id -99, is
 * included.
 */
package app.profile;

import shared.onyx.lang.StringTable;

public final class ActivityType {
	
	public static ActivityType CLIMBING = new ActivityType(-99, StringTable.G0, "up.svg");
	public static ActivityType HIKING = new ActivityType(0, StringTable.H0, "wandern.svg");
	public static ActivityType SNOW_SHOEING = new ActivityType(1, StringTable.S0, "sschuh.svg");
	public static ActivityType MOUNTAIN_BIKING = new ActivityType(2, StringTable.I0, "mtb.svg");
	public static ActivityType ROAD_CYCLING = new ActivityType(3, StringTable.J0, "rad.svg");
	
	/**
	 * Searches the list that includes CLIMBING, so id -99 maps back to it; any unknown id gives
	 * HIKING.
	 */
	public static ActivityType fromId(int id) {
		ActivityType[] values =ActivityType.values(true);
		for (int i = 0, n = values.length; i < n; i++) {
			if (values[i].id == id) {
				return values[i];
			}
		}
		return HIKING;
	}

	/**
	 * With false, CLIMBING is left out of the list; either way a new array is built on each call.
	 */
	public static ActivityType[] values(boolean climbing) {
		if (climbing) {
			return new ActivityType[] {CLIMBING, HIKING, SNOW_SHOEING, MOUNTAIN_BIKING, ROAD_CYCLING};
		}
		return new ActivityType[] {HIKING, SNOW_SHOEING, MOUNTAIN_BIKING, ROAD_CYCLING};
	}
	
	private int id;
	private String label;
	private String icon;
	
	private ActivityType(int id, String label, String icon) {
		this.id = id;
		this.label = label;
		this.icon = icon;
	}
	
	public String getIcon() {
		return this.icon;
	}
	
	public int getId() {
		return this.id;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String toString() {
		return this.label;
	}
	
}
