/*
 * Chains several StyleSource objects in array order. The first sheet that reports a change to a
 * fill or line, or that knows a style name, decides the result, and later sheets are not
 * consulted. Null entries are skipped, and a null array behaves like an empty one.
 */
package map.style;

public class CompositeStyleSheet implements StyleSource {
	private StyleSource[] sheets;

	public CompositeStyleSheet(final StyleSource[] sheets) {
		this.sheets = sheets;
	}

	@Override public boolean applyFill(final FillStyle fill) {
		if (sheets == null) return false;
		for (int i = 0; i < sheets.length; i++){
			if (sheets[i] == null) continue;
			if (sheets[i].applyFill(fill)) return true;
		}
		return false;
	}

	@Override public boolean applyLine(final LineStyle line) {
		if (sheets == null) return false;
		for (int i = 0; i < sheets.length; i++){
			if (sheets[i] == null) continue;
			if (sheets[i].applyLine(line)) return true;
		}
		return false;
	}

	@Override public StyleEntry getStyle(final String name) {
		if (sheets == null) return null;
		for (int i = 0; i < sheets.length; i++){
			if (sheets[i] == null) continue;
			final StyleEntry e = sheets[i].getStyle(name);
			if (e != null) return e;
		}
		return null;
	}

}
