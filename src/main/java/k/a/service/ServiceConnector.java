/*
 * Creates a BitmapImage for a path and an icon, and connects or disconnects a TokenCallback to or
 * from a server.
 */
package k.a.service;

import java.io.IOException;

import app.ui.BitmapImage;

public interface ServiceConnector {

	BitmapImage createRequest(String path, int icon);

	void connect(TokenCallback token, String server);

	void disconnect(TokenCallback token, String server) throws IOException;

}
