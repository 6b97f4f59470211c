/*
 * Callback for widget selection, with a long-click flag, and updates.
 */
package app.ui2;

public interface WidgetListener {
	boolean handleSelect(Widget menuItem, boolean longClick);

	void onUpdate();
}
