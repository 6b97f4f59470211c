package fendelor.apps.navBrowser;

import app.util.Receiver;
import shared.onyx.web.MapFileUrl;

/**
 * Takes a URL on for handling; handlers pass it along so a result (e.g. an extracted file) can be
 * routed again. Messages given to onComplete are reported as failures.
 */
public interface UrlForwarder {

	void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) throws Exception;
}
