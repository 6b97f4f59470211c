/*
 * Bundles the trackers computed for one origin and decides at construction whether the result is
 * reliable. An INCREASING upper tracker rules out both decreasing and standstill. Otherwise the
 * lower tracker is checked, or base when lower is absent. The set is reliable when that tracker is
 * DECREASING, or when it is neither direction and the reference set was reliable, so reliability
 * can only begin with a decreasing result and then persists through standstills.
 */
package app.route.trend;

import app.geo.Coordinate;

public final class TrendSet {
    private TrendTracker base;
    private boolean isReliable;
    private TrendTracker lower;
    private Coordinate origin;
    private TrendTracker upper;

    private boolean isDecreasing() {
        TrendTracker trendTracker = this.upper;
        if (trendTracker == null || trendTracker.getTrend() != Trend.INCREASING) {
            TrendTracker trendTracker2 = this.lower;
            if (trendTracker2 == null) {
                trendTracker2 = this.base;
            }
            return trendTracker2.getTrend() == Trend.DECREASING;
        }
        return false;
    }

    private boolean isStandstill() {
        TrendTracker trendTracker = this.upper;
        if (trendTracker == null || trendTracker.getTrend() != Trend.INCREASING) {
            TrendTracker trendTracker2 = this.lower;
            if (trendTracker2 == null) {
                trendTracker2 = this.base;
            }
            // NOTHING also counts as standstill here.
            return trendTracker2.getTrend() != Trend.DECREASING && trendTracker2.getTrend() != Trend.INCREASING;
        }
        return false;
    }

    public TrendSet(Coordinate origin, TrendTracker base, TrendTracker upper, TrendTracker lower, TrendSet reference) {
        this.origin = origin;
        this.base = base;
        this.upper = upper;
        this.lower = lower;
        // Both checks read the tracker fields, so those must be assigned first.
        this.isReliable = isDecreasing() || (isStandstill() && reference != null && reference.isReliable());
    }

    public Coordinate getOrigin() {
        return this.origin;
    }

    /**
     * upper exists only in sets built by computeTrendWith.
     */
    public TrendTracker getPreferred() {
        TrendTracker trendTracker = this.upper;
        return trendTracker != null ? trendTracker : this.base;
    }

    public final TrendTracker getUpper() {
        return this.upper;
    }

    public final TrendTracker getLower() {
        return this.lower;
    }

    public TrendTracker getBase() {
        return this.base;
    }

    public boolean isReliable() {
        return this.isReliable;
    }
}
