package app.overlay.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.airspace.overlay.LineOverlay;
import app.airspace.overlay.Overlay;

public class XmlLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String object(int id, double lat, double lon, int msl) {
		return "<UserObject ID=\"" + id + "\"><Name>Path " + id + "</Name><Type>trail</Type><Point lat=\"" + lat
				+ "\" lon=\"" + lon + "\"/><Elevation MSL=\"" + msl + "\"/></UserObject>";
	}

	/** The user objects of an XML overlay file become one line per ID, its vertices in file
	 * order with their elevation. */
	@Test
	public void userObjectsSharingAnIdLoadAsOneLine() throws Exception {
		File f = new File(tmp.getRoot(), "paths.oeamtc.xml");
		String text = "<?xml version=\"1.0\"?><UserObjects>" + object(7, 47.1, 11.1, 800) + object(9, 48.0, 12.0, 300)
				+ object(7, 47.2, 11.3, 950) + "</UserObjects>";
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));

		FeatureSource src = LoaderRegistry.createSource("file://" + f.getAbsolutePath(), null, false);
		Overlay a = src.next();
		Overlay b = src.next();
		assertNull(src.next());
		Overlay seven = a.points.length == 2 ? a : b;
		Overlay nine = seven == a ? b : a;
		assertTrue(seven instanceof LineOverlay);
		assertEquals(2, seven.points.length);
		assertEquals(47.1, seven.points[0].coordinate.getLatitude(), 1e-9);
		assertEquals(11.3, seven.points[1].coordinate.getLongitude(), 1e-9);
		assertEquals(950, seven.points[1].coordinate.getAltitude(), 1e-3);
		assertEquals(1, nine.points.length);
		assertEquals(48.0, nine.points[0].coordinate.getLatitude(), 1e-9);
	}
}
