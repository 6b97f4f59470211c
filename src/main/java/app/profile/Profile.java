/*
 * Holds a user's activity, pace, gender, weight and activity level in public fields. withActivity
 * returns a changed copy and leaves the receiver as it was.
 */
package app.profile;

public class Profile {
	
	public static final Profile DEFAULT = new Profile();
	
	/**
	 * Compares by reference, which works because these value classes have private constructors and
	 * only their static instances exist. Pace is not compared, so profiles that differ only in
	 * pace count as equal.
	 */
	public static boolean sameFields(Profile p1, Profile p2) {
		if (p1.activity != p2.activity) return false;
		if (p1.gender != p2.gender) return false;
		if (p1.weight != p2.weight) return false;
		if (p1.activityLevel != p2.activityLevel) return false;
		return true;
	}
	
	public Gender gender;
	public int weight;
	public ActivityLevel activityLevel;
	public Pace pace;
	public ActivityType activity;
	
	/**
	 * Gender and activity level start as null and weight as 0.
	 */
	public Profile() {
		this.activity = ActivityType.HIKING;
		this.pace = Pace.LABEL_DEFAULT;
	}
	
	private Profile copy() {
		Profile that = new Profile();
		that.activity = this.activity;
		that.gender = this.gender;
		that.weight = this.weight;
		that.activityLevel = this.activityLevel;
		that.pace = this.pace;
		return that;
	}
	
	/**
	 * Returns this when a is null or already set; otherwise returns a copy with only the activity
	 * changed.
	 */
	public Profile withActivity(ActivityType a) {
		if (a != null && a != this.activity) {
			Profile that = this.copy();
			that.activity = a;
			return that;
		}
		return this;
	}
	
	public boolean equals(Object value) {
		if (value instanceof Profile) {
			Profile other = (Profile) value;
			return Profile.sameFields(this, other);
		}
		return false;
	}
	
	/**
	 * Uses only activity and weight, both of which sameFields compares, so equal profiles hash
	 * alike; HIKING (id 0) with weight 70 hashes to 70.
	 */
	public int hashCode() {
		return this.activity.getId() ^ this.weight;
	}
	
}
