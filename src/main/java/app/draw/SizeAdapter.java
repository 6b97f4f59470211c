/*
 * Reports the wrapped view's preferred width and height as floats; the layout, drag and tap
 * callbacks have empty bodies.
 */
package app.draw;

import app.ui.CanvasView;
import shared.onyx.microedition.lcdui.LayoutItem;

public class SizeAdapter {
  private LayoutItem target;

  /**
   * Takes a CanvasView but stores it as a LayoutItem, the only type the size getters need.
   */
  public SizeAdapter(CanvasView target) {
    this.target = target;
  }

  public float getWidth() {
    return this.target.getPreferredWidth();
  }

  public float getHeight() {
    return this.target.getPreferredHeight();
  }

  public void onLayoutChanged(int newWidth, int newHeight) {
  }

  public void onDragged(int dX, int dY) {
  }

  public void onTapped(int x, int y) {
  }
}
