package app.smoothing;

/**
 * Tracks mean and standard deviation over a sliding window of data. A technique
 * known as delta-updating.
 */
public class FloatWindowStats {
	// buffer to store the data in
	private float[] buffer = null;

	// the defined size of the buffer
	private int size = 0;

	// index of the next slot to be filled
	private int next = 0;

	// store the current count of values in the buffer
	private int count = 0;

	// store the current sum value
	private float sum = 0;

	// store the current sum of squares
	private float sumSquares = 0;
	
	/**
	 * Creates an object to track values of a sliding window of the given size.
	 * 
	 * @param n
	 *            The number of values in the window.
	 */
	public FloatWindowStats(int n) {
		// Same as the int version but unscaled; float sums can drift slightly after many add and
		// subtract cycles.
		size = n;
		buffer = new float[n];

		for (int k = 0; k < size; k++)
			buffer[k] = 0;
	}

	/**
	 * Adds a new value to the statistic.
	 * 
	 * @param x
	 *            The new value.
	 */
	private void push(float x) {
		// check the stats counter
		if (count == size) {
			// decrement the sums using the element that gets removed
			sum -= buffer[next];
			// Removes the oldest value from both running sums before its slot is reused.
			sumSquares -= square(buffer[next]);
		} else {
			// still inside the window
			count++;
		}

		// add the new data
		buffer[next] = x;

		// update the sum / sum of squares
		sum += x;

		// The sum of squares is kept alongside the sum so the spread needs no pass over the
		// buffer.
		sumSquares += square(x);

		// advance index, we want a sliding window
		next++;

		// wrap around at the end of the buffer
		if (next == size)
			next = 0;
	}

	/**
	 * Gets the spread value of the statistic.
	 * 
	 * @return The current spread value as a float
	 */
	public float getSpread() {
		// With fewer than two values there is no sample deviation, so 0 is returned.
		if (count > 1) {
			// Float cancellation can make the inner difference slightly negative, so it is
			// clamped at 0 before Math.sqrt.
			return (float) (Math.sqrt(Math.max(0f, sumSquares - square(sum) / count)
					/ (count - 1)));
		} else {
			// no valid values, so a 0 is returned
			return 0;
		}
	}

	/**
	 * Gets the average value of the statistic.
	 * 
	 * @return The current average value as a float.
	 */
	public float getAverage() {
		// just some securtiy
		if (count > 0)
			return sum / (float) count;
		else
			return 0;
	}

	/**
	 * Adds a value to the statistic.
	 * 
	 * @param value
	 *            The value to add to the statistic.
	 */
	public void add(float value) {
		// Values are stored as given, with no scaling, unlike the int version.
		push(value);
	}

	/**
	 * Helper method to shorten square calculations.
	 * 
	 * @param x
	 *            The value to calculate the square of.
	 * @return The calculated square.
	 */
	private float square(float x) {
		return x * x;
	}

}
