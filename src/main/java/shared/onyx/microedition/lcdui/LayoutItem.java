/*
 * Contract for items reporting selectability, focusability and preferred size, and for switching
 * frame layout.
 */
package shared.onyx.microedition.lcdui;

public interface LayoutItem {

	boolean isItemSelectable(Object item);

	boolean isItemFocusable(Object item);

	float getPreferredWidth();

	float getPreferredHeight();

	void setFrameLayout(boolean on);
}
