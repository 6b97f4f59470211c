// Stand-in: told by the device's SMS layer when a message has arrived; the layer is not to be had
// here, so it is never told.
package app.messaging;

public interface MessageListener {
    void notifyIncomingMessage(SmsConnection connection);
}
