package k.a.f0.grid;

import java.util.Hashtable;

import app.geo.TileSpan;
import app.track.TrackPoint;
import app.util.IntSpan;
import app.util.ObjectList;
import geom.Point2d;

/**
 * Spatial index over a track: each grid cell id maps to the spans of point indices that lie in or
 * pass through that cell.
 */
public final class SegmentIndex {

   private Hashtable<Long,Segment> segments;
   private GridMapper mapper;

   public SegmentIndex(ObjectList<TrackPoint> points) {
      this.segments = new Hashtable<Long,Segment>();
      // Cells are 0.01 degrees wide and rows hold range / cellSize = 36000 cells, so a cell id is
      // row * 36000 + column.
      this.mapper = new GridMapper(0.01,360);
      index(points);
   }

   /**
    * Creates the cell's segment on first use, so every key in the table has at least one span.
    */
   private static void addPoint(Hashtable<Long,Segment> s, long cell, int pointIndex) {
      Segment seg = s.get(cell);
      if (seg == null) {
         seg = new Segment(cell);
         s.put(cell,seg);
      }
      seg.addPoint(pointIndex);
   }

   /**
    * Assigns the index of every track point to the grid cell it lies in, and also
    * to the cells crossed on the way from the previous point.
    */
   private void index(ObjectList<TrackPoint> points) {
      Hashtable<Long,Segment> s = segments;
      int trackSize = points.size();
      double lastWayX = 0;
      double lastWayY = 0;
      Point2d p = new Point2d();
      Point2d pOld = new Point2d();
      long oldCellId = -1;
      for (int trackIndex = 0; trackIndex < trackSize; trackIndex++) {
         TrackPoint tp = points.elementAt(trackIndex);
         double wayX = tp.getLatitude();
         double wayY = tp.getLongitude();
         // The grid takes x as longitude and y as latitude, so the coordinates are swapped into p
         // here.
         p.x = wayY;
         p.y = wayX;
         long cellId = mapper.cellOf(p);
         double cellSize = mapper.getCellSize();
         // save segment part. Open segment.
         addPoint(s, cellId, trackIndex);
         // Crossed cells are only filled in when the point leaves the previous cell. Consecutive
         // points in one cell need no interpolation.
         if (cellId != oldCellId) {
            // Also add points that are crossed between cells.
            if (trackIndex > 0) {
               double dx = wayX - lastWayX;
               double dy = wayY - lastWayY;
               double distStep = Math.sqrt((dx * dx) + (dy * dy));
               // A step no longer than one cell cannot skip a whole cell, so only longer steps are
               // sampled.
               if (distStep > cellSize) {
                  // Walk along the step in cell-sized increments.
                  double dirX = dx / distStep;
                  double dirY = dy / distStep;
                  // Sampling stops one cell short of the end, because the end point's own cell was
                  // already added above. Example: a step of 0.035 with cellSize 0.01 samples at
                  // 0.01 and 0.02.
                  double limit = distStep - cellSize;
                  for (double offset = cellSize; offset < limit; offset += cellSize) {
                     pOld.x = lastWayY + (dirY * offset);
                     pOld.y = lastWayX + (dirX * offset);
                     long crossingCell = mapper.cellOf(pOld);
                     if (crossingCell != cellId) {
                        // always add a point so to make sure the segment is picked up when searching
                        // for the given point.
                        addPoint(s, crossingCell, trackIndex);
                     }
                     // cellId ends as the last sampled cell, so oldCellId may differ from the
                     // actual cell of this point.
                     cellId = crossingCell;
                  }
               }
            }
            oldCellId = cellId;
         }
         lastWayX = wayX;
         lastWayY = wayY;
      }
   }

   /**
    * Determines nearby segments: the point spans of the 3x3 cells around the
    * position, or around the closest indexed cell if the position's cell is empty.
    */
   public ObjectList<IntSpan> findNearby(double latitude, double longitude,ObjectList<IntSpan> result) {
      Point2d p = new Point2d(longitude,latitude);
      long cellId = mapper.cellOf(p);
      // check what is in this cell.
      Hashtable<Long,Segment> s = segments;
      Segment cellSeg = s.get(cellId);
      TileSpan cellRange;
      if (cellSeg != null) {
         // The 3x3 block is centred on the position's cell, so neighbours that are one cell away
         // are found as well.
         cellRange = mapper.cellRange(3, cellId);
      } else {
         // Fallback: a linear scan over all indexed cells for the nearest one by squared cell
         // distance. With an empty index bestCellId stays -1.
         long bestCellId = -1;
         long minDistance = Long.MAX_VALUE;
         for (Segment seg : s.values()) {
            long d = mapper.cellDistanceSq(cellId,seg.getId());
            if (d < minDistance) {
               bestCellId = seg.getId();
               minDistance=d;
            }
         }
         cellRange = mapper.cellRange(3, bestCellId);
      }

      if (result==null) {
         result = new ObjectList<IntSpan>();
      }
      // Each row entry is the leftmost cell id of that row. count consecutive ids are read from
      // there, which assumes the block does not wrap past the row width.
      for (long rowStart : cellRange.tileIndices) {
         for (long i = 0; i < cellRange.count; i++) {
            Segment seg = s.get(rowStart + i);
            if (seg != null) {
               result.addAll(seg.getPoints());
            }
         }
      }
      // Spans from neighbouring cells overlap, so they are merged into disjoint index ranges
      // before returning.
      IntSpan.mergeAll(result);
      return result;
   }

}
