package javax.microedition.io.s;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnectionFactory;
import javax.microedition.io.StreamConnection;

import org.junit.Test;

public class SocketLoopbackTest {

    @Test
    public void serverAndClientTalkThroughSocketUrls() throws Exception {
        Connector.register(new SocketConnectionFactory());
        // Port 0 has the system choose a free port; getLocalPort reads it for the client.
        final ServerSocketConnection server = (ServerSocketConnection) Connector.open("socket://:0");
        // The array lets the thread hand its result back; on failure it holds the exception text,
        // so the assertion shows what went wrong.
        final String[] received = new String[1];
        Thread peer = new Thread() {
            @Override
            public void run() {
                try {
                    StreamConnection c = server.acceptAndOpen();
                    DataInputStream in = c.openDataInputStream();
                    // readUTF and writeUTF carry a length prefix, so each side reads exactly one
                    // message.
                    received[0] = in.readUTF();
                    DataOutputStream out = new DataOutputStream(c.openOutputStream());
                    out.writeUTF(received[0].toUpperCase());
                    out.flush();
                    c.close();
                } catch (Exception e) {
                    received[0] = e.toString();
                }
            }
        };
        peer.start();

        StreamConnection client = (StreamConnection) Connector.open("socket://localhost:" + server.getLocalPort());
        DataOutputStream out = new DataOutputStream(client.openOutputStream());
        out.writeUTF("fix 47.5 8.25");
        out.flush();
        String answer = client.openDataInputStream().readUTF();
        client.close();
        // The timeout keeps a stuck peer from hanging the test; received is read only after the
        // join.
        peer.join(5000);
        server.close();

        assertEquals("fix 47.5 8.25", received[0]);
        assertEquals("FIX 47.5 8.25", answer);
    }
}
