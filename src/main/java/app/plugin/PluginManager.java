/*
 * Process-wide holder of the built-in plugins, created lazily by getInstance. init wraps each of
 * the eight plugins in a PluginInstance, which may start it at once. shutdown calls uninit2 on
 * every wrapper, empties the list and drops the singleton, so the next getInstance builds a fresh
 * manager. Calling init twice on one manager registers each plugin twice.
 */
package app.plugin;

import app.commands.CommandsApp;
import app.minolia.FileSyncFtpApp;
import app.history2.HistoryApp;
import app.plugin.login.LoginApp;
import app.overlay2.OverlayApp;
import app.startnavigation.StartNavigation;
import app.tour.search.TrackSearch;
import app.waypoints.Waypoints;
import app.util.ObjectList;
import app.util.Logger2;

import fendelor.apps.common.AppHost;

public class PluginManager {

	private static PluginManager instance;
	private ObjectList<PluginInstance> plugins = new ObjectList();

	public static PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	public static void shutdown() {
		if (instance == null) {
			return;
		}

		instance.uninitAll();
		instance = null;
	}

	private void addPlugin(AppHost context, Plugin plugin) {
		plugins.add(new PluginInstance(context, plugin));
	}

	private void uninitAll() {
		for (PluginInstance pluginInstance : plugins) {
			pluginInstance.uninit2();
		}
		// A new empty list, so the wrappers just uninitialized are no longer held.
		plugins = new ObjectList();
	}

	//- Init ---------------

	@SuppressWarnings("deprecation")
	public void init(AppHost context) {
		// One try around the whole list: an exception from a plugin's constructor skips every
		// plugin after it. Failures during start are already caught inside PluginInstance and do
		// not stop the list.
		try {
			addPlugin(context, new CommandsApp());
			addPlugin(context, new TrackSearch());
			addPlugin(context, new Waypoints());
			addPlugin(context, new FileSyncFtpApp());
			addPlugin(context, new LoginApp());
			addPlugin(context, new HistoryApp());
			addPlugin(context, new OverlayApp());
			addPlugin(context, new StartNavigation());
		}
		catch (Exception e) {
			Logger2.logErrorDetail("PluginManager.init failed!", e);
		}
	}

}
