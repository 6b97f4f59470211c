package javax.bluetooth;

/**
 * One service of a remote device, named by its service class UUID.
 */
public class ServiceRecord {
    private final RemoteDevice device;
    private final UUID service;

    ServiceRecord(RemoteDevice device, UUID service) {
        this.device = device;
        this.service = service;
    }

    /**
     * A btspp URL of the service; security 0 asks for neither authentication nor encryption, 1
     * for authentication, 2 for both.
     */
    public String getConnectionURL(int requiredSecurity, boolean mustBeMaster) {
        return "btspp://" + device.getBluetoothAddress() + ":" + service + ";authenticate=" + (requiredSecurity != 0)
                + ";encrypt=" + (requiredSecurity == 2) + ";master=" + mustBeMaster;
    }
}
