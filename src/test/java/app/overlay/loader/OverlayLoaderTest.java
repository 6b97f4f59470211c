package app.overlay.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.airspace.overlay.Polygon;
import app.airspace.overlay.Waypoint;

public class OverlayLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An INI overlay file loads its numbered symbols by type; colours 1 to 9 name the built-in
	 * styles, sizes carry an offset of 100, and a symbol of unknown type is left out. */
	@Test
	public void iniOverlaySymbolsLoadByType() throws Exception {
		File f = new File(tmp.getRoot(), "marks.ovl");
		// Symbols=3 is the count, but Symbol 2 has type 9, which is unknown, so only two features
		// come out.
		String text = "[Overlay]\nSymbols=3\n"
				+ "[Symbol 1]\nTyp=2\nCol=3\nText=Hut\nSize=150\nXKoord=11.5\nYKoord=47.5\n"
				+ "[Symbol 2]\nTyp=9\n"
				+ "[Symbol 3]\nTyp=4\nid=lake\nCol=2\nArea=2\nSize=105\nPunkte=3\n"
				+ "XKoord0=11.0\nYKoord0=47.0\nXKoord1=11.2\nYKoord1=47.0\nXKoord2=11.1\nYKoord2=47.2\n";
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));

		FeatureSource src = LoaderRegistry.createSource("file://" + f.getAbsolutePath(), null, false);
		Waypoint label = (Waypoint) src.next();
		Polygon lake = (Polygon) src.next();
		assertNull(src.next());

		assertEquals("Hut", label.label);
		// Col=3 names the built-in blue, 0x0000FF.
		assertEquals(0x0000FF, label.index);
		// Size=150 less the offset of 100 gives 50, stored as the label's bearing.
		assertEquals(50, label.bearing, 0);
		assertEquals(47.5, label.points[0].coordinate.getLatitude(), 1e-9);

		// Without a Text, the title is the section name, and id becomes the note.
		assertEquals("Symbol 3", lake.title);
		assertEquals("lake", lake.note);
		assertEquals(47.2, lake.points[2].coordinate.getLatitude(), 1e-9);
		// Size=105 less 100 gives a line width of 5.
		assertEquals(5, lake.geometry.width);
		// Col=2 names the built-in green, 0x00FF00.
		assertEquals(0x00FF00, lake.style.color);
	}
}
