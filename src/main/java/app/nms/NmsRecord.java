/*
 * Stores short located messages as text records, one per file in a folder the app resolves, and
 * keeps a cached list of address-to-name entries built from the device contacts. A record is
 * parsed from, and serialized to, semicolon-separated key=value fields (t, loc, name, adr, ch,
 * msg). loadRecords reads every file in the folder, fills in missing names from the address list
 * and writes them back; save writes one record to its own file or to a freshly named one. The
 * static state (folderUrl, addressList, enabled, cancelled) is shared by all records, so names
 * resolve only after loadAddresses has run with enabled set, and reset clears that state.
 */
package app.nms;

import app.archive.LineReader;
import k.a.service.BaseServiceManager;
import app.geo.Coordinate;
import app.location2.CoordFormatter;
import k.a.service.ConnectionService;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import java.util.StringTokenizer;
import app.util.Logger2;
import app.util.MessageException;
import app.util.TextUtils2;

import app.ui.CanvasView;
import app.ui.WidgetContract;
import app.ui.ProgressToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import lombok.SneakyThrows;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import fendelor.apps.common.DeviceKeyStore;

public class NmsRecord {

    public static String[] types = { "NMS", "HTTP", "SMS" };

    /**
     * Bit set of the FLAG_ constants at the end of the class, written as the t field. The default
     * 1 equals FLAG_ACTIVE.
     */
    protected int flags = 1;

    // Message body
    protected String message;

    // Names resolved for the address, comma separated
    protected String name;

    // Recipient address or comma separated list of addresses
    protected String address;

    // Message location
    protected Coordinate location;

    // Channel list ("ch" field)
    protected String[] channels;

    // Maximum file number for one file name
    private static final int MAX_FILENUM = 100;

    // URL of the file this record is stored in
    private String fileUrl;

    // Static address list
    private static Vector addressList;

    /**
     * Set by cancel() and cleared at the start of each contact scan. It stops the scan between
     * contacts, and the entries gathered so far are kept.
     */
    private static boolean cancelled;

    /**
     * Gates loadAddresses: while false, no list is loaded or built, and the current cache is
     * returned, which may be null.
     */
    private static boolean enabled;

    // NMS directory on the filing system
    public static String folderUrl;

    // Protected delimiters
    protected static char equalsSign = '=';
    protected static char fieldSeparator = ';';
    protected static char lineSeparator = '\n';

    // Set when a new non-temporary record file was created
    public static boolean fileLimitReached;

    /**
     * Set to true by save and delete; setAnonymous restores its earlier value around its own save.
     */
    private static boolean writing;

    /**
     * Parses a serialized record: each ';'-separated token is checked for a known key prefix, and
     * only the fields found are set, so any missing field keeps its default.
     */
    public NmsRecord(String fileString) {

        StringTokenizer smsData = new StringTokenizer(fileString, "" + fieldSeparator);
        String dataEntry;

        while (smsData.hasMoreTokens()) {
            dataEntry = smsData.nextToken();

            // strip the line separator at the start of a data entry
            if (dataEntry.startsWith("" + lineSeparator)) {
                // Removes the one newline that serialize puts after every ';' in multi-line mode,
                // so single-line and multi-line text parse the same way.
                dataEntry = dataEntry.substring(1);
            }
            // The value is everything after the first '=', so a value may itself contain '='. A
            // token with no '=' is skipped.
            String dataString = extractValue(dataEntry);
            if (dataString != null) {
                // Keys are matched by prefix, and none of the six keys that serialize writes
                // starts with another, so the order of these checks does not matter.
                if (dataEntry.startsWith("t"))
                    this.flags = Short.parseShort(dataString);
                if (dataEntry.startsWith("loc"))
                    this.location = new Coordinate(dataString);
                if (dataEntry.startsWith("name"))
                    this.name = dataString;
                if (dataEntry.startsWith("adr"))
                    this.address = dataString;
                if (dataEntry.startsWith("msg"))
                    this.message = dataString;
                if (dataEntry.startsWith("ch")) {
                    this.channels = TextUtils2.splitString(dataString, ',', 10);
                }

            }
        }
    }

    /**
     * Builds a record straight from its fields. A missing or invalid location marks the record
     * temporary; since it has no file yet, this only changes the flags.
     */
    public NmsRecord(int flags, String name, String address, String message, Coordinate location) {
        this.flags = flags;
        this.name = name;
        this.address = address;
        this.message = message;
        this.location = location;

        if (location == null || !location.isValid()) {
            setTemporary(true);
        }
    }

    /**
     * Returns the cached address list. When the cache is empty it first tries list.txt and then
     * builds the list from the contact source. When reload is true it skips list.txt and always
     * rebuilds. Nothing happens while enabled is false.
     */
    public static Vector loadAddresses(boolean reload) {

        WidgetContract currentScreen;
        if (DeviceInfo.isVendor(5))
            currentScreen = null;
        else
            currentScreen = DisplayController2.getScreen().getActiveScreen();

        // The device id is the key that encodes and decodes list.txt, so a cache only reads back
        // correctly on a device with the same id.
        byte[] checkIv = DeviceKeyStore.getInstance().getDeviceId();
        long startTime = System.currentTimeMillis();

        try {
            // A reload drops the cache, and the step below then also skips list.txt.
            if (reload) {
                addressList = null;
            }

            if (enabled && addressList == null) {
                cancelled = false;

                // A progress ticker is shown on the active screen unless it is a CanvasView; the
                // finally block removes it.
                if (currentScreen != null && !(currentScreen instanceof CanvasView)) {
                    final ProgressToast pt = new ProgressToast(StringTable.Eb);
                    currentScreen.setTicker(pt);
                }

                // Load the cached list first
                if (!reload) {
                    // A null result means there is no usable cache, so the code falls through to
                    // building the list from contacts.
                    addressList = loadAddressFile(checkIv);
                }

                if (addressList == null) {
                    // Build the list from the contacts
                    ConnectionService channel = BaseServiceManager.getInstance().getMeasurementSource();
                    // With no ready source, the list stays null and nothing is cached.
                    e.c.b.ContactList peerList = (channel != null && channel.isReady()) ? channel.getChannel() : null;

                    if (peerList != null) {
                        Enumeration contacts = peerList.enumerate();
                        Vector smsList = new Vector();

                        // Each slot holds its type only when the contact list accepts that type,
                        // and -1 otherwise. extractAddress tries slot 2 first, then slot 1, then
                        // slot 0.
                        int preference[] = new int[] { -1, -1, -1 };
                        if (peerList.acceptsType(106))
                            preference[0] = 106;
                        if (peerList.acceptsType(107))
                            preference[1] = 107;
                        if (peerList.acceptsType(105))
                            preference[2] = 105;

                        boolean getName = peerList.acceptsType(115);
                        boolean getNumber = peerList.acceptsType(118);

                        // If none of the three types is accepted, no contact is read and an empty
                        // list becomes the cache.
                        if (preference[0] != -1 || preference[1] != -1 || preference[2] != -1) {
                            e.c.b.Contact c;
                            AddressEntry addrEntry;
                            String evalAddress;
                            String name = null;
                            String number;
                            while (contacts.hasMoreElements() && !cancelled) {
                                c = (e.c.b.Contact) contacts.nextElement();
                                evalAddress = extractAddress(c, preference);
                                name = (getName && c.supportsType(115) > 0) ? c.getValue(115, 0) : null;
                                number = (getNumber && c.supportsType(118) > 0) ? c.getValue(118,
                                        0) : null;
                                // A contact needs an address plus either a name or a number as its
                                // label, and a name wins over a number. Contacts lacking these are
                                // skipped.
                                if (evalAddress != null) {
                                    if (name != null) {
                                        addrEntry = new AddressEntry(name, evalAddress);
                                        smsList.size();
                                        smsList.addElement(addrEntry);
                                    } else if (number != null) {
                                        addrEntry = new AddressEntry(number, evalAddress);
                                        smsList.size();
                                        smsList.addElement(addrEntry);
                                    }
                                }
                            }
                        }
                        // Assigned even after a cancel, so a partial list becomes the cache.
                        addressList = smsList;

                        // Cache the list if building it took long
                        if ((System.currentTimeMillis() - startTime) > 1000) {
                            // Only slow builds are written out. For example, a 1500 ms scan saves
                            // list.txt so later calls read the file, while a scan under one second
                            // is rebuilt each time.
                            saveAddressList(addressList, checkIv);
                        }

                    }
                }
            }

        } catch (Exception e) {
            throw e;
        } finally {
            // Removes the ticker in every case, including when loading throws.
            if (currentScreen != null)
                currentScreen.setTicker(null);
        }
        return addressList;
    }

    // Creates a record from a received string and stores it
    public static boolean register(String bluetoothName, String channel) {
        // Parses the received text. The record is kept only if it carries a location.
        NmsRecord rec = new NmsRecord(channel);

        if (rec.getLocation() != null) { // has a location?
            // A given sender name replaces the parsed address, and setAddress then resolves a name
            // for it from the cached list.
            if (bluetoothName != null)
                rec.setAddress(bluetoothName);

            // Saves into a new file only when the folder resolves; otherwise the user is told and
            // false is returned.
            if (ensureFolder()) {
                rec.save();
                return true;
            } else
                Alerts.showAlertOrNav("Info", "Please install ape@map to receive NMS!", true);
        }
        return false;
    }

    /**
     * Reads exactly length bytes, decodes them as UTF-8 and parses them with no default address. A
     * short stream makes readFully throw.
     */
    private static NmsRecord readRecord(DataInputStream is, int length) throws Exception {
        byte[] nms_stream = new byte[length];
        is.readFully(nms_stream);
        NmsRecord three_minRec = NmsRecord.fromString(new String(nms_stream, "UTF-8"), null);
        return three_minRec;
    }

    /**
     * Rewrites list.txt with one encoded entry per line. All errors are logged, never thrown.
     */
    private static void saveAddressList(Vector addrList, byte[] checkIv) {
        FileConnection fconn = null;
        PrintStream original = null;
        try {
            fconn = (FileConnection) Connector.open(folderUrl + "list.txt", Connector.READ_WRITE);
            // Deleting and recreating the file means entries from an earlier list never survive.
            if (fconn.exists())
                fconn.delete();
            fconn.create();
            OutputStream os = fconn.openOutputStream();
            original = new PrintStream(os);
            for (int i = 0; i < addrList.size(); i++) {
                AddressEntry ae = (AddressEntry) addrList.elementAt(i);
                original.println(ae.encode(checkIv));
                // PrintStream hides write errors, so each line is checked and the first failure
                // stops the loop. The lines already written stay in the file.
                if (original.checkError()) {
                    throw new IOException("NMS writing error!");
                }
            }
        } catch (Exception e) {
            Logger2.logErrorDetail("saveFileAdrList Error!", e);
        } finally {
            if (original != null) {
                try {
                    original.close();
                } catch (Exception ignore) {
                }

            }
            if (fconn != null) {
                try {
                    fconn.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        NmsRecord.enabled = enabled;
    }

    public static void cancel() {
        cancelled = true;
    }

    /**
     * Writes the full multi-line form with name, address and channels, as UTF-8. This is the same
     * text the String constructor parses back.
     */
    private void writeTo(DataOutputStream os) throws IOException {
        byte[] data = this.toString().getBytes("UTF-8");
        os.write(data);
    }

    /**
     * Compares two phone-style addresses after trimming them and dropping a leading '+'. Whole
     * strings are compared, ignoring case, when the lengths are equal or when one is at most 6
     * long and the other at least 6. Otherwise the longer one only has to contain the shorter one,
     * with the shorter one's leading '0' removed.
     */
    private boolean addressMatches(String accepted, String listed) {
        boolean result = false;

        if (accepted != null && listed != null) {
            accepted = accepted.trim();
            if (accepted.startsWith("+"))
                accepted = accepted.substring(1);

            listed = listed.trim();
            if (listed.startsWith("+"))
                listed = listed.substring(1);

            int acceptedLength = accepted.length();
            int listedLength = listed.length();

            if (acceptedLength == listedLength
                    || ((acceptedLength <= 6 || listedLength <= 6) && (acceptedLength >= 6 || listedLength >= 6)) == true) {
                // Compare the whole numbers
                return accepted.equalsIgnoreCase(listed);
            } else if (acceptedLength > listedLength) {
                // The longer number must contain the shorter one without leading zero
                String nation = listed.startsWith("0") ? listed.substring(1)
                        : listed;
                // Example: "12345678" (8 characters) against "0345678" (7). Neither is 6 or
                // shorter, so "345678" is searched for inside "12345678" and found, giving true.
                result = accepted.indexOf(nation) != -1;
            } else {
                String nation = accepted.startsWith("0") ? accepted
                        .substring(1) : accepted;
                result = listed.indexOf(nation) != -1;
            }
        }
        return result;
    }

    /**
     * Parses a stored or received line. address is used only when the text has no adr field.
     */
    public static NmsRecord fromString(String line, String address) throws Exception {
        if (line.startsWith("t")) {
            String flagStr = extractValue(line);
            // A t entry without '=' is rejected. For a non-numeric type, the parse below throws
            // NumberFormatException before any record is built.
            if (flagStr == null) {
                throw new Exception("NMS type error");
            } else {
                // Checks that the type is a number
                Short.parseShort(flagStr);
            }
        }
        NmsRecord rec = new NmsRecord(line);
        // Set the default address if not exists
        if (rec.address == null)
            rec.address = address;
        return rec;
    }

    /**
     * Sets name to the labels of every comma-separated address that matches an entry in the cached
     * list, joined by commas. The labels are appended to any name already set. Returns false and
     * clears name when the list or address is missing or nothing matches.
     */
    private boolean resolveChannels() {
        if (addressList != null && address != null) {
            // Collect the names of all listed addresses in form of name,name,name.
            this.address = this.address.trim();
            String[] list = this.address.split(",");
            for (int i = 0; i < list.length; i++) {
                for (Enumeration it = addressList.elements(); it.hasMoreElements();) {
                    AddressEntry entry = (AddressEntry) it.nextElement();
                    if (addressMatches(list[i], entry.address)) {
                        if (this.name == null)
                            this.name = "";
                        // Only the first matching entry counts for each address. For "111,222"
                        // where only 222 matches an entry labelled B, name becomes "B," and the
                        // trailing comma is cut below.
                        this.name += entry.name + ",";
                        break;
                    }
                }
            }
            if (this.name != null && this.name.endsWith(",")) {
                this.name = this.name.substring(0, this.name.length() - 1);
                return true;
            }
        }
        this.name = null;
        return false;
    }

    /**
     * Picks one address for a contact in fixed order: slot 2, then slot 1, then the joined slot 0
     * values. An empty value moves on to the next slot. Returns null when none applies.
     */
    private static String extractAddress(e.c.b.Contact c, int[] addressTypes) {
        if (c != null && addressTypes != null) {
            if (addressTypes[2] == 105 && c.supportsType(addressTypes[2]) > 0) {
                String api = c.getValue(105, 0);
                if (api != null && api.length() > 0) {
                    return api;
                }
            }
            if (addressTypes[1] == 107 && c.supportsType(addressTypes[1]) > 0) {
                String talkgroup = c.getValue(107, 0);
                if (talkgroup != null && talkgroup.length() > 0) {
                    return talkgroup;
                }
            }
            if (addressTypes[0] == 106 && c.supportsType(addressTypes[0]) > 0) {
                // All values of this type are trimmed and joined with no separator between them.
                String addr[] = c.getValues(106, 0);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < addr.length; i++)
                    if (addr[i] != null)
                        sb.append(addr[i].trim());
                if (sb.length() > 0) {
                    return sb.toString();
                }
            }
        }
        return null;
    }

    /**
     * Returns the text between the first '=' and the first ';', or to the end if there is no ';'.
     * Example: "t=5;loc=x" gives "5". Returns null when there is no '='.
     */
    private static String extractValue(String dataEntry) {
        int index1 = dataEntry.indexOf(NmsRecord.equalsSign);
        int index2 = dataEntry.indexOf(NmsRecord.fieldSeparator);

        if (index1 != -1) {
            return (index2 != -1) ? dataEntry.substring(index1 + 1, index2) : dataEntry.substring(index1 + 1);
        } else {
            return null;
        }
    }

    public static boolean hasAddresses() {
        return addressList != null;
    }

    /**
     * Resolves the folder once and keeps it in folderUrl. Returns false when the app gives no
     * folder.
     */
    private static boolean ensureFolder() {
        if (folderUrl == null) {
            folderUrl = AppContext.getApp().resolveName("nms");
        }
        return folderUrl != null;
    }

    /**
     * After this, the next access resolves the folder again and reloads or rebuilds the address
     * list.
     */
    public static void reset() {
        folderUrl = null;
        addressList = null;
    }

    private boolean hasFileUrl() {
        return fileUrl != null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    @SneakyThrows
    public static NmsRecord[] loadRecords(int filter) {

        if (folderUrl == null) {
            folderUrl = AppContext.getApp().resolveName("nms");
            if (folderUrl == null) {
                return null;
            }
        }

        FileConnection dir = null;
        DataInputStream inStream = null;
        Vector bufferArray = new Vector();
        NmsRecord three_minRec;
        // Loads or builds the address list so that resolveChannels below has entries to match.
        getAddressList();
        try {
            dir = (FileConnection) Connector.open(folderUrl, Connector.READ_WRITE);
            Enumeration fileList = dir.listEntries();
            String dirUrl = dir.getUrl();
            // The directory is closed once its listing is taken; each entry is then opened on its
            // own.
            dir.close();

            while (fileList.hasMoreElements()) {
                String entryName = (String) fileList.nextElement();
                // The address cache shares this folder but is not a record.
                if (entryName.equals("list.txt"))
                    continue;
                String filePath = dirUrl + entryName;
                dir = (FileConnection) Connector.open(filePath, Connector.READ_WRITE);
                inStream = new DataInputStream(dir.openInputStream());
                // Each file is read whole in one pass, sized by its length cast to int.
                int filesize = (int) dir.length();
                three_minRec = readRecord(inStream, filesize);
                inStream.close();
                dir.close();

                if ((three_minRec.flags & filter) != 0) {
                    bufferArray.addElement(three_minRec);
                    // Remembering the path lets later save and setter calls overwrite this file
                    // instead of creating a new one.
                    three_minRec.fileUrl = filePath;

                    // Only records without a name are looked up, and each is saved back only when
                    // a name was found, so later loads skip the lookup.
                    if (three_minRec.name == null) {
                        if (three_minRec.resolveChannels())
                            three_minRec.save();
                    }
                }

            }

            // Temporary records fill the array from the front in the order found, the rest fill it
            // from the back. For example, T1, P1, T2, P2 becomes T1, T2, P2, P1.
            int size = bufferArray.size();
            int n = 0;
            int m = size - 1;

            NmsRecord[] nms_data = new NmsRecord[size];
            for (Enumeration e = bufferArray.elements(); e.hasMoreElements();) {
                three_minRec = (NmsRecord) e.nextElement();
                if (three_minRec.isTemporary()) {
                    nms_data[n] = three_minRec;
                    n += 1;
                } else {
                    nms_data[m] = three_minRec;
                    m -= 1;
                }
            }

            return nms_data;

        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } finally {
                if (dir != null) {
                    dir.close();
                }
            }
        }
    }

    /**
     * Reads and decodes list.txt with the device-id key. Returns null when the file is missing or
     * empty, so the caller builds the list from contacts instead.
     */
    private static Vector loadAddressFile(byte[] checkIv) {
        InputStream addressListFileStream = null;
        FileConnection addrFile = null;
        Vector addresses = new Vector();
        AddressEntry addressEntry;
        LineReader s;
        try {
            addrFile = (FileConnection) Connector.open(folderUrl + "list.txt", Connector.READ);
            if (addrFile.exists()) {
                addressListFileStream = addrFile.openInputStream();
                s = new LineReader(addressListFileStream);
                String line = null;
                while ((line = s.readLine()) != null) {
                    addressEntry = new AddressEntry(line, checkIv);
                    // A single line that does not split into name and address throws away the
                    // whole cache, and null is returned.
                    if (addressEntry.name == null) {
                        return null;
                    }
                    addressEntry = new AddressEntry(line, checkIv);
                    addresses.addElement(addressEntry);
                }
            }
        } catch (Exception e1) {
            // A read error is only logged, and the entries read so far are still returned.
            Logger2.logErrorDetail("loadFileAdrList Error!", e1);
        } finally {
            if (addressListFileStream != null) {
                try {
                    addressListFileStream.close();
                } catch (Exception ignore) {
                }
            }
            if (addrFile != null) {
                try {
                    addrFile.close();
                } catch (Exception ignore) {
                }
            }
        }
        return (addresses.size() > 0) ? addresses : null;

    }

    public static Vector getAddressList() {
        return loadAddresses(false);
    }

    /**
     * Builds a path in the folder named after the current day, month, year, hour and minute. A
     * positive altPort adds "+altPort", and a separator is added if folderUrl lacks one.
     */
    public String buildFileUrl(int altPort) {
        if (folderUrl == null) {
            folderUrl = AppContext.getApp().resolveName("nms");
        }

        // generate the file name from the current date and time
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        // Calendar months start at 0, hence the +1. None of the parts is zero-padded.
        String dayTime = cal.get(Calendar.DATE) + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + (cal.get(Calendar.YEAR)) +
                "_" + cal.get(Calendar.HOUR_OF_DAY) + "_" + cal.get(Calendar.MINUTE);

        String nmsUrl = null;
        if (folderUrl.endsWith("/"))
            nmsUrl = (altPort > 0) ? folderUrl + dayTime + "+" + altPort + ".txt" : folderUrl + dayTime + ".txt";
        else
            nmsUrl = (altPort > 0) ? folderUrl + "/" + dayTime + "+" + altPort + ".txt" : folderUrl + "/" + dayTime
                    + ".txt";

        return nmsUrl;
    }

    @SneakyThrows
    public void save() {
        FileConnection fconn = null;
        DataOutputStream os = null;
        writing = true;

        try {
            if (fileUrl != null) {
                fconn = (FileConnection) Connector.open(fileUrl, Connector.READ_WRITE);
                if (fconn.exists())
                    fconn.delete();
                fconn.create(); // recreate the file by the same name
            } else {
                // get a new free filename
                for (int fileCount = 0;; fileCount++) {
                    // fileCount 0 gives the plain name and then "+1", "+2" and so on. For example,
                    // if "X.txt" and "X+1.txt" exist, the record goes to "X+2.txt".
                    fconn = (FileConnection) Connector.open(buildFileUrl(fileCount), Connector.READ_WRITE);
                    if (!fconn.exists()) {
                        fconn.create();
                        if (!isTemporary())
                            NmsRecord.fileLimitReached = true;
                        fileUrl = fconn.getUrl();
                        break;
                    } else {
                        // Fails once 100 names for the same minute are taken.
                        if (fileCount + 1 == MAX_FILENUM) {
                            throw new IOException("max NMS Files reached");
                        }
                        fconn.close();
                    }
                }
            }

            // The output stream is opened only after the file exists, whichever branch created it.
            os = (DataOutputStream) fconn.openDataOutputStream();
            writeTo(os);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                if (fconn != null) {
                    fconn.close();
                }
            }
        }
    }

    /**
     * Hands the record to the SmsHandler singleton and returns its result. Throws MessageException
     * when no handler exists.
     */
    public int send() throws IOException, MessageException {
        if (SmsHandler.getInstance() != null)
            return SmsHandler.getInstance().sendMessage(this);
        else
            throw new MessageException(StringTable.Zh);
    }

    /**
     * Case-insensitive: an address that differs only in case keeps the old value and skips the
     * name lookup. A new address triggers resolveChannels, which appends to any name already set.
     */
    public void setAddress(String address) {
        if (!address.equalsIgnoreCase(this.address)) {
            this.address = address;
            resolveChannels();
        }
    }

    /**
     * Like the other flag setters, this saves at once only for a record that already has a file.
     * Save errors are swallowed, so the flag stays changed in memory even if writing fails.
     */
    public void setHidden(boolean state) {
        if (state)
            this.flags |= NmsRecord.FLAG_HIDDEN;
        else
            this.flags &= ~NmsRecord.FLAG_HIDDEN;
        try {
            if (hasFileUrl()) {
                save();
            }
        } catch (Exception e) {
        }
    }

    public void setLocked(boolean state) {
        if (state)
            this.flags |= NmsRecord.FLAG_LOCKED;
        else
            this.flags &= ~NmsRecord.FLAG_LOCKED;
        try {
            if (hasFileUrl()) {
                save();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Not saved. The flag only chooses which text form serialize uses for the location.
     */
    public void setLocEncoded(boolean state) {
        if (state)
            this.flags |= NmsRecord.FLAG_ENCODED;
        else
            this.flags &= ~NmsRecord.FLAG_ENCODED;
    }

    public void setMessage(String textMessage) {
        this.message = textMessage;
    }

    public void setActive(boolean state) {
        if (state)
            this.flags |= NmsRecord.FLAG_ACTIVE;
        else
            this.flags &= ~NmsRecord.FLAG_ACTIVE;
        try {
            if (hasFileUrl()) {
                save();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The 5-argument constructor calls this when there is no valid location, while fileUrl is
     * still null, so no save happens there.
     */
    public void setTemporary(boolean state) {
        if (state)
            this.flags |= NmsRecord.FLAG_TEMP;
        else
            this.flags &= ~NmsRecord.FLAG_TEMP;
        try {
            if (hasFileUrl()) {
                save();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces every flag at once and does not save.
     */
    public void setFlags(short flags) {
        this.flags = flags;
    }

    /**
     * Keeps the value writing had before, since save sets it to true.
     */
    public void setAnonymous(boolean state) {
        if (state)
            this.flags |= NmsRecord.FLAG_ANON;
        else
            this.flags &= ~NmsRecord.FLAG_ANON;
        try {
            boolean ongoingAction = writing;
            if (hasFileUrl()) {
                save();
            }
            writing = ongoingAction;
        } catch (Exception e) {
        }
    }

    /**
     * Returns key/value pairs in order: type, location, message. Slots 2 and 3 stay null when
     * there is no location.
     */
    public String[] getFields() {
        String[] data = new String[6];
        data[0] = "t";
        data[1] = "" + this.flags;
        if (this.location != null) {
            data[2] = "loc";
            data[3] = this.location != null ? CoordFormatter.formatCoords(3,
                    this.location)
                    : "Undef.";
        }
        data[4] = "msg";
        data[5] = this.message;
        return data;
    }

    /**
     * Writes t, loc, name, adr, ch, msg, each as key=value ending with ';'. withDetails controls
     * name, adr and ch; multiLine adds a newline after every field. For example, flags 1, no
     * location, message "hi", no details, single line gives "t=1;msg=hi;".
     */
    public String serialize(boolean withDetails, boolean multiLine) {
        StringBuffer data = new StringBuffer();

        data.append("t");
        data.append(equalsSign);
        data.append(this.flags);
        data.append(fieldSeparator);
        if (multiLine)
            data.append(lineSeparator);

        // The encoded flag chooses CoordFormatter.describe; otherwise format 1 is used.
        if (this.location != null) {
            String nmsloc = this.location != null ? (isLocEncoded() ? CoordFormatter
                    .describe(this.location) : CoordFormatter.formatCoords(1,
                    this.location)) : "Undef.";
            data.append("loc");
            data.append(equalsSign);
            data.append(nmsloc);
            data.append(fieldSeparator);
            if (multiLine)
                data.append(lineSeparator);
        }

        if (withDetails) {
            if (this.name != null) {
                data.append("name");
                data.append(equalsSign);
                data.append(this.name.trim());
                data.append(fieldSeparator);
                if (multiLine)
                    data.append(lineSeparator);
            }

            if (this.address != null) {
                data.append("adr");
                data.append(equalsSign);
                data.append(this.address.trim());
                data.append(fieldSeparator);
                if (multiLine)
                    data.append(lineSeparator);
            }

            if (this.channels != null) {
                data.append("ch");
                data.append(equalsSign);
                for (int i = 0; i < this.channels.length; i++) {
                    if (this.channels[i] != null)
                        data.append(this.channels[i].trim());
                    // Channels are joined by ',' and a null channel leaves an empty slot, so the
                    // count is kept.
                    if (i < this.channels.length - 1)
                        data.append(',');
                }
                data.append(fieldSeparator);
                if (multiLine)
                    data.append(lineSeparator);
            }
        }

        if (multiLine) {
            data.append("msg");
            data.append(equalsSign);
            data.append(getMessage().trim());
            data.append(fieldSeparator);
            data.append(lineSeparator);
        } else {
            data.append("msg");
            data.append(equalsSign);
            // Newlines in the message become spaces, so the single-line form stays on one line.
            data.append(getMessage().replace(lineSeparator, ' ').trim());
            data.append(fieldSeparator);
        }
        return data.toString();
    }

    /**
     * Removes the record's file. All errors are swallowed. fileUrl is kept, so a later save
     * recreates the same file.
     */
    public void delete() {
        FileConnection fconn = null;
        writing = true;

        try {
            fconn = (FileConnection) Connector.open(fileUrl, Connector.READ_WRITE);
            if (fconn.exists())
                fconn.delete();
            fconn.close();
        } catch (Exception e) {
        }
    }

    /**
     * The copy shares name, address, message and location but has no file and no channels. The
     * constructor also sets the temporary flag again when the location is invalid.
     */
    @Override
    public Object clone() {
        return new NmsRecord(this.flags, this.name, this.address, this.message, this.location);
    }

    public String getAddress() {
        return (this.address != null) ? this.address : "";
    }

    /**
     * Returns the part after the last '/' with the last four characters cut off. For example,
     * ".../X+2.txt" gives "X+2". Returns "" when there is no file or no such part.
     */
    public String getFileName() {
        if (this.fileUrl != null) {
            int slash = this.fileUrl.lastIndexOf('/');
            int end = this.fileUrl.length() - 4;
            if (slash != -1 && end > slash)
                return this.fileUrl.substring(slash + 1, end);
        }
        return "";
    }

    public Coordinate getLocation() {
        return location;
    }

    public String getMessage() {
        return (this.message != null) ? this.message : "";
    }

    /**
     * Falls back to the address, and then to "".
     */
    public String getName() {
        return (this.name != null) ? this.name : getAddress();
    }

    /**
     * Bit 9 (FLAG_HIDDEN) still fits in the short.
     */
    public short getFlags() {
        return (short) flags;
    }

    public boolean isHidden() {
        return (this.flags & NmsRecord.FLAG_HIDDEN) != 0;
    }

    public boolean isLocked() {
        return (this.flags & NmsRecord.FLAG_LOCKED) != 0;
    }

    public boolean isLocEncoded() {
        return (this.flags & NmsRecord.FLAG_ENCODED) != 0;
    }

    public boolean isActive() {
        return (this.flags & NmsRecord.FLAG_ACTIVE) != 0;
    }

    @Override
    public String toString() {
        return serialize(true, true);
    }

    public boolean isTemporary() {
        return (this.flags & NmsRecord.FLAG_TEMP) != 0;
    }

    public boolean isAnonymous() {
        return (this.flags & NmsRecord.FLAG_ANON) != 0;
    }

    /**
     * One entry of the cached address list: a label from a contact's name or number, and the
     * address matched against records.
     */
    public static class AddressEntry {
        public String name;

        public String address;

        public AddressEntry(String name, String adr) {
            this.name = name;
            this.address = adr;
        }

        /**
         * True when the address contains a '.'.
         */
        public boolean hasDomain() {
            return address.indexOf('.') != -1;
        }

        /**
         * Produces the line stored in list.txt: "name=address" with each character shifted down by
         * a key taken from the device id. The decoding constructor shifts up with the same loop,
         * so the two loops must stay identical.
         */
        public String encode(byte[] checkIv) {
            StringBuffer sb = new StringBuffer();
            sb.append(this.name);
            sb.append("=");
            sb.append(this.address);
            int j = 0;
            int key = 0;
            int len = sb.length();
            for (int i = 0; i < len; i++) {
                // The key is (byte % 5) + 1, and Java keeps the sign, so byte 7 gives 3 and byte
                // -7 gives -1. When the id runs out, that character reuses the previous key and
                // the sequence starts over.
                if (j < checkIv.length)
                    key = (checkIv[j++] % 5) + 1;
                else
                    j = 0;
                sb.setCharAt(i, (char) (sb.charAt(i) - key));
            }
            return sb.toString();
        }

        /**
         * Reverses encode with the same key sequence, then splits at the first '='.
         */
        public AddressEntry(String encoded, byte[] checkIv) {
            StringBuffer sb = new StringBuffer(encoded);
            int j = 0;
            int key = 0;
            int len = sb.length();
            for (int i = 0; i < len; i++) {
                if (j < checkIv.length)
                    key = (checkIv[j++] % 5) + 1;
                else
                    j = 0;
                sb.setCharAt(i, (char) (sb.charAt(i) + key));
            }

            String decoded = sb.toString();
            int index = decoded.indexOf("=");
            // With no '=', or '=' in first place, name and address stay null, which
            // loadAddressFile treats as a bad cache.
            if (index > 0) {
                this.name = decoded.substring(0, index);
                this.address = decoded.substring(index + 1);
            }
        }
    };

    // Status flags
    private static final int FLAG_HIDDEN = 1 << 9;
    private static final int FLAG_LOCKED = 1 << 1;
    private static final int FLAG_ENCODED = 1 << 2;
    private static final int FLAG_ANON = 1 << 6;
    /**
     * Bit 0 is also the default value of flags, so new parsed records start active.
     */
    private static final int FLAG_ACTIVE = 1 << 0;
    private static final int FLAG_TEMP = 1 << 8;

}
