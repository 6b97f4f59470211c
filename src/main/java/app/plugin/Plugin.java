/*
 * Contract for a plugin: a name, a configuration tree that may be null, and init and start calls
 * taking the host.
 */
package app.plugin;

import app.license2.TreeNode;

import fendelor.apps.common.AppHost;

public interface Plugin {
	public String getName2();
	public void init(AppHost host);
	public TreeNode getConfig();
	public void start(AppHost context) throws Exception;
}
