package app.smoothing;

import app.stats.ChangeListener;
import app.stats.StatisticsManager;
import app.stats.StatisticsManagerImpl;
import app.statistic.SmoothedSpeedStatistic;
import app.util.Logger2;

/**
 * Maps the smoothed speed onto three levels, 1 below 15, 2 below 30, 3 otherwise, using a 30
 * sample mean.
 */
public class SpeedLevelTracker implements ChangeListener, LevelSource {
	private float speed = 0;
	private int level = -1;

	// the statistics manager and a sliding window over the speed
	private StatisticsManager manager = null;
	private IntWindowStats intStats = null;
	
	// the Speed statistic value to fetch the actual speed from
	private SmoothedSpeedStatistic speedStat = null;

	/**
	 * Tracks the current speed level using the speed statistic
	 */
	public SpeedLevelTracker() {
		// register to get updates on the statistic
		this.manager = StatisticsManagerImpl.getInstance();
		// Registering in the constructor means onChange may run for any statistic key, so every
		// change recomputes the level.
		this.manager.addListener(this);

		// sliding window of 30 samples
		this.intStats = new IntWindowStats(30);

		// a default value
		this.level = 1;

		// fetch the speed statistic
		this.speedStat = (SmoothedSpeedStatistic)manager.getStatisticAt(SmoothedSpeedStatistic.key);

		// If the speed statistic is missing, onChange will fail on the first notification because
		// speedStat is dereferenced unchecked.
		if ( this.speedStat == null )
			Logger2.write("ERROR: " + SpeedLevelTracker.class.getName() + ", no StatisticValueSpeed available!");

	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void onChange(int key) {
		// fetch the speed
		this.speed = speedStat.getAverage();
		
		// Zero or negative speeds are not added, so a stop leaves the window mean unchanged rather
		// than pulling it down.
		if ( this.speed > 0 ){
			// test and add
			intStats.add(speed);			
		}
		
		// get the mean speed value
		speed = intStats.getAverage();

		// select the level
		if ( speed < 15 ){
			// slow speed or stopped
			level = 1;
		}
		else if ( speed < 30 ){
			// average speed
			level = 2;			
		}
		else {
			// high speed
			level = 3;
		}
	}

}
