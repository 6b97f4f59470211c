package filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeightedAverageFilterTest {

	@Test
	public void averagesTheLastWindowOfWeightedSamples() {
		WeightedAverageFilter f = new WeightedAverageFilter(3);
		assertEquals(10, f.addSample(10, 1));
		assertEquals(15, f.addSample(20, 1));
		assertEquals(22, f.addSample(30, 2));
		// the first sample leaves the window
		assertEquals(30, f.addSample(40, 1));
		assertEquals(0, new WeightedAverageFilter(2).addSample(5, 0));
	}
}
