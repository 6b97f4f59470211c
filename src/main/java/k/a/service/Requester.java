/*
 * Issues a request for a URI and a path, reporting to a ProgressListener.
 */
package k.a.service;

import app.archive.ProgressListener;

public interface Requester {
	public void request(String uri, String path, ProgressListener handler);
}
