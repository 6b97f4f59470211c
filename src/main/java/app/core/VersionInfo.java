/*
 * Builds the version and product-name text, choosing between two product labels by whether
 * LicenseManager reports ready. It also formats the same version fields as key=value settings
 * lines.
 */
package app.core;

import java.util.Date;

import app.license2.LicenseManager;
import app.util.DateUtils;

public class VersionInfo {

	public static String describeVersion() {
		String versionString = "expiration date: " + expiryDate;
		LicenseManager.getInstance().isReady();
		String kind = "Standard Version";
		if (LicenseManager.getInstance().isReady()) {
			kind = "ape@map Pro";
		}
		return "version: 3.6.4 (" + kind + ")\n"
		+ "language: German\n"
		+ "build time: 17.09.2020";
	}

	/**
	 * Every line, the last one included, ends with the given linebreak, so the caller chooses the
	 * separator.
	 */
	public static String toSettingsString(String linebreak) {
		StringBuffer result = new StringBuffer();

		result.append("apemap_version=").append("3.6.4").append(linebreak)
			  .append("apemap_language=").append("German").append(linebreak)
			  .append("apemap_build_time=").append("17.09.2020").append(linebreak);

		return result.toString();
	}

	public static String getProductName() {
		return LicenseManager.getInstance().isReady() ? "ape@map Pro 3.6.4" : "ape@map SV 3.6.4";
	}

	public static Date expiryDate = DateUtils.buildDate(2029, 5, 30, 23, 59, 00, 00);
}
