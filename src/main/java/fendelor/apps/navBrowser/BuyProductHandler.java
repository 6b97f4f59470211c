package fendelor.apps.navBrowser;

import app.license.ui.ProductCatalog;
import app.license2.LicenseManager;
import app.util.Receiver;
import shared.onyx.web.MapFileUrl;

/**
 * "<app scheme>://buyProduct": shows the product catalog; buying and checking stay with the licence code.
 */
public class BuyProductHandler extends CommandUrlHandler {

	private final LicenseManager licenseManager;

	public BuyProductHandler(LicenseManager licenseManager) {
		super("buyProduct");
		this.licenseManager = licenseManager;
	}

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) {
		// Link parameters and onComplete are not used, so every buyProduct link opens the same
		// catalog.
		ProductCatalog.getInstance().showCatalog(licenseManager, null, false);
	}
}
