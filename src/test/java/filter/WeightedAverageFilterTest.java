package filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeightedAverageFilterTest {
	/** Altitude smoothing: a weighted mean over the last samples, the oldest leaving the window. */
	@Test
	public void smoothsOverAMovingWindowOfWeightedSamples() {
		WeightedAverageFilter f = new WeightedAverageFilter(3);
		assertEquals(100, f.addSample(100, 1));
		assertEquals(150, f.addSample(200, 1));
		// (100 + 200 + 300*2) / (1+1+2) = 225.
		assertEquals(225, f.addSample(300, 2));
		// The window of 3 drops 100: (200 + 300*2 + 0) / 4 = 200.
		assertEquals(200, f.addSample(0, 1));
		// A filter with no samples averages 0.
		assertEquals(0, new WeightedAverageFilter(2).average());
	}
}
