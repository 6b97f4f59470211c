/*
 * Fixed set of five paces, each with an id, a StringTable label and description, an icon file
 * name, and a factor and minutes used by scaledTime. fromId restores an instance from a stored id
 * and falls back to LABEL_DEFAULT.
 */
package app.profile;

import app.util.CollectionUtils;

import shared.onyx.lang.StringTable;

public final class Pace {

	public static final Pace LABEL_DEFAULT = new Pace(0, StringTable.W0, StringTable.X0, "statistic_cal.svg", 1, 1);
	public static final Pace LABEL_HIKE    = new Pace(1, StringTable.Y0, StringTable.Z0, "ape.svg", 180, 10);
	public static final Pace LABEL_SHOE    = new Pace(2, StringTable.a1, StringTable.b1, "ape.svg", 230, 10);
	public static final Pace LABEL_FAST    = new Pace(3, StringTable.c1, StringTable.d1, "ape.svg", 322, 10);
	public static final Pace LABEL_SLOW    = new Pace(4, StringTable.e1, StringTable.f1, "ape.svg", 270, 10);
	
	/**
	 * Builds a new array on each call, in id order.
	 */
	private static Pace[] values() {
		return new Pace[] { LABEL_DEFAULT, LABEL_HIKE, LABEL_SHOE, LABEL_FAST, LABEL_SLOW };
	}
	
	public static String[] names() {
		return CollectionUtils.toStringArray(Pace.values());
	}
	
	public static Pace fromId(int id) {
		Pace[] values = Pace.values();
		for (int i = 0, n = values.length; i < n; i++) {
			if (values[i].getId() == id) {
				return values[i];
			}
		}
		return LABEL_DEFAULT;
	}
	
	private int id;
	private String label;
	private String description;
	private String icon;
	private double factor;
	private int minutes;
	
	private Pace(int id, String label, String description, String icon, double factor, int minutes) {
		this.id = id;
		this.label = label;
		this.description = description;
		this.icon = icon;
		this.factor = factor;
		this.minutes = minutes;
	}
	
	/**
	 * Multiplies t by minutes and divides by factor. LABEL_DEFAULT, with 1 and 1, returns t
	 * unchanged; LABEL_HIKE, with 10 minutes and factor 180, turns 900 into 10 * 900 / 180 = 50.
	 */
	public double scaledTime(double t) {
		double minutes = this.getMinutes();
		return minutes * t / this.factor;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getIcon() {
		return this.icon;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public int getMinutes() {
		return this.minutes;
	}
	
	public int getId() {
		return this.id;
	}
	
	public String toString() {
		return this.label;
	}
	
	
}
