/*
 * Fixed set of three activity levels, each with an id, a StringTable label and a factor. fromId
 * restores an instance from a stored id, and names hands the instances to
 * CollectionUtils.toStringArray.
 */
package app.profile;

import app.util.CollectionUtils;

import shared.onyx.lang.StringTable;

public final class ActivityLevel {
	
	public static ActivityLevel NONE = new ActivityLevel(0, StringTable.T0, 1.0f);
	public static ActivityLevel MEDIUM = new ActivityLevel(1, StringTable.U0, 1.04f);
	public static ActivityLevel HIGH = new ActivityLevel(2, StringTable.V0, 1.08f);
	
	/**
	 * An unknown id falls back to HIGH, not NONE.
	 */
	public static ActivityLevel fromId(int id) {
		ActivityLevel[] values = ActivityLevel.values();
		for (int i = 0, n = values.length; i < n; i++) {
			if (values[i].id == id) return values[i];
		}
		return HIGH;
	}
	
	/**
	 * Builds a new array on each call, in id order.
	 */
	private static ActivityLevel[] values() {
		return new ActivityLevel[] { NONE, MEDIUM, HIGH };
	}
	
	public static String[] names() {
		return CollectionUtils.toStringArray(ActivityLevel.values());
	}
	
	private int id;
	private String label;
	private float factor;
	
	private ActivityLevel(int id, String label, float factor) {
		this.id = id;
		this.label = label;
		this.factor = factor;
	}
	
	public int getId() {
		return this.id;
	}
	
	public float getFactor() {
		return this.factor;
	}
	
	public String toString() {
		return this.label;
	}
	
}
