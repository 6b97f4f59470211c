package javax.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * The device's own Bluetooth adapter.
 */
public class LocalDevice {
    private static LocalDevice instance;
    private final DiscoveryAgent agent;

    private LocalDevice(BluetoothAdapter adapter) {
        agent = new DiscoveryAgent(adapter);
    }

    /** Throws BluetoothStateException when the device has no Bluetooth. */
    public static synchronized LocalDevice getLocalDevice() {
        // Created once under the class lock. When there is no adapter, instance stays null, so a
        // later call looks again.
        if (instance == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null)
                throw new BluetoothStateException("No Bluetooth adapter");
            instance = new LocalDevice(adapter);
        }
        return instance;
    }

    /**
     * Android lets only the user make the device discoverable, so the mode is never changed.
     * @return false
     */
    public boolean setDiscoverable(int mode) {
        return false;
    }

    public DiscoveryAgent getDiscoveryAgent() {
        return agent;
    }
}
