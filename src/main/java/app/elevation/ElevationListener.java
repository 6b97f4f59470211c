package app.elevation;

/**
 * Callback for a listener interested in elevations.
 *
 */
public interface ElevationListener {
	/**
	 * Called with a tile once its load has finished.
	 */
	void onTileLoaded(ElevationTile tile);
}
