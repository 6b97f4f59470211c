package map.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * MidletTestRunner runs each test in the app's Android environment.
 */
@RunWith(MidletTestRunner.class)
public class StyleSheetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void namedStylesAreReadFromAStyleFile() throws Exception {
		File file = tmp.newFile("default.style.mf");
		// Lines starting with ';' are comments. Styles pair by index: styleN.name names the style,
		// and styleN.line and styleN.fill hold its settings.
		Files.write(file.toPath(), ("; overlay styles\nstyle0.name=road\nstyle0.line=linewidth=4;color=FF0000\n"
				+ "style1.name=lake\nstyle1.fill=color=#3060A0\nLineWidthMultiplier=1.5\nAlphaLineColor=128\n").getBytes());
		StyleSheet sheet = new StyleSheet(file.getPath(), false);

		LineStyle road = StyleSheet.getLineStyle(sheet, "road");
		assertEquals(4, road.width);
		assertEquals(0xFF0000, road.color);
		assertEquals(0x3060A0, sheet.getStyle("lake").fillStyle().color);
		// The lake has no line style: the default one is used.
		assertEquals(3, StyleSheet.getLineStyle(sheet, "lake").width);

		LineStyle line = new LineStyle();
		line.width = 4;
		line.color = 0xFF0000;
		// The null entry and the empty sheet in the array still let the file's sheet apply its
		// settings.
		new CompositeStyleSheet(new StyleSource[] { null, sheet, new StyleSheet() }).applyLine(line);
		// 4 times the file's LineWidthMultiplier of 1.5 gives 6. AlphaLineColor 128 is 0x80 in the
		// top byte over 0xFF0000.
		assertEquals(6, line.width);
		assertEquals(0x80FF0000, line.color);

		assertFalse(new StyleSheet(file.getPath(), true).applyLine(line));
		assertEquals(6, line.width);
	}
}
