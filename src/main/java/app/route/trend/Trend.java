/*
 * The directions a TrendCounter reports. NOTHING is the state of a fresh counter.
 */
package app.route.trend;

public enum Trend {
    INCREASING,
    DECREASING,
    STANDSTILL,
    NOTHING
}
