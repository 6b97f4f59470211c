package filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinearTrendTest {

	@Test
	public void givesTheSlopeOfTheLastWindowOfPoints() {
		LinearTrend grade = new LinearTrend(3);
		grade.add(0, 1);
		grade.add(1, 3);
		grade.add(2, 5);
		assertEquals(2.0, grade.getSlope(), 1e-9);
		grade.add(3, 4);
		assertEquals(0.5, grade.getSlope(), 1e-9);
		// points all at one x give no slope: the last one stays
		grade.add(5, 0);
		grade.add(5, 9);
		grade.add(5, 1);
		assertEquals(0.5, grade.getSlope(), 1e-9);
	}
}
