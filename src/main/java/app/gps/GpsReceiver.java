/*
 * Chooses and persists the input stream that GpsReceiverBase reads, and supplies an NmeaReader as
 * the protocol. A constructor url starting with "comm" selects a serial port, and any other url
 * selects a device path. With neither set, openReader asks BtGpsProvider to fill a device list,
 * shows a menu and blocks until onItemAction records the choice and notifies. createReader can
 * reuse the stream serialized under the "gpsreader" property, and otherwise builds a new one and
 * stores it there.
 */
package app.gps;

import app.bluetooth.BtGpsProvider;
import app.core.IconLoader;
import app.core.ObjectSerializer;
import app.core.PropertyManager;
import app.gps.nmea.NmeaReader;
import app.ui.ActionListener;
import app.ui.ActionLabel;
import app.ui.ListScreen;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.OptionSpec;
import device.info.DeviceInfo;
import shared.onyx.lang.StringTable;

@SuppressWarnings("deprecation")
public class GpsReceiver extends GpsReceiverBase implements ActionListener {
	String devicePath = null;
	String commPort = null;
	boolean autoStart = false;

	/**
	 * Set once storeReader has written the property, so later calls skip the write; dispose clears
	 * it.
	 */
	static boolean initialized2;
	/**
	 * Written by onItemAction and read by openReader after its wait; -1 means no choice.
	 */
	int selectedIndex = 0;

	public static void dispose() {
		initialized2 = false;
	}

	private GpsStream readStoredReader() {
		try {
			return (GpsStream) ObjectSerializer.deserialize(PropertyManager.getInstance().getValue("gpsreader"));
		} catch (Exception ex) {
			Logger2.info("createReaderFromStorage() failed!: " + PropertyManager.getInstance().getValue("gpsreader") + "  " + ex,
					10);
			return null;
		}

	}

	public static void storeReader() {
		if (initialized2)
			return;

		try {
			// initialized2 is set only after this write succeeds, so a failed write is retried on
			// the next call.
			PropertyManager.getInstance().putWithCallback("gpsreader", null, OptionSpec.DEFAULT_OPTION);
			initialized2 = true;
		} catch (Exception ex) {
			Logger2.error(StringTable.storeReaderFailed, ex);
		}
	}

	@Override
	public void onItemAction(ActionLabel command, WidgetContract cmd) {
		// The index is stored before notify, so the waiting openReader sees it when it wakes.
		// notify needs this object's monitor, which openReader releases while it waits.
		selectedIndex = ((ListScreen) cmd).getSelectedIndex();
		synchronized (this) {
			notify();
		}
	}

	@Override
	protected GpsProvider createProtocol() {
		return new NmeaReader();
	}

	protected GpsStream createReader(int state) {
		GpsStream gpsreader;
		Logger2.info("createReader-0", 30);
		// A device path or state 3 skips storage. Every other state loads the stored reader, but
		// only state 1 reuses it. For example, connect(2) loads it, then clears the property and
		// builds a fresh reader.
		if (devicePath != null || state == 3)
			gpsreader = null;
		else {
			gpsreader = readStoredReader();
			if (state == 1 && gpsreader != null)
				return gpsreader;
			PropertyManager.getInstance().putValue("gpsreader", "");
			gpsreader = null;
		}

		if (gpsreader == null) {
			Logger2.info("createReader - No reader created from storage", 30);
			gpsreader = newReader();

			try {
				if (gpsreader != null) {
					Logger2.info("createReader - Store the reader.", 30);
					// Serialized so that a later createReader(1), as used by reconnects, can
					// restore it without a new search.
					PropertyManager.getInstance().putValue("gpsreader", ObjectSerializer.serialize(gpsreader));
				} else {
					Logger2.warn(StringTable.noReaderCreated);
				}
			} catch (Exception ex) {
				Logger2.logErrorDetail("createReader - ???: reader: " + gpsreader, ex);
				if (gpsreader != null) {
					gpsreader.close();
				}
				// The stream is closed before rethrowing, so the caller's error path gets no open
				// reader.
				throw ex;
			}
		}
		return gpsreader;
	}

	public GpsStream newReader() {
		try {
			return openReader();
		} catch (Exception ex) {
			throw ex;
		}
	}

	public synchronized GpsStream openReader() {
		try {
			Logger2.info("getReaderNew - 0", 30);
			// The device path is used only when DeviceInfo reports support; otherwise control
			// falls through to the port or the device search.
			if (DeviceInfo.instance.isSupported() && devicePath != null)
				return new FileGpsReader(devicePath);

			if (commPort != null) {
				return new SerialGpsReader(commPort, autoStart);
			}

			GpsMonikerList list = new GpsMonikerList();
			BtGpsProvider.searchDevices(list);
			Logger2.info("getReaderNew - filled GpsMoniker list, size: " + list.size(), 30);
			GpsConnector moniker = null;

			if (list.size() > 0) {
				ObjectList<String> moniker_names = new ObjectList<String>(list.getNames());
				// Reset before the menu is shown, so a timeout or a dismissal leaves -1 and ends
				// in the no-selection exception.
				selectedIndex = -1;
				Alerts.showMenu(StringTable.selectGpsReader, moniker_names, this, IconLoader.getIconOrDefault("load.svg"));
				// Wait for the choice; onItemAction notifies.
				this.wait(100000);
				// If wait returns after its 100000 ms timeout without a choice, selectedIndex is
				// still -1 and no moniker is taken.
				if (selectedIndex >= 0) {
					// With a single entry, index 0 is used whatever index the menu reported.
					if (list.size() > 1)
						moniker = list.get(selectedIndex);
					else
						moniker = list.get(0);
				}

				if (moniker == null) {
					Logger2.info("getReaderNew - No Gps Reader selected", 10);
					throw new RuntimeException(StringTable.noReaderSelected);
				}

				Logger2.info("getReaderNew - Before create actual reader (from moniker)", 30);
				GpsStream reader = moniker.openStream();
				Logger2.info("getReaderNew - After create actual reader (from moniker)", 30);
				return reader;
			}

			throw new RuntimeException(StringTable.noGpsDevices);
		} catch (Throwable ex) {
			// Any Throwable, including an InterruptedException from wait, leaves unchecked.
			throw sneakyThrow(ex);
		}
	}

	public GpsReceiver() {
	}

	public GpsReceiver(String url, boolean autoStart) {
		this.autoStart = autoStart;
		// For example, a url beginning "comm" becomes the serial port name, and a file path
		// becomes devicePath.
		if (url.startsWith("comm"))
			commPort = url;
		else
			devicePath = url;
	}

	@Override
	public void setAltitudeFilterEnabled(boolean value) {
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
