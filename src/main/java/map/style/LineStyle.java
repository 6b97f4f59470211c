package map.style;

import app.util.TextUtils2;

/**
 * Line width and packed colour.
 */
public class LineStyle {
    public int width;
    public int color;

	@Override public String toString(){
		return "#LineStyle(" + TextUtils2.toHexColor(color)
				+ ", " + width
				+ ")";
	}

}
