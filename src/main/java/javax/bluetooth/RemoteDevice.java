package javax.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A remote Bluetooth device; equal when the addresses are.
 */
public class RemoteDevice {
    final BluetoothDevice device;

    RemoteDevice(BluetoothDevice device) {
        this.device = device;
    }

    /** The address as 12 hex digits without colons. */
    public String getBluetoothAddress() {
        // "00:11:22:33:44:55" becomes "001122334455".
        return device.getAddress().replace(":", "");
    }

    /** The device's name; the stack caches it, so alwaysAsk changes nothing. */
    public String getFriendlyName(boolean alwaysAsk) {
        return device.getName();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the stripped addresses. hashCode uses the same string, so equal devices hash
        // alike.
        return o instanceof RemoteDevice && ((RemoteDevice) o).getBluetoothAddress().equals(getBluetoothAddress());
    }

    @Override
    public int hashCode() {
        return getBluetoothAddress().hashCode();
    }
}
