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

public class ArincLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** One fixed-column ARINC record: kind at 30, latitude at 32, longitude at 41, limits at 81
	 * and 87, name at 93. */
	private static String record(String kind, String lat, String lon) {
		// 130 spaces, which the fields below then overwrite at fixed columns.
		StringBuilder b = new StringBuilder(String.format("%-130s", ""));
		// The C at column 16 is the class that describe() shows first.
		b.replace(0, 5, "SEURU").replace(16, 17, "C").replace(30, 32, kind);
		b.replace(32, 32 + lat.length(), lat).replace(41, 41 + lon.length(), lon);
		// Lower limit 05000M and upper limit FL125M, then the name.
		b.replace(81, 93, "05000MFL125M").replace(93, 101, "TMA TEST");
		return b.toString();
	}

	/** An ARINC file's vertex records up to the closing one make one airspace with class, name,
	 * outline and limits in metres (5000 ft MSL to flight level 125). */
	@Test
	public void arincRecordsLoadIntoAnAirspace() throws Exception {
		File f = new File(tmp.getRoot(), "tma.arinc");
		// The header lines and the unrelated line are skipped. The GE record closes the outline.
		String text = "HDR1\nHDR2\n"
				+ record("G ", "N470000", "E0110000") + "\n" + record("G ", "N473000", "E0110000") + "\n"
				+ "UNRELATED LINE\n"
				+ record("G ", "N473000", "E0113000") + "\n" + record("GE", "N470000", "E0113000") + "\n";
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));

		FeatureSource src = LoaderRegistry.createSource("file://" + f.getAbsolutePath(), null, false);
		AirspaceItem tma = (AirspaceItem) src.next();
		assertNull(src.next());
		assertEquals("C TMA TEST 5000msl/FL125", tma.describe());
		// 5000 ft is 1524 m, and the lower limit reads 1500.
		assertEquals(1500, tma.getLowerMeters());
		assertTrue(tma.coversAltitude(3750));
		// The upper limit holds at 3750 m but not at 3751 m.
		assertFalse(tma.coversAltitude(3751));
		// Four vertex records give four points, with no repeated first point.
		assertEquals(4, tma.getPoints().length);
		// Point2d takes longitude, then latitude. (11.25, 47.25) is the middle of the 47–47.5,
		// 11–11.5 square.
		assertTrue(tma.containsPoint(new Point2d(11.25, 47.25)));
	}
}
