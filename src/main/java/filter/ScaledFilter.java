package filter;

public class ScaledFilter {
	
	private final WeightedAverageFilter filter;
	
	private float scale;
	
	public ScaledFilter(int windowLength, int precision) {
		filter = new WeightedAverageFilter(windowLength);
		scale = (float) Math.pow(10, precision);
	}
	
	/**
	 * Add value to the filter and return the average value.
	 * @param value the value to add
	 * @param weight the weight of the value
	 * @return the current weighted average
	 */
	public float filterValue(float value, int weight) {
		// Values are stored as ints scaled by 10^precision to keep that many decimals; with
		// precision 2, 1.237 is stored as 123 and read back as 1.23.
		int valueI = (int) (value*scale);
		int filteredI = filter.addSample(valueI, weight);
		float filtered = filteredI/scale;
		
		return filtered;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return filter.toString();
	}

}
