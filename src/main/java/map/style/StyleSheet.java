/*
 * Holds named line and fill styles loaded from a property file, plus sheet-wide adjustments that
 * applyLine and applyFill write into given style objects: an alpha override for colors and a
 * line-width multiplier. A locked sheet keeps its styles but never adjusts. getLineStyle falls
 * back to the "default" entry when a name has no line style.
 */
package map.style;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import app.archive.FileOperation;
import app.color.Color;
import app.util.PropertyMap;
import app.util.PropertyMap2;

public class StyleSheet implements StyleSource {
	private Hashtable<String, StyleEntry> styles;
	private double lineWidthMultiplier = 1.0;
	private int alphaLineColor = -1;
	private int alphaFillColor = -1;
	private boolean locked;
	
	private void readStyles(final PropertyMap2 props) throws Exception {
		int i = 0;
		while (true){
			// Reads style0, style1 and so on in order, and stops at the first missing or blank
			// name, so a gap in numbering ends reading. A repeated name, "default" included,
			// replaces the earlier entry.
			final String name = props.getString("style" + i + ".name"); // "style0.name", "style1.name"
			if (name == null || name.trim().length() == 0) break;
			putStyle(name
				, parseLineStyle(props.getString("style" + i + ".line"))
				, parseFillStyle(props.getString("style" + i + ".fill"))
			);
			i++;
		}
		this.lineWidthMultiplier = props.getDouble("LineWidthMultiplier", 1.0);
		this.alphaLineColor = props.getIntOr("AlphaLineColor", -1);
		this.alphaFillColor = props.getIntOr("AlphaFillColor", -1);
	}
	
	private static FillStyle defaultFillStyle(){
		// Returns a new instance on each call, because applyFill and applyLine change style
		// objects in place.
		final FillStyle dummy = new FillStyle();
		dummy.color = 0xAA505080;
		return dummy;
	}
	
	private static LineStyle defaultLineStyle(){
		final LineStyle dummy = new LineStyle();
		dummy.color = 0xDDFF0000;
		dummy.width = 3;
		return dummy;
	}

	private static FillStyle parseFillStyle(final String styleString) throws Exception {
		if (styleString == null) return null;
		// Null or empty text means the style has no fill, so that half of the entry stays null.
		if (styleString.length() == 0) return null;
		final PropertyMap props = new PropertyMap(styleString);
        final FillStyle result = new FillStyle();
        result.color = props.getIntChecked("color");
        return result;
    }
	
	public static LineStyle getLineStyle(final StyleSource styles, final String name){
		try {
			if (styles == null) throw new Exception("getLineStyleThrow: styles==null!");
			LineStyle line = null;
			final StyleEntry style = styles.getStyle(name);
			if (style != null){
				line = style.lineStyle();
			}
			// Falls back to the "default" entry's line when the name is unknown or its entry has
			// no line; if that fails too, an exception is raised.
			if (line == null){
				final StyleEntry style1 = styles.getStyle("default");
				if (style1 == null){
					throw new Exception("#No line style defintion for \"" + name + "\""
							+ " and no \"default\" style definition either."
							+ "");
				}
					
				line = style1.lineStyle();
				if (line == null){
					throw new Exception("#No drawing style defintion for \"" + name + "\""
							+ " and no \"default\" style does not contain a line style either."
							+ "");
				}
			}
			return line;
		} catch (final Throwable ioe){
			// Passes the original throwable on unwrapped, checked ones included.
			throw rethrow(ioe);
		}
	}	
	
	private static LineStyle parseLineStyle(final String styleString) throws Exception {
		if (styleString == null) return null;
		if (styleString.length() == 0) return null;
		final PropertyMap props = new PropertyMap(styleString);
        final LineStyle result = new LineStyle();
        result.width = props.getIntRequired("linewidth");
        result.color = props.getIntChecked("color");
        return result;
    }	

	@Override public boolean applyFill(final FillStyle fill) {
		if (locked) return false;
		boolean changed = false;
		// Runs the color through Color.withAlpha with the configured alpha; a true result makes a
		// CompositeStyleSheet stop at this sheet.
		if (alphaFillColor != -1){
			fill.color = Color.withAlpha(fill.color, 24, alphaFillColor);
			changed = true;
		}
		return changed;
	}

	@Override public boolean applyLine(final LineStyle line) {
		if (locked) return false;
		boolean changed = false;
		if (alphaLineColor != -1){
			line.color = Color.withAlpha(line.color, 24, alphaLineColor);
			changed = true;
		}
		if (lineWidthMultiplier != 1.0){
			// Rounds half up: width 3 with multiplier 1.5 gives 4.5 + 0.5 = 5, and with 1.2 gives
			// 3.6 + 0.5 = 4.1, truncated to 4.
			line.width = (int)(((double)line.width) * lineWidthMultiplier + 0.5); changed = true;
		}
		return changed;
	}

	@Override public StyleEntry getStyle(final String name) {
		return styles.get(name);
	}

	public void putStyle(final String name, final LineStyle line, final FillStyle fill) {
		styles.put(name, new StyleEntry(){
			@Override public FillStyle fillStyle(){ return fill;}
			@Override public LineStyle lineStyle(){ return line;}
		});
	}

	public StyleSheet() {
		styles = new Hashtable<String, StyleEntry>();
		putStyle("default", defaultLineStyle(), defaultFillStyle());
	}

	public StyleSheet(final String fileSource, final boolean lockStyleSettings) throws Exception {
        this (fileSource, lockStyleSettings, defaultLineStyle(), defaultFillStyle());
	}
	
	public StyleSheet(final String fileSource, final boolean lockStyleSettings, final LineStyle defLines, final FillStyle defFill) throws Exception {
		this.locked = lockStyleSettings;

		final PropertyMap2 props = new PropertyMap2();
		// The anonymous FileOperation loads the properties from the stream it is given; readStyles
		// runs only after execute returns.
		new FileOperation(fileSource) {
			@Override protected void process(final InputStream is, final OutputStream os, final Object arg){
				props.load(is);
			}
		}.execute();

		styles = new Hashtable<String, StyleEntry>();
		// With both defaults null, no "default" entry exists unless the file defines one, and
		// getLineStyle then throws for unknown names.
		if (defLines != null || defFill != null){
			putStyle("default", defLines, defFill);
		}
		readStyles(props);
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The unchecked cast is erased, so no ClassCastException occurs; the RuntimeException
		// return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}

}
