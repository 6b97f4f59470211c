package app.parse;

import android.graphics.Canvas;
import android.graphics.RectF;
import app.core.color.ColorMapper;
import app.ui.BitmapImage;
import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders an SVG icon into a bitmap of the box size.
 */
public class SvgParser {
	/** Default: fitted, top left; Center: fitted, centred; ScaleFill: stretched over the area. */
	public enum Mode { Default, Center, ScaleFill }

	/**
	 * \b makes a colour with more than six hex digits fail to match, so such colours are left as
	 * they are.
	 */
	private static final Pattern HEX_COLOR = Pattern.compile("#([0-9a-fA-F]{6})\\b");

	public static ImageHolder parse(InputStream in, int width, int height, int scaledWidth, String fileName) {
		return parseScaled(in, width, height, null, Mode.Default, scaledWidth, fileName);
	}

	/**
	 * The drawing takes the whole box, or scaledWidth pixels wide (height in proportion) when
	 * scaledWidth is above 0. fill, if given, recolours each "#rrggbb" colour of the file.
	 */
	public static ImageHolder parseScaled(InputStream in, int width, int height, ColorMapper fill, Mode mode, int scaledWidth,
			String fileName) {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Reads to the end of the stream; the stream is not closed here.
			for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
			String text = buf.toString("UTF-8");
			if (fill != null) {
				Matcher m = HEX_COLOR.matcher(text);
				StringBuffer sb = new StringBuffer();
				while (m.find()) {
					// Alpha is forced opaque before mapping, and the mapped alpha is dropped when
					// the colour is written back.
					int c = fill.map(0xff000000 | Integer.parseInt(m.group(1), 16));
					// Six lowercase digits: 0xff00ff00 becomes "#00ff00".
					m.appendReplacement(sb, String.format("#%06x", c & 0xffffff));
				}
				text = m.appendTail(sb).toString();
			}
			SVG svg = SVG.getFromString(text);
			// A file with a size but no viewBox gets one from that size, so the 100% below scales
			// the drawing instead of cropping it.
			if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0) {
				svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
			}
			// the drawing fills the area given below, whatever size the file states
			svg.setDocumentWidth("100%");
			svg.setDocumentHeight("100%");
			svg.setDocumentPreserveAspectRatio(mode == Mode.ScaleFill ? PreserveAspectRatio.STRETCH
					: mode == Mode.Center ? PreserveAspectRatio.LETTERBOX : PreserveAspectRatio.START);
			float w = scaledWidth > 0 ? scaledWidth : width;
			// Keeps the box's aspect: a 48x32 box with scaledWidth 24 gives 16; width must then be
			// above 0.
			float h = scaledWidth > 0 ? (float) height * scaledWidth / width : height;
			// Only Center offsets the drawing; a scaledWidth larger than width gives a negative x.
			float x = mode == Mode.Center ? (width - w) / 2 : 0;
			float y = mode == Mode.Center ? (height - h) / 2 : 0;
			// The bitmap is always the full box size, whatever size the drawing takes.
			BitmapImage image = BitmapImage.create(width, height, true);
			svg.renderToCanvas(new Canvas(image.mBitmap), new RectF(x, y, x + w, y + h));
			return new ImageHolder(image, new ImageHolder.Bounds(x, y, x + w, y + h));
		} catch (Exception e) {
			// Any failure, a bad file included, is rethrown unchecked with the file name.
			throw new RuntimeException("SVG " + fileName + ": " + e, e);
		}
	}
}
