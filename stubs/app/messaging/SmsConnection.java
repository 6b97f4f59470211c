// Stand-in: an sms:// connection of the device's SMS layer (as in the wireless messaging API).
// No such layer is to be had here and no factory for sms:// is registered, so Connector.open of
// an sms:// URL fails with an IOException, which app.nms.SmsHandler logs as a listen error.
package app.messaging;

public interface SmsConnection extends javax.microedition.io.Connection {
    /** A new message of type "text" or "binary" to the address. */
    Message newMessage(String type, String address);

    void send(Message message);

    /** The message that has arrived. */
    Message receive() throws java.io.IOException;

    void setMessageListener(MessageListener listener);
}
