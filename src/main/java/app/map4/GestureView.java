/*
 * Wraps an engine view as a layer at Z position 0 that counts as visible only while enabled and
 * never consumes touch events. The queue methods publish points and rectangles by filling one
 * shared input event and posting it on the map event bus with a null first argument.
 */
package app.map4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import engine.core.GraphicsContext;
import engine.view.EngineView;
import engine.view.input.InputEvent;
import shared.onyx.microedition.lcdui.LayeredItem;

public class GestureView extends EngineView implements LayeredItem {
  /**
   * The same InputEvent instance is reused for every post, so each queue call overwrites the point
   * or rectangle left by the previous one before posting.
   */
  protected final InputEvent drawQueue = new InputEvent();

  public GestureView(Context context, GraphicsContext gc) {
    this(context, null, gc);
  }

  public GestureView(Context context, AttributeSet attrs, GraphicsContext gc) {
    super(context, attrs, gc);
  }

  @Override
  public int getLayerZPosition() {
    return 0;
  }

  @Override
  public boolean isVisible() {
    return this.isEnabled();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false leaves every touch unconsumed, so gestures reach this view only through the
    // queue methods.
    return false;
  }

  public void queueMove(int cx, int cy) {
    drawQueue.setPoint(2, cx, cy);
    MapEvents.bus.post(null, drawQueue);
  }

  public void queueBounds(int cx, int cy, int w, int h) {
    drawQueue.setRect(2, 2, cx, cy, w, h);
    MapEvents.bus.post(null, drawQueue);
  }

  public void queueTap(int cx, int cy) {
    drawQueue.setPoint(0, cx, cy);
    MapEvents.bus.post(null, drawQueue);
  }

  public void queueRegion(int cx, int cy, int w, int h) {
    drawQueue.setRect(5, 2, cx, cy, w, h);
    MapEvents.bus.post(null, drawQueue);
  }

  public void queueSwipe(int cx, int cy) {
    drawQueue.setPoint(1, cx, cy);
    MapEvents.bus.post(null, drawQueue);
  }

  public void queueFill(int cx, int cy, int w, int h) {
    drawQueue.setRect(6, 2, cx, cy, w, h);
    MapEvents.bus.post(null, drawQueue);
  }
}
