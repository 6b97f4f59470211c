/*
 * Matches permission results from an activity to boolean callbacks kept by request code.
 * onRequestPermissionsResult looks up the callback for the code, removes it, and reports true only
 * when every result is granted.
 */
package javax.microedition.midlet.i;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.callback.ResultCallback;

public class ActivityPermissionHandler extends ActivityHolder {

	private HashMap<Integer, ResultCallback<Boolean>> pendingRequests;

	public ActivityPermissionHandler(Activity activity) {
		super(activity);
		this.pendingRequests = new HashMap();
		new AtomicInteger();
	}
	
	/**
	 * A null array counts as not granted, while an empty one counts as granted.
	 */
	private boolean allGranted(int[] grantResults) {
		if(grantResults == null)
			return false;
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ResultCallback<Boolean> req = pendingRequests.get(requestCode);
		if (req != null) {
			pendingRequests.remove(requestCode);
			req.onResult(allGranted(grantResults));
		}
	}
}
