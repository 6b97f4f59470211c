/*
 * Callback that receives each game update as a location fix.
 */
package app.stats;

import app.geo.Fix;

public interface GameUpdateListener {
	public void onGameUpdate(Fix fix);
}
