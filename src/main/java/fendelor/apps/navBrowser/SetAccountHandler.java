package fendelor.apps.navBrowser;

import account.ui.AccountSettingsScreen;
import app.util.Receiver;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.AppContext;

/**
 * "<app scheme>://setAccount": opens the account settings so the user can enter the account.
 */
public class SetAccountHandler extends CommandUrlHandler {

	public SetAccountHandler() {
		super("setAccount");
	}

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) {
		AccountSettingsScreen.open(AppContext.getApp().getLocationProvider());
	}
}
