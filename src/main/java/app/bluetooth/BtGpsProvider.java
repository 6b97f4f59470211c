/*
 * Represents one Bluetooth GPS device found by a blocking inquiry and opens a GpsStream to it.
 * searchDevices fills a GpsMonikerList with one provider per discovered device, labelled with the
 * best name that can be read. openStream first looks up the device's service record for a
 * connection URL and, if that lookup or connection fails, falls back to a URL built from the
 * device address.
 */
package app.bluetooth;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

import java.io.IOException;
import java.util.Vector;

import app.util.Logger2;
import app.util.MessageException;

import app.gps.GpsConnector;
import app.gps.GpsMonikerList;
import app.gps.GpsStream;

import shared.onyx.lang.StringTable;

public class BtGpsProvider implements GpsConnector
{

    private String name = null;
    private RemoteDevice device = null;

    public BtGpsProvider(String friendlyName, RemoteDevice device)
    {
        this.name = friendlyName;
        this.device = device;
    }

    public static void searchDevices(GpsMonikerList gpsList)
            throws InterruptedException, MessageException
    {
        // Blocks for up to 40 seconds; the inquiry object is itself the vector of found devices.
        Vector devices = new DeviceInquiry(40000L);
        for (int i = 0; i < devices.size(); i++)
        {
            RemoteDevice dev = (RemoteDevice) devices.elementAt(i);
            gpsList.add(new BtGpsProvider(friendlyName(dev), dev));
        }
    }

    private static String friendlyName(RemoteDevice btDev)
    {
        if (btDev == null) return "No Device";
        String friendlyName = null;
        // first try false, then true!
        try
        {
            // false asks for the locally known name without contacting the device; only when that
            // gives nothing is the device queried, then its address used, then a fixed text.
            friendlyName = btDev.getFriendlyName(false);
        }
        catch (Exception e)
        {
            Logger2.errorLine("BtDevice: getFriendlyName(false) failed!");
        }
        if (friendlyName == null) try
        {
            friendlyName = btDev.getFriendlyName(true);
        }
        catch (Exception e)
        {
            Logger2.errorLine("BtDevice: getFriendlyName(true) failed!");
        }
        if (friendlyName == null) try
        {
            friendlyName = btDev.getBluetoothAddress();
        }
        catch (Exception e)
        {
            Logger2.errorLine("BtDevice: getBluetoothAddress() failed!");
        }
        if (friendlyName == null) return "Unkown";
        return friendlyName;
    }

    @Override
    public String getUrl()
    {
        // The URL reported is the friendly name given at construction, not a connection URL.
        return name;
    }

    @Override
    public GpsStream openStream() throws IOException
    {
        String url = null;
        try
        {
            Vector btSearch = new BtServiceSearch(device, 30000L);
            // An empty result is turned into an exception so it also takes the fallback path.
            if (btSearch.size() < 1) throw new MessageException(StringTable.noServiceFound);
            ServiceRecord serviceRecord = (ServiceRecord) btSearch.elementAt(0);
            // Only the first record found is used, with security argument 0 and master false.
            url = serviceRecord.getConnectionURL(0, false);
            return new BtGpsReader(url);
        }
        catch (Exception e)
        {
            Logger2.logErrorDetail("Creating BtGpsReader for service failed! Try alternative method!",
                    e);
            // The fallback targets channel 1 at the device address; if this open fails too, its
            // IOException reaches the caller.
            url = "btspp://" + device.getBluetoothAddress() + ":1";
            return new BtGpsReader(url);
        }
    }

}
