package app.activity;

import java.util.Objects;

import app.profile.ActivityLevel;
import app.profile.Gender;

/**
 * The athlete's data the metric calculators read. current holds the values of the profile
 * settings; keyFor gives the copy for one track, which also serves as a cache key.
 */
public class ActivityProfile {
	/**
	 * keyFor returns a fresh profile, so a key already stored in a cache does not change when the
	 * fields of current change later.
	 */
	public static ActivityProfile current = new ActivityProfile();

	/** Activity of the track; the settings give the one preselected for a new track. */
	public app.profile.ActivityType activity = app.profile.ActivityType.HIKING;
	/** Formula the calculator uses; set by keyFor. */
	public ActivityType type;
	public int weight;
	public ActivityLevel fitness;
	public Gender gender;
	public Unit unit;
	public Intensity intensity = Intensity.NORMAL;

	/**
	 * Road cycling uses the light and mountain biking the heavy cycling formula; the activities on
	 * foot use the grade formula.
	 */
	public ActivityProfile keyFor(app.profile.ActivityType track) {
		ActivityProfile key = new ActivityProfile();
		key.activity = track;
		key.weight = weight;
		key.fitness = fitness;
		key.gender = gender;
		key.unit = unit;
		key.intensity = intensity;
		// Every activity except the two cycling ones gets GRADE, including any that are not on
		// foot; RUNNING is never chosen here.
		key.type = track == app.profile.ActivityType.ROAD_CYCLING ? ActivityType.CYCLING_LIGHT
				: track == app.profile.ActivityType.MOUNTAIN_BIKING ? ActivityType.CYCLING_HEAVY : ActivityType.GRADE;
		return key;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ActivityProfile)) return false;
		ActivityProfile p = (ActivityProfile) o;
		// activity and unit take no part in equality or the hash, so tracks whose activities map
		// to the same formula share one cache entry.
		return type == p.type && weight == p.weight && fitness == p.fitness && gender == p.gender
				&& intensity == p.intensity;
	}

	@Override
	public int hashCode() {
		// Must hash the same fields that equals compares.
		return Objects.hash(type, weight, fitness, gender, intensity);
	}
}
