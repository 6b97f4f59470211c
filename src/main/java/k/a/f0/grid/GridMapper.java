package k.a.f0.grid;

import app.geo.TileSpan;
import geom.Point2d;

/**
 * Maps points into a grid of cells, and performs some basic operations with
 * the cells of the grid.
 */
final class GridMapper {

   private double range;
   private double cellSize;

   public GridMapper(double cellSize, double range) {
      this.range = range;
      this.cellSize = cellSize;
   }

   /**
    * Coordinates are truncated toward zero, so small negative values fall into column or row 0
    * together with small positive ones. Example: with w = 36000, the point (x=0.025, y=0.013)
    * gives 36000*1 + 2 = 36002.
    */
   public long cellOf(Point2d p) {
      long cellId = (long)(range / cellSize);
      long x = (long)(p.x / cellSize);
      long y = (long)(p.y / cellSize);
      return cellId * y + x;
   }

   /**
    * @param n
    *           defines a square to be returned.
    * @return a square of n*n cells.
    */
   public TileSpan cellRange(int n, long crossingCell) {
      // Only odd sizes have a centre cell. With n=3, countAround is 1.
      if (n % 2 != 1) {
         throw new IllegalArgumentException("n must be an odd number (n%2==1). n=" + n);
      }
      int countAround = (n - 1) / 2;
      long w = (long)(range / cellSize);
      // The top-left cell id of the block is one row and one column before the centre for n=3.
      long indexOffset = crossingCell - (countAround * w + countAround);
      long[] blockOfCells = new long[n];
      for (int j = 0; j < n; j++) {
         blockOfCells[j] = indexOffset + (j * w);
      }
      TileSpan cr = new TileSpan();
      cr.tileIndices = blockOfCells;
      cr.count = n;
      return cr;
   }

   /**
    * Decodes both ids back to column and row using the same row width as cellOf. The result is a
    * squared distance in cells.
    */
   public long cellDistanceSq(long cellA, long cellB) {
      long w = (long)(range / cellSize);
      long yA = Math.floorDiv(cellA + w / 2, w);
      long xA = cellA - yA * w;
      long yB = Math.floorDiv(cellB + w / 2, w);
      long xB = cellB - yB * w;
      long dx = xA - xB;
      long dy = yA - yB;
      return (dx * dx) + (dy * dy);
   }

   public double getCellSize() {
      return cellSize;
   }

}
