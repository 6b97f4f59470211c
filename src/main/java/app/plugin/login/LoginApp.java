package app.plugin.login;

import account.auth.AuthClient;
import app.license2.TreeNode;
import app.plugin.Plugin;
import fendelor.apps.common.AppHost;
import fendelor.authentication.dto.AccountSettings;

/**
 * Signs in to the account at start when the user chose automatic login.
 */
public class LoginApp implements Plugin {

	public void init(AppHost host) {
	}

	public void start(AppHost context) throws Exception {
		AccountSettings settings = context.getLocationProvider().loadSettings();
		// Logs in only when auto login is on and credentials are stored; otherwise start does
		// nothing.
		if (settings.isAutoLogin() && settings.hasCredentials())
			new AuthClient().login(settings.getCredentials());
	}

	public String getName2() {
		return "Login";
	}

	public TreeNode getConfig() {
		// This plugin has no settings.
		return null;
	}
}
