/*
 * Result of NavSource.findNearest: enabled and reversed flags plus a weight, set once in the
 * constructor and read through getters.
 */
package app.nav;

public class NavSnapshot {
	private boolean enabled;
	private double weight;
	private boolean reversed;
	
	public NavSnapshot(boolean enabled, double weight, double steps, boolean reversed) {
		this.enabled = enabled;
		this.weight = weight;
		this.reversed = reversed;
	}
	
	public double getWeight() {
		return weight;
	}
	
	public boolean isReversed() {
		return reversed;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
