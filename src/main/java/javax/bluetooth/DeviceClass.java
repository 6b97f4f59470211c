package javax.bluetooth;

/**
 * The class of a discovered device, as handed to DiscoveryListener.deviceDiscovered.
 */
public class DeviceClass {
}
