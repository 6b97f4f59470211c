package fendelor.apps.navBrowser;

import javax.microedition.midlet.MIDlet;

import app.history.EntryStore;
import app.util.ElementId;
import app.util.TaskExecutor;
import fendelor.apps.common.ActionQueue;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.ApplicationState;
import fendelor.apps.common.IconSet;
import fendelor.apps.common.ItemActionListener;
import fendelor.apps.common.MapViewControl;
import fendelor.apps.common.NotificationSink;
import fendelor.apps.common.StateListener;
import fendelor.apps.common.TrackLayer;
import fendelor.apps.common.TrackRecorder;
import fendelor.apps.common.event.EventDispatcher;
import fendelor.apps.common.event.ListenerRegistry;

/**
 * The app's activity and its AppHost. The start sequence (initApp) fills the parts below; the host
 * methods hand on to them: folders to FolderPaths, settings to the MIDlet properties, history and
 * directory to their EntryStores.
 */
public abstract class NavBrowser extends MIDlet implements AppHost {

	public static NavBrowser instance;

	protected FolderPaths folders;
	protected EntryStore history;
	protected EntryStore directory;
	protected final ListenerRegistry eventBus = new EventDispatcher();
	protected ApplicationState state;
	protected MapViewControl mapControl;
	protected TrackLayer mapView;
	protected TrackRecorder track;
	protected IconSet iconSet;
	protected StateListener stateListener;
	protected ActionQueue actionQueue;
	protected ItemActionListener itemListener;
	protected NotificationSink notifier;

	public NavBrowser() {
		instance = this;
	}

	public static boolean runTask(Runnable task, ElementId executor) {
		return TaskExecutor.executeOn(task, executor);
	}

	@Override
	public String resolveName(String name) {
		return folders.getStoragePath(name);
	}

	@Override
	public String getDataDirPath(String name) {
		return folders.getInstalledPath(name);
	}

	@Override
	public String getSetting(String key) {
		return getProperty(key);
	}

	@Override
	public boolean isOnline() {
		return hasNetwork();
	}

	@Override
	public EntryStore getScreenInfo() {
		return history;
	}

	@Override
	public EntryStore getDisplayInfo() {
		return directory;
	}

	@Override
	public ListenerRegistry getEventBus() {
		return eventBus;
	}

	@Override
	public MIDlet getMidlet() {
		return this;
	}

	@Override
	public void exit() {
		exitApp();
	}

	@Override
	public ApplicationState getState() {
		return state;
	}

	@Override
	public MapViewControl getMapControl() {
		return mapControl;
	}

	@Override
	public TrackLayer getMapView() {
		return mapView;
	}

	@Override
	public TrackRecorder getTrack() {
		return track;
	}

	@Override
	public IconSet getIconSet() {
		return iconSet;
	}

	@Override
	public StateListener getStateListener() {
		return stateListener;
	}

	@Override
	public ActionQueue getActionQueue() {
		return actionQueue;
	}

	@Override
	public ItemActionListener getItemListener() {
		return itemListener;
	}

	@Override
	public NotificationSink getNotifier() {
		return notifier;
	}
}
