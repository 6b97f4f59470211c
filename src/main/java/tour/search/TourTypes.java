package tour.search;

import app.core.IconLoader;
import app.ui.BitmapImage;
import app.tour.level.Activity2;
import app.util.BackgroundStyle;
import app.util.BoxSpec;

/**
 * Maps an activity code to a display icon and name; unknown codes give null for both.
 */
public class TourTypes {
	public static BitmapImage makeTypeItem(int code, boolean selected) {
		Activity2 activity = Activity2.fromCode(code);
		if (activity != null) {
			// The icon uses the default tile scaled by BoxSpec.ScaleSpec(true, true, 15), on a
			// grey background when selected and white otherwise.
			return IconLoader.loadIconFor(IconLoader.defaults.tile.withScale(new BoxSpec.ScaleSpec(true, true, 15)), selected ? BackgroundStyle.GREY : BackgroundStyle.WHITE, activity.getIcon());
		}
		return null;
	}

	public static String typeName(int i) {
		Activity2 done = Activity2.fromCode(i);
		if (done != null) {
			// The name is the activity's toString.
			return done.toString();
		}
		return null;
	}
}
