package fendelor.apps.navBrowser;

import app.license2.LicenseManager;
import app.util.Logger2;
import app.util.Receiver;
import app.util.TextUtils2;
import shared.onyx.web.MapFileUrl;

/**
 * "<app scheme>://addLicense?license=HEX": hands the licence to the licence manager, which checks it
 * and stores it only if valid.
 */
public class AddLicenseHandler extends CommandUrlHandler {

	private final LicenseManager licenseManager;

	public AddLicenseHandler(LicenseManager licenseManager) {
		super("addLicense");
		this.licenseManager = licenseManager;
	}

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) {
		// A missing parameter skips the manager and falls through to the failure message, which
		// then ends in "null".
		String lic = param(url, "license");
		try {
			// encrypt gives null when the licence is rejected
			if (lic != null && licenseManager.encrypt(TextUtils2.hexToBytes(lic), null) != null)
				return;
		} catch (Exception e) {
			// Bad hex or a manager error is logged, then reported below like a rejected licence.
			Logger2.logErrorDetail("#addLicense", e);
		}
		if (onComplete != null)
			onComplete.accept("Adding License failed: " + lic);
	}
}
