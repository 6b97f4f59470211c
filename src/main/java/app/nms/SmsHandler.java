/*
 * Sends NMS records as text SMS, binary SMS or HTTP POST, and receives them on an SMS port through
 * the push registry. The constructor makes the handler the shared instance with port 7500. start
 * copies port into listenPort, registers a push connection if none exists, and then calls listen,
 * which opens the connection and installs this handler as its message listener. The SMS send
 * methods use that connection, so listen must have opened it first; closeConnection detaches the
 * listener and closes it.
 */
package app.nms;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;

import app.util.Logger2;

import app.messaging.BinaryMessage;
import app.messaging.MessageListener;
import app.messaging.SmsConnection;
import app.messaging.TextMessage;

import fendelor.apps.common.AppHost;

public abstract class SmsHandler implements MessageListener {
    /**
     * Most recently constructed handler, used by the static helpers.
     */
    private static SmsHandler instance;
    AppHost midlet;
    /**
     * Port used both for listening and for addresses. It is copied from port in the constructor
     * and in start, so a later change to port takes effect only at the next start.
     */
    private String listenPort;
    public String port;
    private SmsConnection connection;

    /**
     * Errors while closing are logged, not thrown; the field is cleared only when close succeeds.
     */
    public static void closeConnection() {
        try {
            if (SmsHandler.instance != null && SmsHandler.instance.connection != null) {
                SmsHandler.instance.connection.setMessageListener(null);
                SmsHandler.instance.connection.close();
                SmsHandler.instance.connection = null;
            }
        }
        catch (Exception e) {
            Logger2.write("nms " + e);
        }
    }

    public static SmsHandler getInstance() {
        return SmsHandler.instance;
    }

    public static void clearInstance() {
        SmsHandler.instance = null;
    }

    public SmsHandler(AppHost midlet) {
        this.port = "7500";
        this.midlet = midlet;
        this.listenPort = this.port;
        SmsHandler.instance = this;
    }

    public static void registerPush(final String port, final AppHost midlet) throws Exception {
        if (midlet instanceof MIDlet) {
            final String[] connections = PushRegistry.listConnections(false);
            if (connections == null || connections.length == 0) {
                final String sms = "sms://:" + port;
                try {
                    PushRegistry.registerConnection(sms, midlet.getClass().getName(), "*");
                }
                catch (Throwable e) {
                    throw new Exception("NMS" + e.toString());
                }
            }
        }
    }

    /**
     * Returns true only when a registered connection for the port has input waiting; otherwise it
     * opens a registered or plain server connection and returns false. Ports match by substring,
     * so 7500 also matches a string containing 17500. Does nothing and returns false when a
     * connection is already open.
     */
    public boolean listen() throws IOException {
        try {
            if (this.connection == null) {
                final String[] conns = PushRegistry.listConnections(true);
                if (conns != null) {
                    for (int i = 0; i < conns.length; ++i) {
                        if (conns[i] != null && conns[i].indexOf(this.listenPort) != -1) {
                            this.connection = (SmsConnection) Connector.open(conns[i]);
                            this.connection.setMessageListener(this);
                            return true;
                        }
                    }
                }
                final String[] connsInactive = PushRegistry.listConnections(false);
                if (connsInactive != null) {
                    for (int j = 0; j < connsInactive.length; ++j) {
                        if (connsInactive[j] != null && connsInactive[j].indexOf(this.listenPort) != -1) {
                            try {
                                this.connection = (SmsConnection) Connector.open(connsInactive[j]);
                            }
                            catch (IOException e2) {
                                final String midletClass = PushRegistry.getMIDlet(connsInactive[j]);
                                PushRegistry.registerConnection(connsInactive[j], midletClass, "*");
                                this.connection = (SmsConnection) Connector.open(connsInactive[j]);
                            }
                            this.connection.setMessageListener(this);
                            return false;
                        }
                    }
                }
                // No registered connection matched, so a plain server connection on the port is
                // opened.
                this.connection = (SmsConnection) Connector.open("sms://:" + this.listenPort);
                if (this.connection != null) {
                    this.connection.setMessageListener(this);
                }
            }
            return false;
        }
        catch (Exception e3) {
            Logger2.errorLine("Listen error! " + e3);
            if (e3 instanceof IOException) {
                throw (IOException) e3;
            }
            if (e3 instanceof RuntimeException) {
                throw (RuntimeException) e3;
            }
            throw new IOException(e3.toString());
        }
    }

    public int sendSms(final String smsPayload, final String phoneNumber) {
        return this.sendSmsMessage(smsPayload, phoneNumber, true);
    }

    public int sendSmsMessage(final String smsPayload, String phoneNumber, final boolean addAddressPrefix) {
        if (!phoneNumber.startsWith("sms")) {
            if (addAddressPrefix) {
                phoneNumber = "sms://" + phoneNumber + ":" + this.listenPort;
            }
            else {
                phoneNumber = "sms://" + phoneNumber;
            }
        }
        if (160 > smsPayload.length()) {
            final TextMessage msg = (TextMessage) this.connection.newMessage("text", phoneNumber);
            msg.setPayloadText(smsPayload);
            this.connection.send(msg);
        }
        return 160 - smsPayload.length();
    }

    public int sendMessage(final NmsRecord msg) throws IOException {
        String address = msg.getAddress();
        if (address == null) {
            return 0;
        }
        if (msg.isLocked()) {
            InputStream input = null;
            HttpConnection connection = null;
            try {
                address = address.trim();
                if (!address.toLowerCase().startsWith("http")) {
                    address = "http://" + address;
                }
                connection = (HttpConnection) Connector.open(address);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("NMS", "Ape@map");
                // Fields are read as name, value pairs; a null name skips its pair.
                final String[] headers = msg.getFields();
                // Headers come as name, value pairs, so the array is read two at a time; a message
                // without a position leaves its "loc" pair empty, and it is not sent.
                for (int i = 0; i < headers.length; i += 2) {
                    if (headers[i] != null) {
                        connection.setRequestProperty(headers[i], headers[i + 1]);
                    }
                }
                // The stream and the connection are closed in finally on every path, including
                // errors.
                input = connection.openInputStream();
                final int responseCode = connection.getResponseCode();
                if (responseCode == HttpConnection.HTTP_OK) {
                    return 0;
                }
                throw new IOException("HTTP response code: " + responseCode);
            }
            catch (ClassCastException e) {
                throw new IllegalArgumentException("Not an HTTP URL");
            }
            finally {
                if (input != null) {
                    input.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
        }
        // Location-encoded records go to the bare number without the port; all others get the
        // listen port added.
        if (msg.isLocEncoded()) {
            return this.sendSmsMessage(msg.serialize(false, true), address, false);
        }
        return this.sendSms(msg.serialize(false, true), address);
    }

    /**
     * Uses the same addressing and the same 160 limit as text messages, counted in bytes. The
     * message object is created even when the payload is too long to send.
     */
    public int sendBinary(final byte[] smsPayload, String phoneNumber) {
        if (!phoneNumber.startsWith("sms")) {
            phoneNumber = "sms://" + phoneNumber + ":" + this.listenPort;
        }
        final BinaryMessage msg = (BinaryMessage) this.connection.newMessage("binary", phoneNumber);
        if (160 > smsPayload.length) {
            msg.setPayloadData(smsPayload);
            this.connection.send(msg);
        }
        return 160 - smsPayload.length;
    }

    /**
     * Registration comes before listen so that listen can find the push entry among the registered
     * connections.
     */
    public void start() throws Exception {
        this.listenPort = this.port;
        registerPush(this.listenPort, this.midlet);
        this.listen();
    }
}
