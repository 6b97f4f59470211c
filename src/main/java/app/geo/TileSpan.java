/*
 * Row start tile indices plus a column count, filled by TileMath.fillSpan.
 */
package app.geo;

public class TileSpan
{
	public long[] tileIndices;
	public int count;
}
