package shared.onyx.microedition.lcdui;

/**
 * Saved widget host state: the view mode and the id of the widget shown.
 */
public class WidgetSystemState {
	/**
	 * Plain fields with no defaults: the id stays null until set.
	 */
	public int CurrentWidgetMode;
	public String CurrentWidgetId;
}
