package fendelor.apps.navBrowser;

import app.map4.MapView;
import app.map4.MapView2;

/**
 * Supplies the map view shown inside the main MapView.
 */
public abstract class AbstractNavHandler {

	/**
	 * Builds the inner view for the given MapView and hands the callback over with it.
	 */
	public abstract MapView2 createView(MapView mapView, Runnable callback);
}
