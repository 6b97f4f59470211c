/*
 * Empty abstract base type that declares no members or behavior.
 */
package app.stats;

public abstract class StatisticBase {
}
