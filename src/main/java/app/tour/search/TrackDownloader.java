/*
 * Downloads a tour file over HTTP into a local tours directory, unless the file is already there,
 * and then parses it into a Track. The Tour's path gives the local file name, and its category
 * field is used as the download URL. download returns true with track set when a .trk file, or the
 * tour.trk inside a .pk file, opens. It returns false when the name ends in neither suffix and
 * wraps any failure in an IOException.
 */
package app.tour.search;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import app.archive.ResourceOpener;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.tour.Tour;
import app.util.TextUtils2;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

/**
 * Very simple track downloader.
 * 
 */
public class TrackDownloader {
	public Track track;

	public Tour source;

	public TrackDownloader(Tour source) {
		this.source = source;
	}

	public boolean download() throws IOException {
		InputStream s = null;
		OutputStream bout = null;
		FileConnection fout = null;
		HttpConnection con = null;
		// Keeps the exception caught in the main block so every handle is closed before it is
		// rethrown.
		Exception outer = null;
		try {
			String destName, destinationBase = null;
			AppHost app = AppContext.getApp();
			if (app == null) {
				throw new Exception("Application not set, not download directory known!");
			} else {
				destinationBase = app.resolveName("touren");
			}

			// A path with a parent segment, plain or percent-encoded, is refused before it is
			// joined to the base directory.
			if (hasParentSegment(source.path)) {
				throw new IOException("Invalid tour path: " + source.path);
			}

			// construct destination
			if (source.path.startsWith("/")) {
				// A leading slash is dropped, so path "/a/b.trk" adds "a/b.trk" after the base.
				destName = TextUtils2.ensureTrailingSlash(destinationBase)
						+ source.path.substring(1);
			} else {
				destName = TextUtils2.ensureTrailingSlash(destinationBase)
						+ source.path;
			}

			fout = (FileConnection) Connector.open(
					destName, Connector.READ_WRITE);

			// download only if the file is not there yet
			if (!fout.exists()) {

				String href = source.category;

				// download
				try {

					con = (HttpConnection) Connector.open(
							href, Connector.READ_WRITE, true);

					con.setRequestMethod(HttpConnection.GET);
					int responseCode = con.getResponseCode();
					s = con.openInputStream();
					int length = (int) con.getLength();

					// A non-OK status or a reported length above 2000000 bytes aborts before any
					// file is created; an unknown length of -1 passes.
					if (responseCode != HttpConnection.HTTP_OK || length > 2000000) {
						throw new IOException("HTTP response code: "
								+ responseCode);
					}

					fout.create();
					bout = fout.openOutputStream();

					byte[] buffer = new byte[2048];
					// copy the response into the file
					int total = 0;
					// Stops at end of stream or once length bytes are read; with length -1 it
					// reads until end of stream.
					do {
						int read = s.read(buffer);
						if (read == -1) {
							break;
						} else if (read > 0) {
							bout.write(buffer, 0, read);
						}
						total += read;
					} while ((length < 0 || total < length));

					bout.flush();
				} catch (Exception e) {
					if (bout != null)
						try {
							bout.close();
							bout = null;
						} catch (Exception e2) {
						}
					// Deleting the partial file means the next call finds no file and downloads
					// again instead of skipping.
					fout.delete();
					throw e;
				} finally {
					if (s != null)
						try {
							s.close();
							// Nulling each handle keeps the outer finally from closing it a second
							// time and leaves s free for the parse stream.
							s = null;
						} catch (Exception e2) {
						}
					if (con != null)
						try {
							con.close();
							con = null;
						} catch (Exception e2) {
						}
					if (bout != null)
						try {
							bout.close();
							bout = null;
						} catch (Exception e2) {
						}
					if (fout != null)
						try {
							fout.close();
							fout = null;
						} catch (Exception e2) {
						}
				}
			}

			// build track
			if (destName.endsWith("trk")) {
				// open the trk file
				s = ResourceOpener.openStreamDefault(destName, null, 16);
			} else if (destName.endsWith("pk")) {
				// open the tour.trk inside the pk file
				destName = destName + "/" + "tour.trk";
				s = ResourceOpener.openStreamDefault(destName, null, 10);
			}

			// s is still null when the name ends in neither "trk" nor "pk", and the method then
			// returns false.
			if (s != null) {
				// build track
				track = new Track(QueryOptionsFactory.getInstance().create(false, true), s);
				s.close();
				s = null;
				track.setName(destName);

				return true;
			}

		} catch (Exception ee) {
			outer = ee;
		} finally {
			if (s != null)
				try {
					s.close();
				} catch (Exception e2) {
				}
			if (bout != null)
				try {
					bout.close();
				} catch (Exception e2) {
				}
			if (fout != null)
				try {
					fout.close();
				} catch (Exception e2) {
				}
			if (con != null)
				try {
					con.close();
				} catch (Exception e2) {
				}
		}

		if (outer != null) {
			outer.printStackTrace();
			throw new IOException(outer.toString());
		}

		return false;
	}

	/**
	 * Splits on both '/' and '\\' and compares each segment in lower case, so "a/%2E%2E/b" yields
	 * "a", "%2e%2e", "b" and returns true. The loop runs up to i == len so that the last segment
	 * is also checked.
	 */
	private static boolean hasParentSegment(String path) {
		int start = 0;
		int len = path.length();
		for (int i = 0; i <= len; i++) {
			if (i == len || path.charAt(i) == '/' || path.charAt(i) == '\\') {
				String seg = path.substring(start, i).toLowerCase();
				if (seg.equals("..") || seg.equals("%2e%2e")
						|| seg.equals(".%2e") || seg.equals("%2e.")) {
					return true;
				}
				start = i + 1;
			}
		}
		return false;
	}
}
