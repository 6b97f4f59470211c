/*
 * Lazily created singleton that registers the athlete's profile settings with the PropertyManager,
 * passing itself as the callback. Its log method copies a changed value into
 * ActivityProfile.current, empties the cache of TrackSink objects and resets the statistic at
 * LapPointStatistic.position. getCachedValue builds a sink through MetricFactory once per profile
 * key until the next change clears the cache.
 */
package app.pager;

import java.util.HashMap;

import app.core.PropertyManager;
import app.stats.StatisticValue;
import app.stats.StatisticsManagerImpl;
import app.statistic.LapPointStatistic;

import app.metrics.MetricFactory;
import app.activity.ActivityProfile;
import app.profile.ActivityType;
import app.activity.Unit;
import app.profile.ActivityLevel;
import app.profile.Gender;
import app.track.TrackSink;
import app.util.ArrayOptionSet;
import app.util.IntRange;
import app.util.Logger;
import app.util.MeasureType;
import app.util.OptionSet;
import app.util.OptionSpec;

import shared.onyx.lang.StringTable;

// containes the individual data for the athlete
public class ProfileSettings implements Logger {
	/**
	 * log compares keys against this, so reassigning it changes which key sets the activity.
	 */
	public static String unitKey = StringTable.activity;
	
	// singleton implementation ...
	private static ProfileSettings instance = null;
	private HashMap<ActivityProfile, TrackSink> cache = new HashMap<ActivityProfile, TrackSink>();
	
	/**
	 * initialize runs once, right after creation and inside the lock.
	 */
	public static ProfileSettings getInstance() {
		if (instance == null) {
			synchronized(ProfileSettings.class) {
				if (instance == null) {
					instance = new ProfileSettings();
					instance.initialize();
				}
			}
		}
		return instance;
	}
	
	// refresh the lap point statistic
	private void refreshView() { 
		// Null when no statistic sits at that position; then nothing is reset or refreshed.
		final StatisticValue statistic = StatisticsManagerImpl.getInstance().getStatisticAt(LapPointStatistic.position);
		if (statistic != null) {
			statistic.reset();
			statistic.notifyChange();
			StatisticsManagerImpl.getInstance().refresh();		
		}
	}
	
	@Override
	public void log(final String key) {
		try {
			// Every setting is read as an int; keys not matched below, such as height and age, set
			// no profile field but still clear the cache and reset the view.
			final int index = PropertyManager.getInstance().getInt(key);
			// update the current activity profile from the changed setting
			if(key.equals(unitKey)) {
				ActivityProfile.current.activity = ActivityType.fromId(index);
			} else if(key.equals(StringTable.bodyWeight)) {
				ActivityProfile.current.weight = index;				
			} else if(key.equals(StringTable.fitness)) {
				ActivityProfile.current.fitness = ActivityLevel.fromId(index);
			} else if(key.equals(StringTable.genderLabel)) {
				ActivityProfile.current.gender = Gender.fromId(index);
			} else if(key.equals(StringTable.unitLabel)) {
				ActivityProfile.current.unit = Unit.fromIndex(index);
			} 
			
			clearCache();
			refreshView();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}	
	
	// get the sink for the specified activity
	public TrackSink getCachedValue(final ActivityType activity) {
		// The key depends on the current profile, so after a profile change the lookup misses
		// until a new sink is created and stored for that key.
		final ActivityProfile index = ActivityProfile.current.keyFor(activity);
		TrackSink result = cache.get(index);
		if (result == null) {
			result = MetricFactory.create(index);
			cache.put(index, result);
		}
		return result;					
	}
	
	// register the profile settings
	public void initialize() {
		try {				
			// Each setting is registered with its default and then log copies the stored value
			// into the current profile; height and age are registered without that call.
			PropertyManager.getInstance().putWithCallback(unitKey, String.valueOf(ActivityType.HIKING.getId()), 
					new OptionSpec(MeasureType.NUMBER, 3, 3, StringTable.activity, 
							StringTable.sportsHint, OptionSpec.NO_VALIDATOR, this));
			log(unitKey);

			PropertyManager.getInstance().putWithCallback(StringTable.fitness, String.valueOf(ActivityLevel.NONE.getId()), 
					new OptionSpec(MeasureType.NUMBER, 3, 2, StringTable.fitness, 
							StringTable.fitnessLevelHint, new ArrayOptionSet(ActivityLevel.names()), this));
			log(StringTable.fitness);

			PropertyManager.getInstance().putWithCallback(StringTable.genderLabel, String.valueOf(Gender.MALE.getId()), 
					new OptionSpec(MeasureType.NUMBER, 3, 2, StringTable.genderLabel, 
							StringTable.genderHint, new ArrayOptionSet(Gender.names()), this));
			log(StringTable.genderLabel);
			
			final OptionSet weightRange = IntRange.create(10, 180, 1);
			weightRange.withSuffix("kg");
			PropertyManager.getInstance().putWithCallback(StringTable.bodyWeight, "75", 
					new OptionSpec(MeasureType.NUMBER, 3, 2, StringTable.bodyWeight, 
							StringTable.bodyHeightHint, weightRange, this));
			log(StringTable.bodyWeight);

			final OptionSet heightRange = IntRange.create(100, 230, 1);
			heightRange.withSuffix("cm");
			PropertyManager.getInstance().putWithCallback(StringTable.bodyHeightLabel, "180", 
					new OptionSpec(MeasureType.NUMBER, 3, 2, StringTable.bodyHeightLabel, 
							StringTable.bodyHeightHint2, heightRange,this));
			
			final OptionSet ageRange = IntRange.create(5, 100, 1);
			ageRange.withSuffix(shared.onyx.lang.StringTable.ageUnit);
			PropertyManager.getInstance().putWithCallback(StringTable.ageLabel, "25", 
					new OptionSpec(MeasureType.NUMBER, 3, 2, StringTable.ageLabel, 
							StringTable.ageHint, ageRange, this));

			PropertyManager.getInstance().putWithCallback(StringTable.unitLabel, String.valueOf(Unit.SETTING.getKey()), 
					new OptionSpec(MeasureType.NUMBER, 3, 2, StringTable.unitLabel, 
							StringTable.unitHint, new ArrayOptionSet(Unit.choices()), this));
			log(StringTable.unitLabel);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
		
	// discards the cache
	public void clearCache() {
		// Called by log after each handled change, so the next getCachedValue builds a fresh sink.
		cache.clear();
	}
}
