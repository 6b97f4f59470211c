/*
 * AppCompat activity that forwards each permission request result, after the framework's own
 * handling, to an ActivityPermissionHandler bound to this activity, so requests made through that
 * handler get their answers.
 */
package javax.microedition.midlet;

import androidx.appcompat.app.AppCompatActivity;

import javax.microedition.midlet.i.ActivityPermissionHandler;

public class ConvenientActivity extends AppCompatActivity {

	private ActivityPermissionHandler permissionHelper = new ActivityPermissionHandler(this);

	@Override
	public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
		super.onRequestPermissionsResult(code, permissions, results);
		permissionHelper.onRequestPermissionsResult(code, permissions, results);
	}

}
