package fendelor.apps.navBrowser;

import app.util.TextUtils2;
import shared.onyx.web.MapFileUrl;

/**
 * Base of the handlers of the app's own "<app scheme>://command?params" links.
 */
abstract class CommandUrlHandler implements UrlHandler {

	private final String command;

	CommandUrlHandler(String command) {
		this.command = command;
	}

	public boolean accepts(MapFileUrl url) {
		// The scheme must match exactly, while the command before "?" ignores case:
		// "ADDLICENSE?license=1" matches "addLicense".
		return "apemap".equals(url.getScheme())
				&& command.equalsIgnoreCase(TextUtils2.substringBefore(url.getHierarchicalPart(), "?", false));
	}

	/** The value of a link parameter, or null. */
	static String param(MapFileUrl url, String key) {
		return url.getParams().getString(key);
	}
}
