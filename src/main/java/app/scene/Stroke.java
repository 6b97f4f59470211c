/*
 * Wraps a Brush path together with a BoundingBox of its points and a count of the points added.
 * moveTo, lineTo and extendTo forward to the brush and increase the count. lineTo and extendTo
 * always grow the box, while moveTo grows it only when asked. The last moveTo position is stored
 * and serves as the reference for offsets when drawing and hit testing.
 */
package app.scene;

import app.draw.Brush;
import app.ui.CanvasGraphics;
import geom.BoundingBox;

/**
 * Single stroke of a sketch: a brush path plus the box around its points.
 */
public class Stroke {
   private float x, y;
   private BoundingBox path;
   private Brush renderer;
   private boolean visible;
   private int color;
   private int count;

   public Stroke(boolean smooth) {
      path = new BoundingBox();
      renderer = new Brush(smooth);
   }

   private void drawHighlight(CanvasGraphics ui, float viewX, float viewY) {
      if (!visible) return;
      ui.setColor(color);
      ui.strokeCircle(
            (int) path.getCenter().x + (int) (viewX - x),
            (int) path.getCenter().y + (int) (viewY - y),
            (int) path.getRadius());
   }

   public boolean isDone() {
      return renderer.isBeforeApi26();
   }

   public void draw(CanvasGraphics ui, float viewX, float viewY) {
      drawHighlight(ui, viewX, viewY);
      renderer.drawAt(ui, viewX, viewY);
   }

   public int getCount() {
      return count;
   }

   public boolean isVisible() {
      return renderer.isDrawn();
   }

   public void moveTo(float x, float y, boolean setOrigin) {
      this.x = x;
      this.y = y;
      renderer.moveTo(x, y);
      if (setOrigin) {
         path.include(x, y);
      }
      // Every point is counted, whether or not it grew the box.
      count++;
   }

   public boolean isLocked() {
      return renderer.isAtOrigin();
   }

   /**
    * The box is scaled and shifted by the view position minus the stored moveTo point, and then
    * tested for overlap with the camera box.
    */
   public boolean hitTest(float viewX, float viewY, BoundingBox camera, float scale) {
      return path.scaled(scale, (viewX - x), (viewY - y))
            .overlaps(camera);
   }

   public void lineTo(float x, float y) {
      renderer.lineTo(x, y);
      path.include(x, y);
      count++;
   }

   public void extendTo(float x, float y) {
      renderer.continueTo(x, y);
      path.include(x, y);
      count++;
   }

   public void setLayer(int level, CanvasGraphics dc) {
      renderer.applyPaint(level, dc);
   }

   @Override
   public String toString() {
      return renderer.toString();
   }
}
