package fendelor.apps.navBrowser;

import shared.onyx.web.MapFileUrl;

/**
 * A forwarder that handles only the URLs it accepts.
 */
public interface UrlHandler extends UrlForwarder {

	boolean accepts(MapFileUrl url);
}
