/*
 * Declares tests for whether a given int or float value matches.
 */
package app.stats;

public interface ValueMatcher {
	public boolean matchesInt(int val);
	public boolean matchesFloat(float val);
}
