package app.ui2;

import app.ui.CanvasGraphics;
import shared.onyx.microedition.lcdui.GraphicsSurface;

/**
 * Contract for items drawn and focused inside a container. Coordinates passed in are relative to
 * the parent unless a method says local.
 */
public interface Widget {
	/**
	 * Allows a widget to receive focus. The widget can decide via this
	 * method which touch coordinates would result in receiving focus.
	 *
	 * @param x local x coord.
	 * @param y local y coord.
	 */
	boolean canFocus(int x, int y);

	/**
	 * Returns the content set on this widget.
	 *
	 * @return the widget content.
	 */
	Object getContent();

	/**
	 * Returns the height of this widget.
	 *
	 * @return the widget height.
	 */
	int getHeight();

	/**
	 * Returns the width of this widget.
	 *
	 * @return the widget width.
	 */
	int getWidth();

	/**
	 * Returns true if this is widget is enabled; false otherwise.
	 *
	 * @return true if enabled; false else.
	 */
	boolean isEnabled();

	/**
	 * Returns true if we can focus this widget false otherwise.
	 *
	 * @return true if this widget can focus; false else.
	 */
	boolean isFocusable();

	/**
	 * Returns true if this widget is visible; false otherwise.
	 *
	 * @return true if visible; false else.
	 */
	boolean isVisible();

	/**
	 * Called if a pointer has been released upon this widget.
	 *
	 * @param x area coord x.
	 * @param y area coord y.
	 */
	void pointerReleased(int x, int y);

	/**
	 * Called when the widget is pressed.
	 *
	 * @param x area coord x.
	 * @param y area coord y.
	 */
	void pressAt(int x, int y);

	/**
	 * Paints the content of the widget.
	 */
	void paint(boolean focused, CanvasGraphics g, GraphicsSurface surface, int x, int y);

	/**
	 * Sets the bounds of this widget.
	 */
	void setBounds(int x, int y, int w, int h);

	/**
	 * Returns true if the given point is contained within
	 * the bounds of this widget. The point coordinates are
	 * relative to the parent.
	 * 
	 * @param x the local x coordinate of the point.
	 * @param y the local y coordinate of the point.
	 * @return true if the point is contained withing the widget bounds; false else.
	 */
	boolean contains(int x, int y);

}
