package app.smoothing;

/**
 * Tracks mean and standard deviation over a sliding window of data. A technique
 * known as delta-updating.
 */
public class IntWindowStats {
	// buffer to store the data in
	private int[] buffer = null;

	// the defined size of the buffer
	private int size = 0;

	// index of the next slot to be filled
	private int next = 0;

	// store the current count of values in the buffer
	private int count = 0;

	// store the current sum value
	private long sum = 0;

	// store the current sum of squares
	private long sumSquares = 0;

	/**
	 * Creates an object to track values of a sliding window of the given size.
	 * 
	 * @param size
	 *            The number of values in the window.
	 */
	public IntWindowStats(int size) {
		// A size of zero makes push divide nothing but wrap never happens, so next indexes past
		// the empty buffer on the first add.
		this.size = size;

		buffer = new int[size];

		for (int k = 0; k < this.size; k++)
			buffer[k] = 0;
	}

	/**
	 * Adds a new value to the statistic.
	 * 
	 * @param x
	 *            The new value.
	 */
	private void push(int x) {
		// check the stats counter
		if (count == size) {
			// decrement the sums using the element that gets removed
			sum -= buffer[next];
			// Once the window is full the slot at next holds the oldest sample, so it is
			// subtracted before being overwritten.
			sumSquares -= square(buffer[next]);
		} else {
			// still inside the window
			count++;
		}

		// add the new data
		buffer[next] = x;

		// update the sum / sum of squares
		sum += x;

		// Squares are kept in a long; values are the input scaled by 100, so 12.34 enters as 1234
		// and adds 1522756.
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
	 * @return The current spread value as an int
	 */
	public int getSpread() {
		// The spread needs at least two samples because it divides by count minus one.
		if (count > 1) {
			// Sample standard deviation from running sums, divided by 100 to undo the scaling; for
			// stored 1000 and 3000 this gives sqrt(2000000)/100, about 14.
			return (int) ((Math.sqrt((sumSquares - square(sum) / count)
					/ (count - 1))) / 100);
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
			return sum / count / 100f;
		else
			return 0;
	}

	/**
	 * Clears the statistic. After calling this method, the mean value will be
	 * 0.
	 */
	public void reset() {
		// reset all variables
		count = 0;
		// The buffer is not cleared; stale slots are harmless because count decides what is
		// subtracted until the window refills.
		next = 0;
		sum = 0;
		sumSquares = 0;
	}

	/**
	 * Adds a value to the statistic.
	 * 
	 * @param value
	 *            The value to add to the statistic.
	 */
	public void add(float value) {
		// stored scaled by 100
		push((int)(value * 100));
	}

	/**
	 * Test the statistics if the statistics buffer is initially empty or not.
	 * 
	 * @return true if no value has been added to the statistics
	 */
	public boolean isEmpty() {
		// True after construction and after reset, since only count is checked.
		return (this.count == 0);
	}

	/**
	 * Helper method to shorten square calculations.
	 * 
	 * @param x
	 *            The value to calculate the square of.
	 * @return The calculated square.
	 */
	private long square(long x) {
		// Squaring a long avoids int overflow for scaled values above about 463.
		return x * x;
	}

}
