package platform.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * The app's hold on the device's Bluetooth adapter; made when the Bluetooth property is first
 * asked for, stopped when the activity is destroyed.
 */
public class BluetoothProbe {
	public static BluetoothProbe instance;
	private BluetoothAdapter adapter;

	public BluetoothProbe() {
		// Null on a device without Bluetooth, which stop allows for.
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Holds the newest probe; stop leaves this reference in place.
		instance = this;
	}

	/**
	 * Cancels a device search still running and lets go of the adapter.
	 */
	public void stop() {
		try {
			if (adapter != null && adapter.isDiscovering())
				adapter.cancelDiscovery();
		} catch (SecurityException e) {
			// without the scan permission no search can have been started
		}
		// A later stop call finds no adapter and does nothing.
		adapter = null;
	}
}
