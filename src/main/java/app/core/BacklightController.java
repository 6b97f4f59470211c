/*
 * Keeps the screen lit through PlatformHost.setWakeLockMode. The static create method picks a
 * platform subclass by class name once, caches that choice in backendType, and otherwise returns
 * this base class. The base class's enableBacklight resends the level on two timers until
 * disableBacklight cancels them and sends 0.
 */
package app.core;

import java.util.Timer;
import java.util.TimerTask;

import app.ui.PlatformHost;
import app.util.Logger2;
import device.info.DeviceInfo;

public class BacklightController {

	/**
	 * Shared by all instances: 0 means no backend was found, and 1 to 4 select the class loaded in
	 * create. A nonzero value skips probing on later calls.
	 */
	public static int backendType;
	
	Timer dimTimer = null;
	Timer brightTimer = null;
	int targetLevel = 0;

	protected PlatformHost target;

	/**
	 * Probes run in order and only while backendType is still 0, so the first class found wins;
	 * the third and fourth probes also need the matching DeviceInfo flag. A missing class only
	 * raises a Throwable, which is caught.
	 */
	public static BacklightController create(PlatformHost target) {
		// Try to configure a BacklightController
		if (backendType == 0) {
			try {
				// Check for a Blackberry
				Class.forName("net.rim.device.api.system.Backlight");
				backendType = 2;
			} catch (Throwable e1) {
				backendType = 0;
			}
		}
		if (backendType == 0) {
			try {
				// Check for a Nokia s40
				Class.forName("com.nokia.mid.ui.DirectUtils");
				backendType = 1;
			} catch (Throwable e1) {
				backendType = 0;
			}
		}
		if (DeviceInfo.instance.isAndroid() && backendType == 0) {
			try {
				// Check for an Android
				Class.forName("android.app.Activity");
				backendType = 3;
			} catch (Throwable e1) {
				backendType = 0;
			}
		}
		if (DeviceInfo.instance.isIPhone() && backendType == 0) {
			try {
				// Check for an iPhone
				Class.forName("fendelor.util.IPhoneBackLight");
				backendType = 4;
			} catch (Throwable e1) {
				backendType = 0;
			}
		}
		// Each subclass needs a no-argument constructor and gets target afterwards. On any failure
		// backendType resets to 0, so the base controller is returned and the next call probes
		// again.
		switch (backendType) {
		case 1:
			try {
				BacklightController result = (BacklightController) Class.forName("fendelor.util.NokiaBackLight").newInstance();
				result.setTarget(target);
				return result;
			} catch (Throwable e) {
				backendType = 0;
			}
			break;
		case 2:
			try {
				BacklightController result = (BacklightController) Class.forName("fendelor.util.RimBackLight").newInstance();
				result.setTarget(target);
				return result;
			} catch (Throwable e) {
				backendType = 0;
			}
			break;
		case 3:
			try {
				BacklightController result = (BacklightController) Class.forName("app.core.b").newInstance();
				result.setTarget(target);
				return result;
			} catch (Throwable e) {
				backendType = 0;
			}
			break;
		case 4:
			try {
				BacklightController result = (BacklightController) Class.forName("fendelor.util.IPhoneBackLight").newInstance();
				result.setTarget(target);
				return result;
			} catch (Throwable e) {
				backendType = 0;
			}
			break;
		}
		return new BacklightController(target);
	}

	/**
	 * Each timer fires every 500 ms, one starting at 250 ms and the other at 750 ms, so together
	 * they resend targetLevel about every 250 ms. The null checks keep repeated calls from adding
	 * timers.
	 */
	public void enableBacklight() {
		targetLevel = 1000;
		if (target != null) {
			if (dimTimer == null) {
				dimTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						try {
							synchronized (target) {
								target.setWakeLockMode(targetLevel);
							}
						} catch (Throwable e) {
							Logger2.errorLine("Backlight1 " + e.toString());
						}
					}
				};
				dimTimer.schedule(task, 250, 500);
			}
			if (brightTimer == null) {
				brightTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						try {
							synchronized (target) {
								target.setWakeLockMode(targetLevel);
							}
						} catch (Throwable e) {
							Logger2.errorLine("Backlight2 " + e.toString());
						}
					}
				};
				brightTimer.schedule(task, 750, 500);
			}
			synchronized (target) {
				target.setWakeLockMode(targetLevel);
			}
		}
	}

	protected void setTarget(PlatformHost target) {
		this.target = target;
	}

	/**
	 * Sends 0 only if a timer was running, so a second call, or a call before enableBacklight,
	 * leaves the host untouched.
	 */
	public void disableBacklight() {
		boolean disabled = false;
		if (dimTimer != null) {
			dimTimer.cancel();
			dimTimer = null;
			disabled = true;
		}
		if (brightTimer != null) {
			brightTimer.cancel();
			brightTimer = null;
			disabled = true;
		}

		if (disabled) {
			if (target != null) {
				targetLevel = 0;
				synchronized (target) {
					target.setWakeLockMode(targetLevel);
				}
			}
		}
	}

	public void applyLevel(int level) {
	}

	public int getLevel() {
		return -1;
	}

	public void setLevel(int value) {}

	protected BacklightController(PlatformHost host) {
		target = host;
	}

	protected BacklightController() {
	}
}
