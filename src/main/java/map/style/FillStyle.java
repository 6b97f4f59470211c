package map.style;

import app.util.TextUtils2;

/**
 * Fill colour as a packed int.
 */
public class FillStyle {
    public int color;

	@Override public String toString(){
		return "#FillStyle(" + TextUtils2.toHexColor(color)
				+ ")";
	}

}
