/*
 * Tracks Android runtime permission checks and requests for the MIDlet activity. hasPermission
 * goes through a PermissionCheck cached per permission in permissionChecks, which asks the system
 * again only until a grant is seen. Each request takes a cycling request code, stores its
 * ConfirmCallback in pendingCallbacks under that code, and then asks the activity. The activity
 * must forward results to onRequestPermissionsResult, which looks the callback up by code and
 * confirms it with whether every permission was granted.
 */
package javax.microedition.midlet;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.log2.Log2;

public class PermissionHelper {

	/**
	 * Caches one permission's state. Once a grant has been seen, isGranted keeps returning it; a
	 * denied state is checked with the system again on each call.
	 */
	class PermissionCheck {
		private boolean granted;
		private String permission;

		public PermissionCheck(String permission, boolean granted) {
			this.permission = permission;
			this.granted = granted;
		}

		public boolean isGranted() {
			if (granted == false)
				this.granted = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			return this.granted;
		}
	}

	private final Object lock = new Object();
	private int requestCode = 1000;
	final Map<Integer, ConfirmCallback> pendingCallbacks = new ConcurrentHashMap<Integer, ConfirmCallback>();
	final Map<String, PermissionCheck> permissionChecks = new ConcurrentHashMap<String, PermissionCheck>();

	/**
	 * An empty result array counts as all granted, because the loop never runs.
	 */
	private boolean allGranted(int[] grantResults) {
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/**
	 * Worked example: with the field at 1005 the difference is 5, so the field resets and 1000 is
	 * returned, leaving 1001 for the next call.
	 */
	private int nextRequestCode() {
		synchronized (lock) {
			// request codes cycle through 1000..1004
			if (requestCode - 1000 >= 5)
				requestCode = 1000;
			return requestCode++;
		}
	}

	private PermissionCheck getPermissionCheck(String permission) {
		PermissionCheck permissionCheck = permissionChecks.get(permission);
		if(permissionCheck == null) {
			permissionCheck = new PermissionCheck(permission, false);
			permissionChecks.put(permission, permissionCheck);
		}
		return permissionCheck;
	}

	/**
	 * Adapts a Runnable so that it runs only when the confirmation result is true; a denial does
	 * nothing.
	 */
	private ConfirmCallback toCallback(final Runnable runnable) {
		return new ConfirmCallback() {
			public void onConfirm(ConfirmResult result) {
				if (result.getValue()) {
					runnable.run();
				}
			};
		};
	}

	protected int checkSelfPermission(String permission) {
		return ContextCompat.checkSelfPermission(MIDlet.getContext(), permission);
	}

	public boolean hasPermission(String permission) {
		try {
			PermissionCheck permissionCheck = getPermissionCheck(permission);
			return permissionCheck.isGranted();
		} catch (Exception e) {
			Log2.printError("check permission failed! " + permission, e);
			return true;
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes with no pending callback are ignored. The callback is removed before it is called,
		// so it fires only once.
		ConfirmCallback confirmCallback = pendingCallbacks.get(requestCode);
		if (confirmCallback != null) {
			pendingCallbacks.remove(requestCode);
			confirmCallback.onConfirm(new ConfirmResult(allGranted(grantResults)));
		}
	}

	public void requestPermission(Runnable action, String permission) {
		ConfirmCallback confirmCallback = toCallback(action);
		requestPermission(confirmCallback, permission);
	}

	public void requestPermission(ConfirmCallback confirmCallback, String permission) {
		requestPermissions(confirmCallback, new String[] { permission });
	}

	protected void requestPermissionsFromActivity(String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions((MIDlet) MIDlet.getContext(), permissions, requestCode);
	}

	public void requestPermissions(ConfirmCallback confirmCallback, String[] permissions) {
		int requestCode = nextRequestCode();
		// The callback is stored before the activity is asked, so a result that arrives at once
		// still finds it.
		pendingCallbacks.put(requestCode, confirmCallback);
		requestPermissionsFromActivity(permissions, requestCode);
	}
}
