package fendelor.apps.navBrowser;

import app.util.Logger2;
import app.util.Receiver;
import shared.onyx.web.MapFileUrl;

/**
 * Last in line: a local file no other handler took is reported as not supported.
 */
public class FileReceivedHandler implements UrlHandler {

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) {
		String msg = "#fileReceived: unsupported file '" + url.getFileName() + "'";
		Logger2.warn(msg);
		if (onComplete != null)
			onComplete.accept(msg);
	}

	public boolean accepts(MapFileUrl url) {
		return "file".equals(url.getScheme());
	}
}
