/*
 * Exposes a plugin's name and a way to start it on demand.
 */
package app.plugin;

public interface PluginController {
	public String getName();
	public void requestInit();
}
