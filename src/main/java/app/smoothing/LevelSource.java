/*
 * Exposes one integer level; SpeedLevelTracker implements it, giving 1, 2 or 3 from its averaged
 * speed.
 */
package app.smoothing;

public interface LevelSource {

	public int getLevel();

}
