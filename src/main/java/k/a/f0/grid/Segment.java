/*
 * Records which track-point indices of one grid cell fall into it, as a short list of index spans,
 * extending an existing span where it can instead of storing single indices.
 */
package k.a.f0.grid;

import app.util.IntSpan;
import app.util.ObjectList;

/**
 * Holds the spans of track point indices that fall into one grid cell.
 */
final class Segment {
   private ObjectList<IntSpan> points;
   private int lastIndex;
   private long id;

   public Segment(long id) {
      this.points = new ObjectList<IntSpan>(2);
      this.lastIndex = 0;
      this.id = id;
   }

   public void addPoint(int pointIndex) {
      int s = points.size();
      for (int j = 0; j < s; j++) {
         // The search starts at the span extended last and wraps around, so consecutive indices
         // usually match on the first try. With three spans and lastIndex 1, the order is 1, 2, 0.
         int ix = (lastIndex + j) % s;
         IntSpan js = points.elementAt(ix);
         if (js.extend(pointIndex)) {
            lastIndex = ix;
            return;
         }
      }
      IntSpan js = new IntSpan(pointIndex);
      points.add(js);
   }

   public long getId() {
      return id;
   }

   public ObjectList<IntSpan> getPoints() {
      return points;
   }

   @Override
   public String toString() {
      StringBuilder line = new StringBuilder();
      for (IntSpan js:points) {
         if (line.length()>0) {
            line.append(" ");
         }
         line.append(js);
      }
      return "Seg("+id+") "+line;
   }

}
