/*
 * Mutable fill color that style sources may adjust in place.
 */
package map.style;

import app.color.Color;

public class FillStyle {
    public int color;

	@Override public String toString(){
		return "#FillStyle(" + Color.formatColor(color)
				+ ")";
	}

}
