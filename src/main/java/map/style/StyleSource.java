/*
 * Looks up styles by name and adjusts fill and line styles in place, reporting whether anything
 * changed.
 */
package map.style;

public interface StyleSource {
	boolean applyFill(final FillStyle fill);
	boolean applyLine(final LineStyle line);
	StyleEntry getStyle(final String name);
}
