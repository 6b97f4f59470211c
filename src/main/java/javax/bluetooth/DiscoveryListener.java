package javax.bluetooth;

/**
 * Told about devices found by an inquiry and services found by a service search.
 */
public interface DiscoveryListener {
    int INQUIRY_COMPLETED = 0;
    int SERVICE_SEARCH_COMPLETED = 1;
    /**
     * The codes DiscoveryAgent passes: 0 after an inquiry, 1 or 4 after a service search.
     */
    int SERVICE_SEARCH_NO_RECORDS = 4;

    void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod);

    void inquiryCompleted(int discType);

    void servicesDiscovered(int transID, ServiceRecord[] servRecord);

    void serviceSearchCompleted(int transID, int respCode);
}
