package app.ui2;

import app.ui.CanvasGraphics;
import app.ui.TextPaint;

import app.draw.CanvasTransforms;

/**
 * This is a canvas-drawn button. A press inside the button arms it, and the click fires only on
 * the following isHit inside the bounds.
 */
public abstract class Button2 implements InputTarget {
	public static final TextPaint hintFont = DisplayController2.plainFontB;
	private boolean pressed;
	private int width, height;
	private int x, y;
	private boolean enabled = true;
	private String label;

	/*
	 * Creates a button with the given label and bounds.
	 *
	 * parms: button label, x position, y position, width, height
	 */
	public Button2(String pLabel, int pX, int pY, int pWidth, int pHeight) {
		x = pX;
		y = pY;
		width = pWidth;
		height = pHeight;
		label = pLabel;
	}
	
	protected abstract void onClick();

	/**
	 * Draws the button, offset by 3 px while it is pressed. Returns false when the button is
	 * disabled.
	 */
	@Override
	public boolean handleKey(CanvasGraphics g) {
		boolean drawn;
		if(!enabled) {
			drawn = false;
		} else {
			drawn = true;
			if (pressed) {
				Button2.drawLabel(g, x + 3, y + 3, width, height, label);
			} else {
				Button2.drawLabel(g, x, y, width, height, label);
			}
		}
		return drawn;
	}
	
	@Override
	public boolean isHit(int tx, int ty) {
		boolean hit;
		if(!enabled) {
			hit = false;
		} else {
			// The press state is always cleared here, whether or not the button was hit.
			hit = contains(tx, ty) && pressed;
			if (hit) {
				CanvasTransforms.startApp();
				onClick();
			}
			pressed = false;
		}
		return hit;
	}

	/*
	 * Marks the button as pressed if the coordinates lie inside it.
	 * parms: some x coordinate, some y coordinate
	 */
	@Override
	public boolean pointerReleased(int tx, int ty) {
		if(enabled) {
			if (contains(tx, ty)) {
				CanvasTransforms.startApp();
				pressed = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * The bounds are inclusive on all edges, so the hit area is width+1 by height+1 pixels.
	 */
	protected boolean contains(int tx, int ty) {
		boolean draw = x <= tx && tx <= x + width;
		if (draw && y <= ty && ty <= y + height) {
			return true;
		} else {
			return false;
		} // end if
	} // end contains()
	
	public static void drawFrame(CanvasGraphics canvas, int x, int y, int width, int height) {
		// The frame is drawn taller than h by one eighth. For example, h=40 gives gap=5, so the
		// frame is 45 high with a corner radius of 5.
		int gap = height / 8;
		
		canvas.setColor(342120);
		canvas.fillRoundRect(x, y, width, height + gap, gap, gap);
	}

	public static void drawLabel(CanvasGraphics g, int x, int y, int w, int h, String title) {
		drawFrame(g,x, y, w, h);
		
		// Text
		g.setColor(16777215);
		g.setFont(hintFont);
		// Centres one line of text vertically. Anchor 17 places it horizontally centred at the
		// top.
		int offsetY = (h - hintFont.getLineHeight()) / 2;
		g.drawTextAligned(title, x + w/2, y + offsetY, 17);
	}

	/*
	 * getters and setters
	 */
	public int getWidth() {
		return width;
	} // end getWidth()

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * The margin around the button: one eighth of its height, the gap drawFrame adds below it.
	 */
	public int getPadding() {
		return height / 8;
	}

	public int getHeight() {
		return height;
	}

	public boolean onLongPress(int tx, int ty) {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Each dimension gets pVal added, for example setSize(10, 20, 4) gives a size of 14 by 24.
	 */
	public void setSize(int pX, int pY, int pVal) {
		width = pX + pVal;
		height = pY + pVal;
	}

	public void setX(int i) {
		x = i;
	}

	@Override
	public void pointerPressed(int mx, int my) {
	}

	public void setY(int j) {
		y = j;
	}

	@Override
	public void setEnabled(boolean b) {
		enabled = b;
	}
} // end Button2
