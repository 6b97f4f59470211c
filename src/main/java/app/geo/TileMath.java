/*
 * Splits the globe into square tiles per level of detail, each degreesPerTile[lod] degrees wide. A
 * tile's index is its row, counted from latitude -90, times the tiles around the world, plus its
 * column, counted from longitude -180. A box becomes one or more TileSpans: splitSpans first cuts
 * boxes that wrap in latitude or longitude into non-wrapping pieces, then fillSpan records each
 * row's first tile and a column count. fillGaps and levelForBox work from the same per-level tile
 * size.
 */
package app.geo;

import app.util.ObjectList;

public class TileMath
{
	/**
	 * Each entry is twice the one before it, so higher levels have coarser tiles.
	 */
	public final static double[] degreesPerTile = {0.11301208601475436, 0.22602417202950872, 0.45204834405901745, 0.9040966881180349, 1.8081933762360698, 3.6163867524721396, 7.232773504944279, 14.465547009888558, 28.931094019777117, 57.86218803955423};
	public final static double[] tilesPerAxis = {1.0, 2.0, 4.0, 8.0, 16.0, 32.0, 64.0, 128.0, 256.0, 512.0};
	public final static double[] fineDegreesPerTile = {0.007063255375922148, 0.014126510751844295, 0.02825302150368859, 0.05650604300737718, 0.11301208601475436, 0.22602417202950872, 0.45204834405901745, 0.9040966881180349, 1.8081933762360698, 3.6163867524721396};

	public static long tileIndex(int lod, double lat, double lon)
	{
		final double deg = degreesPerTile[lod];
		// For example, at lod 0, 360 / 0.11301... truncates to 3185 tiles around the world, so row
		// r and column c give 3185 * r + c.
		return (long) (360. / deg) * (long) ((lat + 90.) / deg) + (long) ((lon + 180.) / deg);
	}

	public static TileSpan spanOf(int lod, double lat1, double lat2, double lon1, double lon2)
	{
		TileSpan tileSpan;
		fillSpan(lod, lat1, lat2, lon1, lon2, tileSpan = new TileSpan());
		return tileSpan;
	}

	/**
	 * lat1 must not exceed lat2 by more than one row, or the array size goes negative and
	 * allocation throws NegativeArraySizeException. splitSpans only passes non-wrapping ranges.
	 */
	public static void fillSpan(int lod, double lat1, double lat2, double lon1, double lon2, TileSpan tileSpan)
	{
		final double deg = degreesPerTile[lod];
		final long tilesAroundWorld = (long) (360. / deg);

		// one entry per row: the index of the row's first tile
		final long vo1 = (long) ((lat2 + 90.) / deg);
		final long uo1 = (long) ((lon1 + 180.) / deg);
		long vo = (long) ((lat1 + 90.) / deg);
		// The count is the difference between the last and first column indices.
		final int columns = (int) (((long) ((lon2 + 180.) / deg)) - uo1);
		final long[] result = new long[(int) (vo1 - vo) + 1];
		int i = 0;
		while (vo <= vo1)
		{
			result[i++] = tilesAroundWorld * vo + uo1;
			vo++;
		}
		tileSpan.count = columns;
		tileSpan.tileIndices = result;
	}

	public static ObjectList<TileSpan> splitSpans(int lod, double lat1, double lat2, double lon1, double lon2)
	{
		ObjectList<TileSpan> result = new ObjectList<TileSpan>();

		// A wrapped axis is cut at the globe edge. For example, west 170 and east -170 become
		// spans 170..180 and -180..-170, and wrapping on both axes gives four spans.
		if (lat1 > lat2)
		{
			// split in two along the y axis
			if (lon1 > lon2)
			{
				// split in two along the x axis
				result.append(spanOf(lod, -90, lat2, -180, lon2));
				result.append(spanOf(lod, -90, lat2, lon1, 180));
				result.append(spanOf(lod, lat1, 90, -180, lon2));
				result.append(spanOf(lod, lat1, 90, lon1, 180));
			}
			else
			{
				result.append(spanOf(lod, -90, lat2, lon1, lon2));
				result.append(spanOf(lod, lat1, 90, lon1, lon2));
			}
		}
		else
		{
			// split in two along the x axis
			if (lon1 > lon2)
			{
				result.append(spanOf(lod, lat1, lat2, -180, lon2));
				result.append(spanOf(lod, lat1, lat2, lon1, 180));
			}
			else
				result.append(spanOf(lod, lat1, lat2, lon1, lon2));
		}
		return result;
	}

	public static ObjectList<TileSpan> spansFor(int lod, BoundingBox aMapBoundary)
	{
		return splitSpans(lod, aMapBoundary.getSouth(), aMapBoundary.getNorth(), aMapBoundary.getWest(), aMapBoundary.getEast());
	}

	/**
	 * The result list is reused and cleared, or created when null. The loop assumes sort() leaves
	 * the indices ascending.
	 */
	public static ObjectList<Long> fillGaps(ObjectList<Long> missingTileIndices, int lod, ObjectList<Long> result)
	{
		if (result == null)
			result = new ObjectList<Long>();
		result.clear();

		final long tilesAroundWorld = getTilesAroundWorld(lod);

		long previous = 0;
		missingTileIndices.sort();
		for (Long index : missingTileIndices)
		{
			final long current = index;
			final long delta = current - previous;
			// The first entry only seeds previous, and so does any index 0. For example, 5 then 9
			// adds 6, 7 and 8. Gaps wider than half the world's tiles are not filled.
			if (previous != 0 && delta <= (tilesAroundWorld / 2))
				for (long i = 1; i < delta; i++)
					result.add(previous + i);
			previous = current;
		}
		return result;
	}

	public static long getTilesAroundWorld(int lod)
	{
		return (long) (360.0 / degreesPerTile[lod]);
	}

	public static int getMaxLevel()
	{
		return degreesPerTile.length - 1;
	}

	/**
	 * Returns the first level whose tile size is at least the box's larger side, capped at the top
	 * level. For example, size 1.0 passes 0.904 and stops at level 4. A null box gives level 0.
	 */
	public static int levelForBox(BoundingBox boundingBox)
	{
		int result = 0;

		if (boundingBox != null)
		{
			double height = boundingBox.getNorth() - boundingBox.getSouth();
			// Height and width wrap by 360.
			if (height < 0) height += 360;
			double width = boundingBox.getEast() - boundingBox.getWest();
			if (width < 0) width += 360;

			final double size = Math.max(height, width);
			while (result < degreesPerTile.length && size > degreesPerTile[result])
				result++;
		}
		return Math.min(result, getMaxLevel());
	}
}
