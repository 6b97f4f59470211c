/*
 * Draws a compass icon at the right edge of the canvas, turned by the angle given to setRotation,
 * each time handleKey is called. The icon's position is worked out once at construction and again
 * after each pointer press: right-aligned, a scaled 60 down, plus the anchor's y. Drawing is
 * skipped when the angle is within 2 degrees of north or the target is not a GraphicsSurface.
 * hitTest checks a point against the icon's bounds while the overlay is enabled.
 */
package app.map4;

import javax.microedition.midlet.MIDlet;

import geom.Point2d;
import app.util.BackgroundStyle;
import app.core.IconLoader;
import app.ui2.InputTarget;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import shared.onyx.microedition.lcdui.GraphicsSurface;

public class CompassOverlay implements InputTarget {

	/**
	 * Top-left corner of the icon. handleKey sets it on the first frame; until then it is 0,0 for
	 * hitTest.
	 */
	protected int iconX;
	protected int iconY;
	private int rotation;
	/**
	 * Only its y is used, as an extra downward offset for the icon.
	 */
	private Point2d anchor;
	/**
	 * Set by the constructor and by pointerPressed, and cleared once handleKey has placed the
	 * icon.
	 */
	private boolean firstFrame = true;
	/**
	 * Gates both drawing and hitTest; isEnabled and setEnabled read and write it.
	 */
	private boolean isVisible = true;
	private BitmapImage icon;

	public CompassOverlay() {
		firstFrame = true;
		icon = IconLoader.loadIconFor(IconLoader.defaults.icon, BackgroundStyle.WHITE, "comp.svg");
	}

	/**
	 * A press only marks the icon for placement again; it never consumes the event.
	 */
	@Override
	public void pointerPressed(int x, int y) {
		firstFrame = true;
	}
	
	/**
	 * Returns false only when disabled. Otherwise it returns true, whether it draws or not.
	 */
	@Override
	public boolean handleKey(CanvasGraphics canvasGraphics) {
		if (!isVisible) return false;
		if (firstFrame ) {
			firstFrame = false;
			// Placed once after each press.
			iconX = canvasGraphics.getWidth() - icon.getWidth();
			iconY = MIDlet.scaleInt(60);
			int zOffset = (anchor != null ? (int) anchor.y : 0);
			iconY += zOffset;
		}
		// The compass is only drawn when it is noticeably rotated
		int r = rotation % 360;
		// Java's % keeps the sign, so 361 gives r = 1 and is skipped, and 370 gives 10 and is
		// drawn. A negative angle such as -90 gives r = -90, which passes r <= 2 and also returns
		// without drawing.
		if (r >= 358 || r <= 2 || !(canvasGraphics instanceof GraphicsSurface)) {
			return true;
		}
		// The layer is switched only around the paint call and then set back to 255.
		canvasGraphics.setLayer(208);
		if (rotation != 0) {
			canvasGraphics.setVisible(true);
		}
		canvasGraphics.paintContent(icon, iconX, iconY, rotation);
		if (rotation != 0) {
			canvasGraphics.setVisible(false);
		}
		canvasGraphics.setLayer(255);

		return true;
	}

	/**
	 * Always reports no hit; point tests on the icon go through hitTest instead.
	 */
	@Override
	public boolean isHit(int ptrX, int ptrY) {
		return false;
	}
	
	/**
	 * Both edges are inclusive: with iconX 432 and a 48-pixel icon, mouseX 432 through 480 hits.
	 */
	public boolean hitTest(int mouseX, int mouseY) {
		if (icon != null && isVisible && iconX <= mouseX && iconX + icon.getWidth() >= mouseX && iconY <= mouseY
				&& iconY + icon.getHeight() >= mouseY) {
			return true;
		} else {
			return false;
		}
	}

	public void setRotation(int i) {
		rotation = i;
	}

	public void setAnchor(Point2d canvasPoint2) {
		this.anchor = canvasPoint2;
	}

    @Override
    public boolean pointerReleased(int x, int y) {
    	return false;
    }

    @Override
    public boolean isEnabled() {
        return isVisible;
    }

    @Override
    public void setEnabled(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * The widget sizes itself with MIDlet.scaleInt, the density the theme's scale comes from, so the
     * theme's scale needs no step of its own.
     */
    public void setScale(float scale) {
    }
}
