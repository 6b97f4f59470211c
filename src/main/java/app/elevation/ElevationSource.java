/*
 * Declares the operations of an elevation source: listeners, lookups by coordinate, limits and
 * tiles, and the loading hooks that ElevationLoader uses.
 */
package app.elevation;

import app.geo.Coordinate;
import app.util.ObjectList;

/**
 * Interface for a source providing altitude information.
 *
 */
public interface ElevationSource {
	void addListener(ElevationListener listener);

	/**
	 * Gets the indices for the specified position
	 *
	 * @param position
	 */
	int[] getIndices(Coordinate position);

	void configure(String sourceDir, String userDir);

	int[] getOffsets(Coordinate p);

	int[] getLevels(Coordinate p);

	void setLimits(int min, int max);

	void setTiles(ObjectList<Coordinate> tiles);

	public String describeRange(int index1, int index2);

	public String formatKey(int level, int index);

	void removeListener(ElevationListener listener);

	/**
	 * Called by ElevationLoader for each queued tile key; a null result counts as a failed load.
	 */
	byte[] loadData(String key);

	int findIndex(Coordinate p, boolean flag);

	int getSize(Coordinate stats);

	Coordinate getTile(int level, int index);

	void addTile(ElevationTile tileEntry);

	/**
	 * Consulted after a null load; false stops the loader's pass.
	 */
	boolean isLoading();

	public void setActive(boolean b);
}
