/*
 * Contract a host fulfills for shared code: GPS and tracking control, map switching and view
 * access, dialogs, settings and text resolution, event bus and storage access, and lifecycle calls
 * such as saveState, exit and requestRestart. AppContext keeps one instance in a static field, and
 * shared classes reach it through AppContext.getApp. It is also a MenuHost, StringResolver and
 * Runnable.
 */
package fendelor.apps.common;

import account.auth.AccountService;

import app.archive.StringResolver;
import app.history.EntryStore;
import app.geo.Coordinate;
import app.menu.MenuHost;
import app.nms.NmsRecord;
import app.util.Callback;
import app.util.Filter;
import app.core.observable.ChangeSource;

import javax.microedition.midlet.MIDlet;

import shared.onyx.web.MapFileUrl;

import fendelor.apps.common.event.ListenerRegistry;
import app.map4.MapMarker;
import app.map4.MapView2.Kind;
import fendelor.map.descriptor.MapDescriptor2;

public interface AppHost extends MenuHost, StringResolver, Runnable {

	void reconnectGps();

	void setTrackingEnabled(boolean value);

	boolean isMapLocked();

	@Override
	String resolveName(String name);

	ChangeSource<Coordinate> getLocationHistory();

	boolean isOnline();

	boolean switchMap(MapDescriptor2 map, MapMarker state, Kind hint);

	StateListener getStateListener();

	EntryStore getDisplayInfo();

	EntryStore getScreenInfo();

	IconSet getIconSet();

	/**
	 * AppContext.setApp clears this bus's listeners when the host is installed.
	 */
	ListenerRegistry getEventBus();

	/**
	 * AppCommandView registers per-session levels here and flushes it when that dialog hides.
	 */
	Filter getTrackStorage();

	AccountService getLocationProvider();

	boolean verifySignature(byte[] sig);

	ApplicationState getState();

	boolean isRecording();

	void startLocationUpdates();

	TrackRecorder getTrack();

	void exit();

	String translate(String app);

	String expandText(String text);

	MIDlet getMidlet();

	MapViewControl getMapControl();

	/**
	 * Callers in AppContext and DeviceKeyStore treat a null result as the setting being absent.
	 */
	String getSetting(String string);

	int getUpdateInterval();

	void showLoading();

	/**
	 * AppContext's map tasks tolerate a null result.
	 */
	TrackLayer getMapView();

	ItemActionListener getItemListener();

	void restartGps();

	void openDialog(NmsRecord alert, boolean screenLock);

	void repaintMap();

	void closeDialog();

	boolean isGpsConnected();

	void stopRecording();

	void refreshUi();

	NotificationSink getNotifier();

	void pauseTrack();

	void openTrack(String track, Callback callback, boolean debug);

	void setSelection(MapItemBuilder s);

	void saveState();

	void setStatus(String txt);

	void reloadMap();

	void resetMap();

	void setConnection(MapFileUrl conn);

	void startRecording();

	void resumeTrack();

	ActionQueue getActionQueue();

	void close();

	/**
	 * Path of the named folder under the app's internal data root; resolveName gives the one
	 * under the storage root.
	 */
	String getDataDirPath(String name);

	void connectGps();

	void disconnectGps();

	/**
	 * Disconnects while following is locked on.
	 */
	void disconnectLockedGps();

	int getStartupMode();

	void openSearch();

	void prepareNavigation();

	void requestRestart(boolean ask);

	String toDisplayPath(String path);
}
