/*
 * Wraps one Plugin together with its host and starts it at most once. It starts at construction
 * when the plugin has no config or the license manager accepts it; otherwise it stays idle until
 * requestInit. The initialized flag blocks a second start and makes uninit2 act only on started
 * plugins. Exceptions from start or init are logged, not thrown.
 */
package app.plugin;

import app.license2.LicenseManager;
import app.util.Logger2;

import fendelor.apps.common.AppHost;

public class PluginInstance implements PluginController {

	private AppHost context;
	private Plugin plugin;
	private boolean initialized;

	public PluginInstance(AppHost context, Plugin plugin) {
		try {
			this.context = context;
			this.plugin = plugin;
			boolean doinit;
			if (plugin.getConfig() != null) {
				plugin.getConfig().addFilter(this);
				doinit = LicenseManager.getInstance().hasLicense(plugin.getConfig());
			}
			else {
				doinit = true;//no license required
			}
			if (doinit) {
				plugin.start(context);
				// Set only after start returns, so a start that throws leaves the flag false and a
				// later requestInit may try again.
				initialized = true;
			}
		}
		catch (Exception e) {
			Logger2.error("Fehler beim Initialisieren des Plugins \""
					+ plugin.getName2() + "\"\nPlugin wurde deaktiviert!", e);
		}
	}

	//- PluginController-Interface: -

	@Override
	public String getName() {
		return plugin.getName2();
	}

	@Override
	public void requestInit() {
		try {
			if (initialized) {
				Logger2.errorLine("#Plugin " + getName()
						+ ": requestInitPlugin() - already initialized.");
			}
			else {
				plugin.start(context);
				initialized = true;
			}
		}
		catch (Exception e) {
			Logger2.logErrorDetail("#Plugin " + getName() + ": requestInitPlugin()", e);
		}
	}

	public void uninit2() {
		if (!initialized) {
			return;
		}

		try {
			plugin.init(context);
		}
		catch (Exception e) {
			Logger2.logErrorDetail("#Plugin " + getName() + ": uninit() failed!", e);
		}
	}
}
