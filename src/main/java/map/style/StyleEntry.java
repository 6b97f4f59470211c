/*
 * Line and fill style stored under one style name; StyleSheet may leave either of them null.
 */
package map.style;

public interface StyleEntry {
	LineStyle lineStyle();
	FillStyle fillStyle();
}
