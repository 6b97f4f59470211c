package app.util;

import app.core.PropertyManager;
import app.ui.BitmapImage;

import javax.microedition.midlet.MIDlet;

import k.a.service.ConnectionService;
import k.a.service.ServiceRegistry;
import k.a.service.SessionListener;

import shared.onyx.microedition.lcdui.PropertyStore;

/**
 * Access to the platform's app, device and service objects.
 */
public interface PlatformInfo {

	String getAppName();

	String getAppVersion();

	String getDeviceId();

	MIDlet getMidlet();

	boolean isReady();

	PropertyStore getTheme();

	Storage getScreen();

	String getLocale();

	int getPlatformCode();

	void reset();

	String getStorageRoot();

	/**
	 * Platform dependent string comparison.
	 */
	boolean matches(String name, String genre);

	TileLayout getSettings();

	SessionListener getCache();

	byte[] getKeyBytes();

	ServiceRegistry getClock();

	ConnectionService getTimer();

	BitmapImage createRequest(BoxSpec boxSpecSelf,
			BackgroundStyle squareGrayImageBackgroundStyle, String locationId);

	/**
	 * The app's settings store.
	 */
	PropertyManager getProperties();

	/**
	 * Whether the app itself handles the Back key, so the activity must not act on it.
	 */
	boolean consumesBack();

	int getStrokeScale();

	String getDataPath();

	void refresh();
}
