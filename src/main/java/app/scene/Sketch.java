/*
 * Builds a drawing from points fed through setOrigin, moveTo and lineTo, keeping the strokes in
 * order and sending new points to the last one. lastPoint tracks the latest position. Drawing
 * walks all strokes and paints only those whose box, scaled and shifted to the view, overlaps a
 * camera box the size of the canvas given at construction.
 */
package app.scene;

import app.ui.CanvasGraphics;
import app.util.ObjectList;
import geom.BoundingBox;
import geom.Point2d;

/**
 * Drawing made of strokes, fed point by point.
 */
public class Sketch {
   private ObjectList<Stroke> strokes;
   private Stroke current;
   private Point2d origin, lastPoint;
   private BoundingBox camera;
   private boolean smooth;

   /**
    * reset must come after smooth is assigned, because it builds the first stroke from that field.
    */
   public Sketch(int width, int height, boolean smooth) {
      BoundingBox box = new BoundingBox();
      box.includeRect(0.0, 0.0, width, height);
      camera = box;
      this.smooth = smooth;
      reset();
   }

   /**
    * When an origin exists, the new stroke begins with a move to it that does not grow the
    * stroke's box.
    */
   private void startStroke() {
      Stroke next = new Stroke(smooth);
      strokes.add(next);
      if (origin != null) {
         next.moveTo((float) origin.x, (float) origin.y, false);
      }
      current = next;
   }

   // Splits off a new stroke once the current one is done and holds at least 2000 points.
   private void continueStroke(float x, float y) {
      if (current.isDone()) {
         if (current.getCount() >= 2000) {
            // The two strokes are joined: the old stroke ends at the new point, and the new stroke
            // continues from the previous lastPoint.
            current.extendTo(x, y);
            startStroke();
            current.extendTo((float) lastPoint.x, (float) lastPoint.y);
         }
      }
   }

   public void reset() {
      origin = null;
      strokes = new ObjectList<>();
      startStroke();
      lastPoint = new Point2d();
   }

   public void draw(CanvasGraphics ui) {
      // Without an origin, the strokes are drawn at offset 0, 0.
      drawAt(ui, (float) (origin != null ? origin.x : 0), (float) (origin != null ? origin.y : 0));
   }

   public void drawAt(CanvasGraphics ui, float x, float y) {
      for (Stroke stroke : strokes) {
         if (stroke.hitTest(x, y, camera, ui.getScaleValue())) {
            stroke.draw(ui, x, y);
         }
      }
   }

   public Point2d lastPoint() {
      return lastPoint.copy();
   }

   public boolean isDrawing() {
      for (Stroke stroke : strokes) {
         if (stroke.isVisible()) return true;
      }
      return false;
   }

   public void setOrigin(float x, float y) {
      current.moveTo(x, y, true);
      origin = new Point2d(x, y);
      lastPoint.x = x;
      lastPoint.y = y;
   }

   public boolean isSingleStroke() {
      return strokes.size() == 1 && current.isLocked();
   }

   public void moveTo(float x, float y) {
      continueStroke(x, y);
      current.lineTo(x, y);
      lastPoint.x = x;
      lastPoint.y = y;
   }

   public void lineTo(float x, float y) {
      current.extendTo(x, y);
      lastPoint.x = x;
      lastPoint.y = y;
   }

   public void applyLayer(int layer, CanvasGraphics ui) {
      for (Stroke next : strokes) {
         next.setLayer(layer, ui);
      }
   }

   @Override
   public String toString() {
      return current.toString();
   }
}
