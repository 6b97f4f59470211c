/*
 * Singleton that provides the device id bytes to CryptoUtil. getDeviceId returns cachedKey when
 * set; otherwise it takes the id from DeviceInfo, from the stored property, or as a last resort
 * from requireDeviceId. It writes the calculated id back whenever that differs from the stored
 * one. Any failure is rethrown as an Exception carrying the first-start error text.
 */
package fendelor.apps.common;

import app.core.PropertyManager;
import app.crypto.CryptoUtil;
import app.util.TextUtils2;

import device.info.DeviceInfo;

import lombok.SneakyThrows;

import shared.onyx.lang.StringTable;

public class DeviceKeyStore extends CryptoUtil {

	public static byte[] cachedKey;

	private DeviceKeyStore() {

	}

	private static final DeviceKeyStore INSTANCE = new DeviceKeyStore();

	@Override
	@SneakyThrows
	public byte[] getDeviceId() {
		try {
			byte[] key = null;
			if (cachedKey != null) {
				return cachedKey;
			}
			String stored = PropertyManager.getInstance().getValue(
					"PROP0002");
			// The literal text null is treated as no stored value.
			if ("null".equals(stored)) {
				stored = null;
			}

			// A calculated id takes precedence, and the stored id is used only when calculation
			// yields null.
			String calculatedId = DeviceInfo.instance.getDeviceId2(stored);
			if (calculatedId != null) {
				key = TextUtils2.hexToBytes(calculatedId);
			} else if (stored != null) {
				key = TextUtils2.hexToBytes(stored);
			} else {
				String detected = requireDeviceId();
				key = TextUtils2.hexToBytes(detected);
			}

			// A null calculated id is also written back, which replaces a previously stored value.
			if (stored == null || !stored.equals(calculatedId)) {
				PropertyManager.getInstance().putValue(
						"PROP0002", calculatedId);
			}

			return key;
		} catch (Throwable e) {
			throw new Exception(StringTable.errBluetoothFirstStart
					+ "*" + e);
		}
	}

	/**
	 * Ids shorter than two characters count as missing. A found id goes through stringToKeyBytes
	 * and is returned as hex, so getDeviceId can parse it back into bytes.
	 */
	public static String requireDeviceId() throws Exception {
		String deviceId = readDeviceId();
		if (deviceId != null && deviceId.length() < 2) {
			deviceId = null;
		}

		if (deviceId == null) {
			throw new Exception("no device id found!");
		}

		return TextUtils2.toHexString(stringToKeyBytes(deviceId));
	}

	public static DeviceKeyStore getInstance() {
		return INSTANCE;
	}

	private static String readDeviceId() {
		String deviceId = AppContext.getApp().getSetting("DeviceID");
		// DeviceInfo is asked only when the setting is absent and phone-state permission is
		// missing.
		if (!DeviceInfo.instance.hasPhoneStatePermission() && deviceId == null) {
			deviceId = DeviceInfo.instance.getDeviceId2(null);
		}
		return deviceId;
	}

	public static void clearStoredKey() {
		PropertyManager.getInstance().putValue("PROP0002", null);
	}

}
