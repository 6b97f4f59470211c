package app.statistic;

import app.pager.ProfileSettings;
import app.stats.StatisticValue;
import app.profile.Pace;
import app.profile.Profile;
import app.ui.BitmapImage;
import app.util.BackgroundStyle;
import app.core.IconLoader;
import shared.onyx.lang.StringTable;

/**
 * Base for statistics whose name, icon, description and sample count all come from the shared
 * track statistics.
 */
public abstract class TrackStatisticBase extends StatisticValue {
	
	/**
	 * Use this as base class for statistic values created from tracks calculations
	 */
	protected TrackStatisticBase(int key, int priority) {
		// empty texts and icon
		super(key, "", "", "", priority, 10);
	}

	/**
	 * Gets the track statistics in use.
	 * @return The track statistics instance
	 */
	private Pace getTrackStats(){
		// Every subclass reads the same registry instance, so all of them reflect one track
		// statistics object.
		return Profile.DEFAULT.pace;
	}
	
	/**
	 * Scales the value using the track statistics.
	 */
	protected int scaleValue(int total, ProfileSettings settings) {
		// the profile settings are not used
		return (int) getTrackStats().scaledTime(total);
	}

	/**
	 * Get the extra keys in localized form.
	 * 
	 * @return an array with the keys
	 */
	@Override
	public String[] getExtraKeys() {
		// The extra keys are the same fixed list for every subclass.
		return new String[] {
				StringTable.tk,
				StringTable.xk,
				StringTable.nk,
				StringTable.jk,
				StringTable.hk,
				StringTable.fk,
				StringTable.zk,
		};
	}
	
	/**
	 * The details text is the same for every subclass.
	 */
	@Override
	public String getDetails() {
		return StringTable.X5;
	}

	/**
	 * Gets the description text from the track statistics
	 * @return The description text
	 */
	@Override
	public String getDescription() {
		// The description is read fresh on each call, so it follows whatever stats the registry
		// holds now.
		return getTrackStats().getDescription();
	}
	
	/**
	 * The icon is loaded on every call from the name the track statistics give at that moment.
	 */
	@Override
	public synchronized BitmapImage getStatistic() {
		return IconLoader.loadIconFor(IconLoader.defaults.icon, BackgroundStyle.DEFAULT, getTrackStats().getIcon());
	}
	
	/**
	 * The name comes from the track statistics, not from the empty label passed to the
	 * constructor.
	 */
	@Override
	public String getName() {
		return getTrackStats().getLabel();
	}

	/**
	 * Gets the sample count from the track statistics
	 * @return The statistics sample count
	 */
	@Override
	public int getSampleCount() {
		// Sample count is taken from the track statistics rather than this value.
		return getTrackStats().getMinutes();
	}
}
