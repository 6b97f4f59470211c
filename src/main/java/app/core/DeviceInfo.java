/*
 * Lazily creates one shared DeviceInfo and fills deviceId and model from the host app's settings
 * when an app is present. reset drops the instance, so the next getInstance builds a new one and
 * reads the settings again.
 */
package app.core;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class DeviceInfo {

	private static DeviceInfo instance;

	public static void reset() {
		instance = null;
	}

	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
			AppHost app = AppContext.getApp();
			if (app != null) {
				instance.deviceId = app.getSetting("DeviceID");
				instance.model = app.getSetting("Model");
			}
		}
		return instance;
	}

    public String deviceId;

    public int flags;

	public int index;

    public String model;

	public int offset;

    public int orientation;

    public int screenWidth;

    public int screenHeight;

    public int colorDepth;

    public int memoryMb;
    public int count;

}
