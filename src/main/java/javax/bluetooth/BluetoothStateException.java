package javax.bluetooth;

/**
 * The Bluetooth stack cannot do what was asked (for example there is no adapter). Unchecked here,
 * as callers reach the stack without declaring it.
 */
public class BluetoothStateException extends RuntimeException {
    public BluetoothStateException(String message) {
        super(message);
    }
}
