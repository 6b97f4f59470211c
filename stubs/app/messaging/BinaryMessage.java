// Stand-in: a binary short message of the device's SMS layer, which is not to be had here; see
// SmsConnection.
package app.messaging;

public interface BinaryMessage extends Message {
    void setPayloadData(byte[] data);
}
