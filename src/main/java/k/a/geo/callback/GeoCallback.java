/*
 * Receives found routes, either as a title and description or as a key with time, distance and two
 * icons, each with action labels and a listener.
 */
package k.a.geo.callback;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;

public interface GeoCallback {
	void onRouteFound(final String title, final String description, final BitmapImage icon, final ActionLabel[] labels,
			final ActionListener listener);

	void onRouteFound(final String key, final String time, final String distance, final BitmapImage icon,
			final BitmapImage icon2, final ActionLabel[] labels, final ActionListener listener);

}
