/*
 * Draws a menu icon near the bottom of the screen and records its rectangle for touch tests. A
 * press moves the bottom edge to the press position and marks the layout stale. The next handleKey
 * call, which does the drawing, loads the icon once, recomputes the rectangle from bottom, the
 * icon size and the optional anchor, then draws. isInTouchArea tests against that rectangle
 * widened by hitSlop on every side.
 */
package app.map4;

import app.core.IconLoader;
import app.scene.GameScreen;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui2.InputTarget;
import app.util.BackgroundStyle;
import geom.Point2d;
import shared.onyx.microedition.lcdui.GraphicsSurface;

public class MenuButton implements InputTarget {
  private static int hitSlop = 40;
  /**
   * Shift applied rightward and upward from the computed draw point.
   */
  private static int iconOffset = 10;
  private int bottom;
  protected int top;
  protected int left;
  protected int right;
  private boolean needsLayout = true;
  private BitmapImage icon;
  private Point2d anchor;
  private boolean enabled;
  protected int drawY;

  /**
   * Starts enabled, with the bottom edge at the canvas height.
   */
  public MenuButton(GameScreen mapCanvas) {
	bottom = mapCanvas.getHeight();
	mapCanvas.getWidth();
	enable();
  }

  @Override
  public void pointerPressed(int x, int y) {
	bottom = y;
	needsLayout = true;
  }

  @Override
  public boolean pointerReleased(int x, int y) {
	return false;
  }

  @Override
  public boolean handleKey(CanvasGraphics g) {
	// A disabled button draws nothing and returns false.
	if (!enabled) {
	  return false;
	}
	if (icon == null) {
	  icon = IconLoader.loadIconFor(IconLoader.defaults.icon,
		  BackgroundStyle.SMALL_WHITE, "menu.svg");
	}
	int iconHeight = icon.getHeight();
	int iconWidth = icon.getWidth();

	if (needsLayout) {
	  needsLayout = false;
	  int offsetX = anchor != null ? (int) anchor.x : 0;
	  int offsetY = anchor != null ? (int) anchor.y : 0;

	  left = offsetX;
	  // With a 30-pixel-high icon, bottom 500 and no anchor, drawY is 510 and top is 480; a
	  // 30-pixel width gives left 0 and right 30.
	  drawY = bottom + iconHeight / 3 + offsetY;
	  top = drawY - iconHeight;
	  right = left + iconWidth;
	}
	if (g instanceof GraphicsSurface) {
	  g.drawImageAligned(icon, left + iconOffset, drawY - iconOffset, 36);
	} else {
	  g.drawImageAligned(icon, left + iconOffset, drawY - iconOffset, 36);
	}
	return true;
  }

  @Override
  public boolean isHit(int x, int y) {
 	return false;
  }


  public boolean isInTouchArea(int x, int y) {
	return x >= left - hitSlop && x <= right + hitSlop &&
		y >= top - hitSlop && y <= bottom + hitSlop;
  }

  public void setAnchor(Point2d anchor) {
	this.anchor = anchor;
  }

  public void enable() {
	enabled = true;
  }

  @Override
  public boolean isEnabled() {
	return enabled;
  }

  @Override
  public void setEnabled(boolean enabled) {
	this.enabled = enabled;
  }
}
