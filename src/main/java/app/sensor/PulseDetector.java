package app.sensor;

import app.stats.StatisticBase;
import app.stats.StatisticsManagerImpl;
import app.stats.ValueMatcher;
import app.smoothing.IntWindowStats;
import app.smoothing.LevelSource;

// checks pulse depth and disregards too small ones.
public class PulseDetector extends StatisticBase implements ValueMatcher {
	private int streak = 0;
	private int lastLevel = -333333333;
	private int levelLow = -333333333;
	private int levelMid = -333333333;
	private int levelHigh = -333333333;
	private IntWindowStats window = null;
	private float lastValue = -3.3333334E08F;
	private float average = -3.3333334E08F;
	private float tolerance = -3.3333334E08F;
	
	public PulseDetector() {
		super();
		
		// start with the tolerance of the lowest level
		window = new IntWindowStats(10);	
		tolerance = 2 * 5.0f;
				
		levelHigh = 3;
		levelMid = 2;
		levelLow = 1;
	}
	
	private float minimum = -3.3333334E08F;
	private LevelSource source = null;
	
	@Override
	public boolean matchesInt(final int value) {
		return false;
	}
	
		
	@Override
	public boolean matchesFloat(final float value) {
		// The first value only seeds the window and never counts as a pulse.
		if (window.isEmpty()) {
			lastValue = value;
			window.add(value);
			return false;
		}
		// The source is looked up once and cached; until it exists every value counts as a match.
		if (source == null) {
			source = ((StatisticsManagerImpl)StatisticsManagerImpl.getInstance()).getPlayer();
			if (source == null) 
				return true;
		}
 
		// A level other than the three known ones keeps the tolerance and minimum from the
		// previous call.
		int level = source.getLevel();
		lastLevel = level;
		if (level == levelLow) {
			tolerance = 2 * 5.0f;		
			minimum = 3;
		} else if (level == levelMid) {
			tolerance = 2 * 12.5f;
			minimum = 8;
		} else if (level == levelHigh) {
			// highest level => largest tolerance
			tolerance = 2 * 17.5f;
			minimum = 10 ; 
		}
		
		window.add(value);
		// Despite their names, average holds the window spread and lastValue holds the window
		// mean.
		average = window.getSpread();
		lastValue = window.getAverage();
		
		// Below the minimum spread the signal is too shallow to count, and the streak decays.
		if (average < minimum) {
			if (streak > 0)
				--streak;
			return false; 
		}
		
		// 'peace' is when the value is near the average, no matter it's coverage depth..
		boolean peace = lastValue - tolerance < value && value < lastValue + tolerance;

		if (peace) {
			if (streak > 0)
				--streak;
			return false;
		}
		
		// after four values in a row outside the band, restart the window from this value
		++streak;
		// Four outliers in a row mean the level moved, so the window restarts at the new value.
		if (streak == 4) {
			window.reset();
			window.add(value);
			streak = 0;
		}
		return true;
	}
}
