/*
 * Performs a blocking general-inquiry device discovery: the constructor starts the inquiry and
 * waits on the object's lock until inquiryCompleted signals or the timeout passes. It is its own
 * DiscoveryListener and collects each discovered RemoteDevice once in the Vector it extends.
 */
package app.bluetooth;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

import java.util.Vector;

import app.util.Logger2;
import app.util.MessageException;

import shared.onyx.lang.StringTable;

public class DeviceInquiry extends Vector implements DiscoveryListener
{

    private DiscoveryAgent handler;
    private long timeout;
    private boolean done;

    public DeviceInquiry(long timeout) throws InterruptedException, MessageException
    {
        this.timeout = timeout;
        done = false;
        runInquiry();
    }

    private void runInquiry() throws InterruptedException, MessageException
    {
        done = false;
        try
        {
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            // The local device is made generally discoverable before the inquiry starts.
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            handler = localDevice.getDiscoveryAgent();
            handler.startInquiry(DiscoveryAgent.GIAC, this);
        }
        catch (BluetoothStateException e)
        {
            // Bluetooth stack errors are rethrown as a MessageException carrying the stack's
            // message.
            throw new MessageException(StringTable.deviceDiscoveryError, "" + e.getMessage());
        }
        // ugly solution to force a synchronous inquiry
        synchronized (this)
        {
            // Waits for notify or the timeout; done is checked after the wait, so an inquiry that
            // finished in time never throws.
            wait(timeout);
            if (!done) throw new MessageException(StringTable.inquiryTimeout, "" + timeout);
        }
    }

    @Override
    public void inquiryCompleted(int discType)
    {
        synchronized (this)
        {
            // Completion is flagged for every discType.
            done = true;
            notify();
        }
    }

    @Override
    public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass)
    {
        try
        {
            Logger2.info("BtDevice:" + remoteDevice.getBluetoothAddress(), 10);
            // contains keeps a device reported twice from being added twice; a failure here is
            // logged and the inquiry goes on.
            if (!contains(remoteDevice)) addElement(remoteDevice);
        }
        catch (Exception e)
        {
            Logger2.error(StringTable.deviceDiscoveryError, e);
        }
    }

    @Override
    public void serviceSearchCompleted(int transID, int responseCode)
    {

    }

    @Override
    public void servicesDiscovered(int transID, ServiceRecord[] servRecord)
    {

    }

}
