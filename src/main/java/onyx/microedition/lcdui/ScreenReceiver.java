package onyx.microedition.lcdui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen on/off receiver: when the screen comes back on while the window is set to show over the
 * lock screen (PlatformHost.setKeepScreenOn), the keyguard is dismissed again.
 */
public class ScreenReceiver extends BroadcastReceiver {
	private final Window window;

	public ScreenReceiver(Window window) {
		this.window = window;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only screen-on matters, and only while the window shows over the lock screen.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
				&& (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0) {
			// Set again on every screen-on so the keyguard is dismissed each time.
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}
}
