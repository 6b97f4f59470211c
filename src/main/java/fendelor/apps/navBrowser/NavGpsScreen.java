package fendelor.apps.navBrowser;

import app.geo.FixSource;
import app.gps.GpsScreen;
import app.location2.LocationProvider;
import app.ui2.DisplayController2;
import app.util.Logger2;

/**
 * The app's GPS menu (the MENU tab's GPS row): opens, closes and searches the GPS through the
 * host; its status row shows the fixes that the location provider hands to it.
 */
public class NavGpsScreen extends GpsScreen {
	private final NavBrowser host;

	public NavGpsScreen(NavBrowser host) {
		super(host);
		this.host = host;
	}

	@Override
	public void openGps() {
		host.connectGps();
	}

	@Override
	public void closeGps() {
		host.disconnectGps();
	}

	@Override
	public void searchGps() {
		host.restartGps();
	}

	@Override
	public boolean isGpsOn() {
		return host.isGpsConnected();
	}

	@Override
	public void onDone() {
		// Detaches the listener held in listener2 before the canvas comes back, so a closed menu
		// no longer gets its fixes.
		restoreListener(listener2);
		DisplayController2.showCanvas();
	}

	@Override
	public void bindListener(FixSource listener) {
		// Provider errors are only logged, so binding never throws into the screen.
		try {
			LocationProvider.getInstance().onLocationChanged(listener);
		} catch (Exception e) {
			Logger2.logErrorDetail("GPS listener failed", e);
		}
	}

	@Override
	public void restoreListener(FixSource listener) {
		// Errors here are only logged, so onDone still goes on to show the canvas.
		try {
			LocationProvider.getInstance().removeLocationListener(listener);
		} catch (Exception e) {
			Logger2.logErrorDetail("GPS listener failed", e);
		}
	}
}
