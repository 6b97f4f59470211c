package app.tour.search;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.sun.net.httpserver.HttpServer;

import app.tour.Tour;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class TrackDownloaderTest {

	/** A body sent without a length (chunked) is saved whole, not cut after the first read. */
	@Test
	public void aDownloadWithoutLengthIsSavedWhole() throws Exception {
		byte[] body = new byte[5000];
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) ('a' + i % 26);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/tour", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			NavBrowser app = StartApp.start();
			Tour tour = new Tour("Hut.txt", "http://localhost:" + server.getAddress().getPort() + "/tour");
			new TrackDownloader(tour).download();
			File saved = new File(app.resolveName("touren").replaceFirst("^file:/+", "/"), "Hut.txt");
			assertEquals(body.length, saved.length());
		} finally {
			server.stop(0);
		}
	}
}
