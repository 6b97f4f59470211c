/*
 * Word-wraps text into lines on each setText, measuring with the font against a fixed line width,
 * and draws the lines one below another.
 */
package app.ui2;

import app.ui.CanvasGraphics;
import app.ui.TextPaint;
import java.util.StringTokenizer;
import app.util.ObjectList;

public class TextBlock {

	private String text;
	private String[] lines;
	private int lineWidth;
	private TextPaint font;

	public TextBlock(TextPaint font, String text, int lineWidth) {
		super();
		this.lineWidth = lineWidth;
		this.font = font;
		setText(text);
	}

	private static void drawLines(CanvasGraphics g, TextPaint font, String[] lines, int x, int y, int alignment) {
		// Lines are spaced 3 pixels more than the font's line height.
		int deltaY = font.getLineHeight() + 3;
		int posY = y;
		g.setFont(font);
		for (int loop = 0; loop < lines.length; loop++) {
			g.drawTextAligned(lines[loop], x, posY, alignment);
			posY += deltaY;
		}
	}

	/**
	 * Delimiters come back as tokens and stay in the lines, except a newline, which forces a break
	 * and is dropped. A token that would overflow starts a new line unless the current line is
	 * empty, so an over-long word still gets a line of its own. With width 50 and tokens ab(20),
	 * space(5), cd(20), space(5) and ef(20), the first line reaches 50 as "ab cd " and "ef" starts
	 * the second line. text must be non-null because it is trimmed.
	 */
	private static String[] splitLines(TextPaint font, int width, String text) {

		ObjectList lines = new ObjectList();
		StringTokenizer space = new StringTokenizer(text.trim(), " -,\n", true);
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;

		while ( space.hasMoreTokens() ) {
			String token = space.nextToken();
			int tokenWidth = font.stringWidth(token);
			if (token.equals("\n") || lineWidth + tokenWidth > width && lineWidth > 0) {
				lines.append(line.toString());
				line = new StringBuffer();
				lineWidth = 0;
				if (token.equals("\n")) continue;
			}

			lineWidth += tokenWidth;
			line.append(token);
		}

		if (line.length() > 0) lines.append(line.toString());

		String[] array;

		array = new String[lines.size()];
		for (int index = 0, size = array.length; index < size; index++) {
			array[index] = (String) lines.elementAt(index);
		}

		return array;
	}

	public void draw(CanvasGraphics g, int x, int y, int alignment) {
		drawLines(g, font, lines, x, y, alignment);
	}

	public void setText(String text) {
		this.text = text;
		lines = splitLines(font, lineWidth, text);
	}

}
