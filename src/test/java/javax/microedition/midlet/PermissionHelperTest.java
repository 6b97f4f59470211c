package javax.microedition.midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import fendelor.apps.navBrowser.NavBrowser;

@RunWith(MidletTestRunner.class)
public class PermissionHelperTest {

	private static NavBrowser startWithoutPermissions() {
		// A fresh process: no earlier app instance is running.
		MIDlet.currentContext = null;
		return Robolectric.buildActivity(NavBrowser.class).setup().get();
	}

	/** The system's answer to the last request, delivered as the framework delivers it. */
	private static PermissionsRequest answer(NavBrowser app, int result) {
		PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, result);
		// Robolectric records the permission request as an activity started for result; the reply
		// carries the names and results in the extras the framework uses.
		Intent asked = shadowOf(app).getNextStartedActivityForResult().intent;
		shadowOf(app).receiveResult(asked, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
		return request;
	}

	@Test
	public void aStartWithoutPermissionsAsksForThemAndADenialClosesTheApp() {
		NavBrowser app = startWithoutPermissions();
		// The app first shows its own dialog; confirming it and idling the main looper sends the
		// system request, and the app is still running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isFinishing());

		PermissionsRequest request = answer(app, PackageManager.PERMISSION_DENIED);
		assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
		// Denying the location permission closes the app.
		assertTrue(app.isFinishing());
	}

	@Test
	public void eachResultRunsOnlyItsOwnActionOnceAndOnlyWhenGranted() {
		NavBrowser app = startWithoutPermissions();
		PermissionHelper helper = app.getPermissionHandler();
		final int[] runs = new int[2];
		// Each request gets its own action, run only on the answer to that request.
		helper.requestPermission(() -> runs[0]++, Manifest.permission.CAMERA);
		PermissionsRequest first = answer(app, PackageManager.PERMISSION_GRANTED);
		helper.requestPermission(() -> runs[1]++, Manifest.permission.RECORD_AUDIO);
		answer(app, PackageManager.PERMISSION_DENIED);
		// A second answer to a request already answered runs nothing.
		app.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The camera action ran once; the denied audio action never ran.
		assertArrayEquals(new int[] { 1, 0 }, runs);

		// A granted reply does not change hasPermission, which follows the application's
		// permission state, changed here only by grantPermissions.
		assertFalse(helper.hasPermission(Manifest.permission.CAMERA));
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(helper.hasPermission(Manifest.permission.CAMERA));
		app.finish();
	}
}
