package app.overlay.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.airspace.overlay.AirspaceItem;
import geom.Point2d;

public class OpenAirLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An OpenAir file of two airspaces loads, through the registry, into two items with their
	 * class, name, level range and outline; one-digit degrees and S/W hemispheres are read. */
	@Test
	public void openAirFileLoadsIntoAirspaces() throws Exception {
		File f = new File(tmp.getRoot(), "alps.openair");
		// Each AC line opens an airspace. DP lines give degrees:minutes:seconds with hemisphere
		// letters, and degrees may have one digit.
		String text = "* test airspaces\n"
				+ "AC D\nAN CTR ONE\nAL 1000 msl\nAH FL 100\n"
				+ "DP 47:00:00 N 11:00:00 E\nDP 47:30:00 N 11:00:00 E\nDP 47:30:00 N 11:30:00 E\nDP 47:00:00 N 11:30:00 E\n"
				+ "\n"
				+ "AC R\nAN ZONE TWO\nAL MSL\nAH UNLTD\n"
				+ "DP 7:30:00 S 9:15:36 W\nDP 8:00:00 S 9:15:36 W\nDP 8:00:00 S 9:45:00 W\n";
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));

		FeatureSource src = LoaderRegistry.createSource("file://" + f.getAbsolutePath(), null, false);
		AirspaceItem ctr = (AirspaceItem) src.next();
		AirspaceItem zone = (AirspaceItem) src.next();
		assertNull(src.next());

		assertEquals("D CTR ONE 1000 msl/FL 100", ctr.describe());
		// The top of the level range lands exactly at 3000 here, so 3001 already lies above it.
		assertTrue(ctr.coversAltitude(3000));
		assertFalse(ctr.coversAltitude(3001));
		assertEquals(4, ctr.getPoints().length);
		// Point2d takes x = longitude and y = latitude. 11.6 lies east of the 11.5 edge.
		assertTrue(ctr.containsPoint(new Point2d(11.2, 47.2)));
		assertFalse(ctr.containsPoint(new Point2d(11.6, 47.2)));

		assertEquals("R ZONE TWO MSL/UNLTD", zone.describe());
		assertTrue(zone.coversAltitude(0) && zone.coversAltitude(20000));
		// 7:30:00 S gives -(7 + 30/60) = -7.5.
		assertEquals(-7.5, zone.getPoints()[0].coordinate.getLatitude(), 1e-9);
		// 9:15:36 W gives -(9 + 0.25 + 0.01) = -9.26.
		assertEquals(-(9 + 15 / 60.0 + 36 / 3600.0), zone.getPoints()[0].coordinate.getLongitude(), 1e-9);
	}
}
