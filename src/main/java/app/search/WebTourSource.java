package app.search;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import tour.search.TourSearchSettings;
import app.tour.search.TrackDownloader;
import app.archive.FileOperation;
import app.archive.ServiceUrls;
import app.tour.Tour;
import app.util.Logger2;

/**
 * Searches tours over HTTP by posting the settings as XML to the service's track search URL and
 * parsing the reply, one tour per line. Parsed tours are tagged with this source, and isOwnedBy
 * also claims tours with no owner tag, so TourSearchManager sends untagged tours here. Loading is
 * handed to TrackDownloader.
 */
public class WebTourSource implements TourSource {

	/**
	 * Used only to add the error body to a failure message; any read error yields an empty string.
	 */
	private String readBody(HttpConnection connection) {
		try {
			InputStream content = connection.openInputStream();
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			FileOperation.transfer(content, baos);
			return new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	public boolean isOwnedBy(Tour tour) {
		if (tour == null) {
			return false;
		}
		// Unlike the local and pack sources, tours with null data count as web tours.
		return tour.data == this || tour.data == null;
	}

	@Override
	public TrackDownloader loadTour(Tour tour) throws IOException {
		TrackDownloader downloader = new TrackDownloader(tour);
		if (downloader.download()) {
			return downloader;
		}
		return null;
	}

	@Override
	public SearchResult search(TourSearchSettings settings) throws IOException {
		ServiceUrls serviceUrls = ServiceUrls.getInstance();
		final String stringUrl = serviceUrls.buildUrl(ServiceUrls.demoTrackSearch);

		InputStream is = null;
		HttpConnection connection = null;
		OutputStream output = null;
		SearchResult result = null;

		try {

			// Opened read-write because the search is sent in the request body.
			connection = (HttpConnection) Connector.open(stringUrl, Connector.READ_WRITE, true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("TRACKS", "search");
			output = connection.openOutputStream();
			// The request body is the settings' XML encoded as UTF-8.
			output.write(settings.toXml().getBytes("UTF-8"));
			output.flush();

			// Get the response
			int rc = connection.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				// A non-200 reply becomes an IOException carrying the code and the body.
				throw new IOException("HTTP response code: " + rc + "\n" + readBody(connection));
			}
			is = connection.openInputStream();

			// Tags each parsed tour with this source so isOwnedBy matches it later.
			TourListParser revisedParser = new TourListParser(this);
			revisedParser.parseTours(is);

			result = new SearchResult(settings, revisedParser.getTours());

		} catch (ClassCastException e) {
			// Connector returned a connection that is not an HttpConnection, meaning the URL is
			// not HTTP.
			throw new IllegalArgumentException("Not an HTTP URL");
		} catch (Exception e) {
			Logger2.logErrorDetail("ER  URL: " + stringUrl, e);
			// Other failures are logged with the URL and rethrown unchanged.
			throw e;
		} finally {
			// Close the connections
			if (is != null) {
				// Streams are closed before the connection; a close failure here propagates as an
				// IOException.
				is.close();
			}
			if (output != null) {
				output.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

		return result;
	}
}
