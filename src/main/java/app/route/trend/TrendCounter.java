/*
 * Debounces comparisons of a current index against a reference index. A run of steps in one
 * direction must reach the threshold before INCREASING or DECREASING is reported; until then the
 * result is STANDSTILL.
 */
package app.route.trend;

public class TrendCounter {
    private int count;
    private int threshold;
    private Trend trend;

    public TrendCounter(int threshold) {
        this.threshold = threshold;
        this.trend = Trend.NOTHING;
    }

    public Trend getTrend() {
        return this.trend;
    }

    public void reset() {
        this.count = 0;
    }

    /**
     * A change of direction restarts the count from zero. Moving from any other state to
     * STANDSTILL also zeroes it, so a fresh counter with threshold 3 needs four increases: the
     * counts are 1 (reset to 0), 1, 2, 3.
     */
    public void update(double referenceIndex, double currentIndex) {
        Trend newTrend = Trend.STANDSTILL;
        if (currentIndex > referenceIndex) {
            if (this.count < 0) {
                this.count = 0;
            }
            if (++this.count >= this.threshold) {
                newTrend = Trend.INCREASING;
            }
        } else if (currentIndex < referenceIndex) {
            if (this.count > 0) {
                this.count = 0;
            }
            if (--this.count <= this.threshold * (-1)) {
                newTrend = Trend.DECREASING;
            }
        }
        if (this.trend != Trend.STANDSTILL && newTrend == Trend.STANDSTILL) {
            this.count = 0;
        }
        this.trend = newTrend;
    }

    @Override
    public String toString() {
        return "Counter: " + this.count + " | Threshhold: " + this.threshold;
    }

    public TrendCounter(TrendCounter copyFrom) {
        if (copyFrom != null) {
            this.threshold = copyFrom.threshold;
            this.count = copyFrom.count;
            this.trend = copyFrom.trend;
        }
    }
}
