/*
 * Base class that keeps the Activity passed to its constructor.
 */
package javax.microedition.midlet.i;

import android.app.Activity;

public class ActivityHolder {
	private Activity activity;

	protected ActivityHolder(Activity activity) {
		this.activity = activity;
	}

}
