package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnectionFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import javax.microedition.midlet.MidletTestRunner;

import com.sun.net.httpserver.HttpServer;

import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class FileDownloaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private final List<String> ranges = new ArrayList<>();
	private final byte[] content = new byte[40000];
	private String url;

	@Before
	public void startServer() throws Exception {
		// The i/300 term stops the bytes from repeating every 256 positions, so data from a wrong
		// offset would not compare equal.
		for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7 + i / 300);
		Connector.register(new HttpConnectionFactory());
		// Port 0 lets the system pick a free port.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			// Drops everything but digits, e.g. "Bytes=8616-" gives 8616; only an open-ended range
			// parses correctly.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// 206 for a range request, 200 otherwise, with the length of the bytes still to send.
			ex.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(content, from, content.length - from);
			}
		});
		server.start();
		url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/alps.pk";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void resumesAPartialDownloadFromItsEndAndStartsOverWhenItDoesNotMatch() throws Exception {
		StartApp.start();
		File file = tmp.newFile("alps.pk");
		// 25000 of the 40000 bytes are already on disk.
		Files.write(file.toPath(), Arrays.copyOf(content, 25000));
		FileDownloader dl = new FileDownloader(url, file.getPath(), true);
		dl.start();
		assertTrue(dl.isComplete());
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		// the last 16384 bytes on disk are fetched again to compare
		assertEquals(Arrays.asList("Bytes=" + (25000 - 16384) + "-"), ranges);

		// a local part that differs from the server's file is thrown away
		byte[] other = Arrays.copyOf(content, 20000);
		// Flips one bit 10 bytes before the end of the local part, inside the 16384 bytes
		// compared.
		other[19990] ^= 1;
		Files.write(file.toPath(), other);
		new FileDownloader(url, file.getPath(), true).start();
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		// ranges is not cleared, so the first entry is from the first download. Then 20000 − 16384
		// = 3616; after the mismatch the whole file is fetched without a Range header, logged as
		// "null".
		assertEquals(Arrays.asList("Bytes=8616-", "Bytes=3616-", "null"), ranges);
	}
}
