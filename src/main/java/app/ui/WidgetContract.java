/*
 * Operations a hosted widget offers its container: show, hide and close notifications, its views
 * and id, attaching under a parent, and redraws.
 */
package app.ui;

import app.util.LayoutOptions;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;

public interface WidgetContract {
	/**
	 * Shared by all implementers and created once, when the interface is first initialized.
	 */
	public static final ActionLabel DEFAULT_ITEM = new ActionLabel(StringTable.back,2, 1);
	

	void onShow();

	void close();

	void onHide();

	Object getContentView();

	Visualisation getVisualisationMode();

	Widget getWidget();

	String getWidgetId();

	void attachTo(WidgetContract parent, int index, LayoutOptions layoutOptions);

	boolean isShown();

	void invalidate();

	void setTicker(ProgressToast w);

	public Object getView();
}
