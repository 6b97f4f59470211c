/*
 * Callback for app events, with the shared event constants that listeners compare against using
 * matches. Because matching is by identity, these instances must be reused; a new AppEvent with
 * the same name would not match.
 */
package fendelor.apps.common;

public interface AppEventListener {
	
	public static final AppEvent TRACK_OPENED = new AppEvent("EVENT_TRACK_OPENED");
	public static final AppEvent TRACK_CLOSED = new AppEvent("EVENT_TRACK_CLOSED");
	public static final AppEvent TRACK_START = new AppEvent("EVENT_TRACK_START");
	public static final AppEvent TRACK_STOP = new AppEvent("EVENT_TRACK_STOP");
	public static final AppEvent TRACK_EDIT_FINISHED = new AppEvent("EVENT_TRACK_EDIT_FINISHED");
	public static final AppEvent TRACK_PAUSE = new AppEvent("EVENT_TRACK_PAUSE");
	public static final AppEvent TRACK_DIALOG_OPENED = new AppEvent("EVENT_TRACK_DIALOG_OPENED");
	public static final AppEvent MAP_OPENED = new AppEvent("EVENT_MAP_OPENED");
	public static final AppEvent TRACK_DELETED = new AppEvent("EVENT_TRACK_DELETED");
	public static final AppEvent APP_STARTED = new AppEvent("EVENT_APP_STARTED");
	public static final AppEvent REQUEST_SYNC = new AppEvent("EVENT_REQUEST_SYNC");
	
	/**
	 * Declared to throw any Exception, so code that fires events must handle listener failures.
	 */
	public void onEvent(AppEvent event, Object payload) throws Exception;

}
