/*
 * Container that forwards InputTarget calls to its children. pointerPressed stores the area size
 * and lays out every child with it, add lays out a new child immediately once a size is known, and
 * relayout repeats the last pass. pointerReleased and isHit try the most recently added child
 * first and stop at the first one that accepts. handleKey paints every enabled child in add order
 * and reports whether any of them painted.
 */
package app.ui2;

import app.ui.CanvasGraphics;

import java.util.Vector;

public class MenuGroup implements InputTarget {

	private int width, height, count;
	private Vector children = new Vector();

	public void pointerPressed(int width, int height) {
		this.width = width;
		this.height = height;
		for (int index = 0; index < count; index++) {
			InputTarget child = (InputTarget) children.elementAt(index);
			child.pointerPressed(width, height);
		}
	}

	public boolean pointerReleased(int x, int y) {
		for (int index = count - 1; index >= 0; index--) {
			InputTarget child = (InputTarget) children.elementAt(index);
			if (child.pointerReleased(x, y)) return true;
		}
		return false;
	}

	public boolean isEnabled() {
		return true;
	}

	public void setEnabled(boolean enabled) {
	}

	public boolean handleKey(CanvasGraphics g) {
		boolean ret = false;
		for (int index = 0; index < count; index++) {
			InputTarget child = (InputTarget) children.elementAt(index);
			if (!child.isEnabled()) continue;
			if (child.handleKey(g)) ret = true;
		}
		return ret;
	}

	public void add(InputTarget child) {
		// Removing first keeps a child from appearing twice and moves a re-added child to the end,
		// where it is offered taps first.
		remove(child);
		if (width > 0) child.pointerPressed(width, height);
		children.addElement(child);
		count = children.size();
	}

	public void relayout() {
		if (width > 0) pointerPressed(width, height);
	}

	/**
	 * The widget sizes itself with MIDlet.scaleInt, the density the theme's scale comes from, so the
	 * theme's scale needs no step of its own.
	 */
	public void setScale(float scale) {
	}

	public void remove(InputTarget child) {
		children.removeElement(child);
		count = children.size();
	}

	public boolean isHit(int x, int y) {
		for (int index = count - 1; index >= 0; index--) {
			InputTarget child = (InputTarget) children.elementAt(index);
			if (child.isHit(x, y)) return true;
		}
		return false;
	}
}
