/*
 * Two fixed genders with ids 0 and 1 and fixed English labels, which toString returns.
 */
package app.profile;

import app.util.CollectionUtils;

public final class Gender {
	
	public static Gender MALE = new Gender(0, "Male");
	public static Gender FEMALE = new Gender(1, "Female");
	
	/**
	 * Only id 1 gives FEMALE; every other id, including unknown ones, gives MALE.
	 */
	public static Gender fromId(int id) {
		Gender g = FEMALE;
		if (g.id == id) return g;
		return MALE;
	}
	
	private static Gender[] values() {
		return new Gender[] {MALE, FEMALE};
	}
	
	public static String[] names() {
		return CollectionUtils.toStringArray(Gender.values());
	}
	
	private int id;
	private String label;
	
	private Gender(int id, String label) {
		this.id = id;
		this.label = label;
	}
	
	public int getId() {
		return this.id;
	}
	
	public String toString() {
		return this.label;
	}
}
