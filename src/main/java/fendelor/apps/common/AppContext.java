/*
 * Static holder for the running AppHost, with helpers that forward events to its event bus, build
 * map-layer tasks and set feature flags through TrialTimer. setApp clears the bus listeners of
 * each new host, so listeners must be added after it. Helpers that use the host, except
 * isNetAllowed, need it set first.
 */
package fendelor.apps.common;

import app.license2.LicenseManager;
import app.util.ElementId;

import fendelor.apps.navBrowser.NavBrowser;

public class AppContext {
	public static boolean gpsAvailable;
	public static AppHost app;

	public static void addListener(AppEventListener l) {
		app.getEventBus().addListener(l);
	}

	public static final void init() {
	}

	public static void notifyEvent(AppEvent event, Object param) {
		app.getEventBus().fireEvent(event, param);
	}

	/**
	 * Runs notifyEvent on the UI thread through NavBrowser.runTask, with the event and param
	 * captured as finals.
	 */
	public static void notifyEventOnUiThread(final AppEvent e,
			final Object param) {
		NavBrowser.runTask(new Runnable() {
			@Override
			public void run() {
				notifyEvent(e, param);
			}
		}, ElementId.UI_THREAD);
	}

	public static AppHost getApp() {
		return app;
	}

	public static Runnable createMapLockReleaseTask() {
		// The layer is read once when the task is built, so the task acts on that layer even if
		// the map view changes later; a null layer makes it a no-op.
		final TrackLayer layer = getApp().getMapView();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (layer != null) {
					layer.setActive(false);
				}
			}
		};
		return r;
	}

	public static Runnable createRefreshTask() {
		final TrackLayer layer = getApp().getMapView();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (layer != null) {
					layer.refresh();
				}
			}
		};
		return r;
	}

	public static boolean isNetAllowed() {
		// With no host, net access counts as allowed; otherwise any value for the Net setting
		// allows it.
		return app == null || app.getSetting("Net") != null;
	}

	public static void applyPowerSettings(boolean force) {
		// Once true, gpsAvailable is not re-queried here.
		if (!gpsAvailable) {
			gpsAvailable = LicenseManager.getInstance().isReady();
		}
		// feature flag bits
		if (force || AppContext.gpsAvailable) {
			TrialTimer.addFlags(7);
		}

		// The hasFlag checks keep each flag from being added again once its license condition has
		// held.
		if (!TrialTimer.hasFlag(16)
				&& (LicenseManager.getInstance().hasExtendedLicense() || AppContext.gpsAvailable)) {
			TrialTimer.addFlags(16);
		}

		if (!TrialTimer.hasFlag(8)
				&& (LicenseManager.getInstance().hasStandardLicense())) {
			TrialTimer.addFlags(8);
		}
	}

	public static void clear() {
		app = null;
	}

	public static void setApp(AppHost app) {
		AppContext.app = app;
		// A newly set host starts with no bus listeners, dropping any that were registered before.
		if (app != null && app.getEventBus() != null) {
			AppContext.app.getEventBus().clearListeners();
		}
	}
}
