package filter;

/**
 * A {@code WeightedAverageFilter} computes a moving average over a fixed window of weighted
 * values, with the consecutive weights specified as arguments to the {@link #addSample(int, int)} method.
 * 
 **/
public class WeightedAverageFilter {

	private int windowLength;
	
	private RunningSums window;

	public WeightedAverageFilter(int windowLength) {
		this.windowLength = windowLength;
		this.window = new RunningSums(windowLength, 2);
	}
	
	/**
	 * Adds a new weighted value to the sample buffer and returns the resulting
	 * weighted average.
	 * 
	 * @param value
	 *            a new value to add to the sample buffer
	 * @param weight
	 *            a new weight of the added value
	 * @return the current weighted average
	 */
	public int addSample(int value, int weight) {	
		// Storing value*weight and weight lets the average be sum(v*w)/sum(w); the int product can
		// overflow for large inputs.
		window.push2(value*weight, weight);
		return average();
	}
	
	public int average() {
		int divisor = window.sumAt(0);
		int multiplier = window.sumAt(1);
		// A non-positive weight sum is treated as 1 to avoid dividing by zero; the division
		// truncates toward zero.
		return divisor / (multiplier > 0 ? multiplier : 1);
	}
	
	@Override
	public String toString() {
		return "WeightedAverageFilter(WindowLength: "+windowLength+")";
	}

}
