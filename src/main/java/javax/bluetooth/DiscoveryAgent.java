package javax.bluetooth;

import javax.microedition.midlet.MIDlet;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import java.util.Vector;

/**
 * Runs device inquiries (Android's discovery) and service searches on the adapter.
 */
public class DiscoveryAgent {
    /** General inquiry access code. */
    public static final int GIAC = 0x9E8B33;

    private final BluetoothAdapter adapter;
    /**
     * Counter behind the transaction ids; the first search gets 1.
     */
    private int transactions;

    DiscoveryAgent(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Starts discovery; the listener is told each device found, then inquiryCompleted.
     * @return false when discovery could not start
     */
    public boolean startInquiry(int accessCode, final DiscoveryListener listener) {
        final Context context = MIDlet.getContext();
        // The receiver is registered before startDiscovery so that no early broadcast is missed.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    listener.deviceDiscovered(new RemoteDevice(device), new DeviceClass());
                } else {
                    context.unregisterReceiver(this);
                    listener.inquiryCompleted(DiscoveryListener.INQUIRY_COMPLETED);
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);
        if (adapter.startDiscovery())
            return true;
        // If discovery does not start, the receiver is removed again and the listener hears
        // nothing.
        context.unregisterReceiver(receiver);
        return false;
    }

    /**
     * Reports the services of the device whose class UUIDs the stack knows and that match all of
     * uuidSet, then completes. Attribute sets are not read.
     * @return the transaction id
     */
    public int searchServices(int[] attrSet, UUID[] uuidSet, RemoteDevice btDev, DiscoveryListener discListener) {
        int transID = ++transactions;
        Vector<ServiceRecord> found = new Vector<ServiceRecord>();
        // getUuids gives the UUIDs the stack has cached and may be null, which yields no records.
        ParcelUuid[] services = btDev.device.getUuids();
        for (int i = 0; services != null && i < services.length; i++) {
            boolean all = true;
            // Every UUID in uuidSet must match, so an empty uuidSet accepts every service.
            for (UUID u : uuidSet)
                all &= u.matches(services[i].getUuid());
            if (all)
                found.addElement(new ServiceRecord(btDev, new UUID(services[i].getUuid())));
        }
        // The listener is called before this method returns, so it sees the transaction id before
        // the caller does. servicesDiscovered only ever gets a non-empty array.
        if (found.size() > 0)
            discListener.servicesDiscovered(transID, found.toArray(new ServiceRecord[0]));
        discListener.serviceSearchCompleted(transID, found.size() > 0 ? DiscoveryListener.SERVICE_SEARCH_COMPLETED
                : DiscoveryListener.SERVICE_SEARCH_NO_RECORDS);
        return transID;
    }
}
