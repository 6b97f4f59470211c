/*
 * Answers three fixed template names and returns null for any other. tour.nolicense yields "true"
 * only while no standard license is held, and null otherwise.
 */
package app.tour3;

import app.archive.ServiceUrls;
import app.license2.LicenseManager;
import app.tour.html.Resolver;
import shared.onyx.lang.StringTable;

/**
 * Resolve usual strings
 */
public class TourStringProvider implements Resolver {

	@Override
	public String resolve(String param) {
		String result = null;
		if ("tourapi".equals(param)) {
			result = ServiceUrls.getInstance().buildUrl(ServiceUrls.tourApi);
		} else if ("touractivate.label".equals(param)) {
			result = StringTable.tourActivationForTrackView;
		} else if ("tour.nolicense".equals(param) && !LicenseManager.getInstance().hasStandardLicense()) {
			result = "true";
		}
		return result;
	}

}
