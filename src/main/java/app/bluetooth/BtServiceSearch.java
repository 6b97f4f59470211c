/*
 * Runs a JSR-82 service search on one remote device and blocks the constructing thread until the
 * discovery agent reports completion or the timeout ends. The object is both the DiscoveryListener
 * and the Vector that receives the discovered ServiceRecords, so the caller reads the results from
 * the instance once the constructor returns.
 */
package app.bluetooth;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import java.util.Vector;

import app.util.Logger2;
import app.util.MessageException;

import shared.onyx.lang.StringTable;

public class BtServiceSearch extends Vector implements DiscoveryListener
{

    /**
     * Service UUID list used by the two-argument constructor.
     */
    private static final UUID[] defaultUuids =
    { new UUID(0x0100L) };
    private DiscoveryAgent handler;
    private long timeout;
    /**
     * Set under the object's lock by serviceSearchCompleted and read under it by startSearch.
     */
    private boolean done;
    private RemoteDevice device;

    public BtServiceSearch(RemoteDevice device, long timeout, UUID[] uuids)
            throws BluetoothStateException, InterruptedException, MessageException
    {
        this.timeout = timeout;
        done = false;
        this.device = device;
        startSearch(uuids);
    }

    private void startSearch(UUID[] serviceUuids) throws BluetoothStateException,
            InterruptedException, MessageException
    {
        done = false;
        handler = LocalDevice.getLocalDevice().getDiscoveryAgent();
        // A null attribute set requests the default attributes; results arrive through the
        // listener methods.
        handler.searchServices(null, serviceUuids, device, this);
        // ugly solution to force a synchronous inquiry
        synchronized (this)
        {
            // done is checked before waiting so a search that already finished does not cost the
            // full timeout; the wait also returns early when notify runs.
            if (!done) wait(timeout);
            // The timeout value is passed as text to the message.
            if (!done) throw new MessageException(StringTable.serviceSearchTimeout, "" + timeout);
        }
    }

    @Override
    public void serviceSearchCompleted(int transID, int responseCode)
    {
        Logger2.info("serviceSearchCompleted-0", 30);
        synchronized (this)
        {
            Logger2.info("serviceSearchCompleted-1", 30);
            // Completion is flagged whatever the response code, so a failed search ends with an
            // empty vector rather than a timeout.
            done = true;
            notify();
            Logger2.info("serviceSearchCompleted-2", 30);
        }
    }

    @Override
    public void servicesDiscovered(int transID, ServiceRecord[] servRecord)
    {
        // Null or empty batches add nothing and are only logged with their length.
        if (servRecord != null && servRecord.length > 0)
        {
            for (int idx = 0; idx < servRecord.length; idx++)
            {
                addElement(servRecord[idx]);
            }
        }
        else
        {
            Logger2.info("servicesDiscovered(No)" + (servRecord == null ? 0 : servRecord.length), 10);
        }
    }

    public BtServiceSearch(RemoteDevice device, long timeout) throws BluetoothStateException,
            InterruptedException, MessageException
    {
        this(device, timeout, defaultUuids);
    }

    @Override
    public void inquiryCompleted(int discType)
    {

    }

    @Override
    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass deviceClass)
    {

    }

}
