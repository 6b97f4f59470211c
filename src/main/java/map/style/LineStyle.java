/*
 * Mutable line color and width that style sources may adjust in place.
 */
package map.style;

import app.color.Color;

public class LineStyle {
    public int width;
    public int color;

	@Override public String toString(){
		return "#LineStyle(" + Color.formatColor(color)
				+ ", " + width
				+ ")";
	}

}
