package app.map4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.geo.Coordinate;
import fendelor.map.descriptor.AtlasMap;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineMapCacherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savingAnAreaDownloadsItsTilesAndDeletingRemovesThem() throws Exception {
		byte[] tile = MapTileTest.tile();
		List<String> asked = java.util.Collections.synchronizedList(new ArrayList<>());
		// a loopback tile server that keeps its connections open, as the app's HTTP client expects
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread serve = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					for (String line; (line = in.readLine()) != null;) {
						asked.add(line.split(" ")[1]);
						while (!in.readLine().isEmpty()) {
						}
						s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + tile.length + "\r\n\r\n").getBytes());
						s.getOutputStream().write(tile);
					}
				} catch (IOException e) {
				}
			}
		});
		serve.start();
		try {
			File dir = tmp.getRoot();
			AtlasMap map = MapTileTest.makeMap(dir, "http://localhost:" + server.getLocalPort() + "/@Z/@X/@Y.jpg");
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(
					ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			Thread.sleep(2100); // the app keeps its online state for two seconds
			// an area inside zoom 3's tile 4,3, zoom 2's tile 2,1 and zoom 1's tile 1,0
			Coordinate[] area = { new Coordinate(30, 10, 0), new Coordinate(29.9, 10.1, 0) };
			new OfflineMapCacher(area, map, true) {
				public void hide() {
				}
			}.doWork();
			assertEquals("[/3/4/3.jpg, /2/2/1.jpg, /1/1/0.jpg]", asked.toString());
			assertArrayEquals(tile, Files.readAllBytes(new File(dir, "2/2/1.npg").toPath()));
			asked.clear();
			new OfflineMapCacher(area, map, false) {
				public void hide() {
				}
			}.doWork();
			assertEquals(0, asked.size());
			assertFalse(new File(dir, "2/2/1.npg").exists());
			assertFalse(new File(dir, "3/4/3.npg").exists());
		} finally {
			server.close();
		}
	}
}
