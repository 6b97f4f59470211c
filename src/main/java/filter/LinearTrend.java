/*
 * Estimates the least-squares slope of the last windowLength (x, y) points from running sums of x,
 * y, x² and xy, using slope = (n·Σxy − Σx·Σy) / (n·Σx² − (Σx)²).
 */
package filter;

public class LinearTrend {

	private int size;
	
	private RunningSums sums;
	
	private double slope;
	
	private boolean dirty;
	
	public LinearTrend(int windowLength) {
		
		this.size = windowLength;
		this.sums = new RunningSums(windowLength, 4);
	}
	
	private void recomputeSlope() {
		if (!dirty) {
			int sumX = sums.sumAt(0);
			int sumY = sums.sumAt(1);
			int sumXX = sums.sumAt(2);
			int sumXY = sums.sumAt(3);
			
			// n is always the window length, so before the window fills, its zero rows count as
			// points at (0, 0).
			int divisor = size * sumXX - sumX * sumX;
			// When every x in the window is equal, the divisor is zero and the previous slope,
			// initially 0, is kept.
			if (divisor != 0) {
				slope = (size * sumXY - sumX * sumY) / (double) divisor;
			}
		}
	}
	
	public void add(int x, int y) {
		sums.push4(x, y, x*x, x*y);
		dirty = false;
	}

	public double getSlope() {
		recomputeSlope();
		return this.slope;
	}

}
