package app.nms;

import app.messaging.Message;
import app.messaging.SmsConnection;
import app.messaging.TextMessage;
import app.util.Logger2;
import fendelor.apps.common.AppHost;

/**
 * The app's SMS endpoint: a text message that arrives is stored as a received NMS when it holds
 * a location.
 */
public class NmsReceiver extends SmsHandler {

    public NmsReceiver(AppHost midlet) {
        super(midlet);
    }

    @Override
    public void notifyIncomingMessage(SmsConnection connection) {
        try {
            Message message = connection.receive();
            // Messages that are not text are read and then dropped.
            if (message instanceof TextMessage) {
                // The sender and the text go to register, which decides whether they hold a
                // location.
                NmsRecord.register(message.getAddress(), ((TextMessage) message).getPayloadText());
            }
        } catch (Exception e) {
            // Errors are only logged, so a bad message does not escape the callback.
            Logger2.write("nms " + e);
        }
    }
}
