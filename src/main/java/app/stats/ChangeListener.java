/*
 * Callback that receives an integer key when the watched statistics change.
 */
package app.stats;

public interface ChangeListener {
	public void onChange(int key);
}
