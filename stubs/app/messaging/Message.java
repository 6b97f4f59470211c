// Stand-in: a short message of the device's SMS layer (as in the wireless messaging API), which
// is not to be had here; see SmsConnection.
package app.messaging;

public interface Message {
    /** The sender's address. */
    String getAddress();
}
