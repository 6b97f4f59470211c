/*
 * Reads subclass data from a mode, giving null or 0 for any other kind, including null and flag
 * variants made by withFlags.
 */
package shared.onyx.microedition.lcdui;

import app.util.LayoutOptions;

public class VisualisationUtil {
	public static LayoutOptions overlayOf(Visualisation visualisation) {
		if (visualisation instanceof Visualisation.OverlayVisualisation) {
			return ((Visualisation.OverlayVisualisation) visualisation).getOverlay();
		} else {
			return null;
		}
	}

	public static int flagsOf(Visualisation visualiation) {
		if (visualiation instanceof Visualisation.WidgetVisualisation) {
			return ((Visualisation.WidgetVisualisation) visualiation).getFlags();
		} else {
			return 0;
		}
	}
}
