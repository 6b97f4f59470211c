package app.sensor;

import app.stats.StatisticBase;
import app.stats.ValueMatcher;

public class ThresholdCondition extends StatisticBase implements ValueMatcher {
	private int mode = -333333333;
	private int intLimit = -333333333;
	private float floatLimit = -3.3333334E08F;

	public ThresholdCondition(final float limit, final int mode) {
		super();
		this.floatLimit = limit;
		this.intLimit = (int) Math.ceil(limit);
		this.mode = mode;
	}
	
	@Override
	public boolean matchesInt(final int value) {
		// Mode 1 compares ints and mode 2 compares floats; any other mode matches everything.
		// intLimit is set by the constructor from the given limit.
		return (mode != 1) || (value < intLimit);
	}
	
	@Override
	public boolean matchesFloat(final float value) {
		return (mode != 2) || (value < floatLimit);
	}
}
