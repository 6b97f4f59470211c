package app.util;

import app.menu.KeyValuePair;
import app.menu.Level;

/**
 * Application session: name, version, reflective invoke and access to preferences.
 */
public interface Session {
	String getAppName();
	String getAppVersion();
	Object invoke(KeyValuePair methodName, Session ser) throws Exception ;
	Tristate getProgressTracker();
	Level getConnection();
	boolean isDebug();
	MenuItem2 getPreferences();
}
