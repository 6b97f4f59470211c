// Stand-in: a text short message of the device's SMS layer, which is not to be had here; see
// SmsConnection.
package app.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
