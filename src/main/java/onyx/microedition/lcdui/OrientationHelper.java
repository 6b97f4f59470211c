package onyx.microedition.lcdui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import javax.microedition.midlet.MIDlet;

/**
 * Pins the activity to portrait or landscape, or lets it follow the device again.
 */
public class OrientationHelper {
	public static final OrientationHelper instance = new OrientationHelper();

	/**
	 * True while no orientation is pinned, so the screen follows the device.
	 */
	public boolean isSensorLocked(Activity activity) {
		int o = activity.getRequestedOrientation();
		// Only these four values follow the device; any pinned value returns false.
		return o == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR
				|| o == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR || o == ActivityInfo.SCREEN_ORIENTATION_USER;
	}

	/**
	 * Mode 0 pins portrait, 1 landscape, 2 releases the pin.
	 */
	public void setOrientationMode(Activity activity, int mode) {
		// Every mode other than 0 and 1 releases the pin, not just 2.
		activity.setRequestedOrientation(mode == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: mode == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public boolean isPortrait() {
		// Anything but landscape, such as undefined or square, counts as portrait.
		return MIDlet.getContext().getResources().getConfiguration().orientation
				!= Configuration.ORIENTATION_LANDSCAPE;
	}
}
