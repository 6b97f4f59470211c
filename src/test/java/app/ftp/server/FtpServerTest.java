package app.ftp.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnectionFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BufferedReader in;
    private Writer out;

    /** Reads one reply; a multi-line reply ends at the line starting with its code and a space. */
    private String reply() throws IOException {
        String first = in.readLine(), line = first;
        if (first.charAt(3) == '-')
            while (!line.startsWith(first.substring(0, 3) + " "))
                line = in.readLine();
        return line;
    }

    private String cmd(String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
        return reply();
    }

    /** Sends PASV and connects to the data port the reply names. */
    private Socket pasv() throws IOException {
        String r = cmd("PASV");
        assertTrue(r, r.startsWith("227 "));
        String[] p = r.substring(r.indexOf('(') + 1, r.indexOf(')')).split(",");
        assertEquals("127,0,0,1", p[0] + "," + p[1] + "," + p[2] + "," + p[3]);
        return new Socket("127.0.0.1", Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
    }

    private static byte[] readAll(InputStream s) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        s.transferTo(b);
        return b.toByteArray();
    }

    @Test
    public void loginListUploadDownloadAndUnknownCommand() throws Exception {
        Connector.register(new SocketConnectionFactory());
        File root = tmp.newFolder("root");
        new File(root, "sub").mkdir();
        Files.write(new File(root, "notes.txt").toPath(), new byte[] { 1 });
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        FtpContext ctx = new FtpContext(port, root.getPath(), "127.0.0.1");
        ServerListener server = new ServerListener() {
            @Override
            public void onListening() {}
        };
        server.start(ctx);
        Socket control = null;
        for (int i = 0; control == null; i++) {
            try {
                control = new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                if (i > 50)
                    throw e;
                Thread.sleep(100);
            }
        }
        try {
            in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
            out = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
            assertTrue(reply().startsWith("220 "));
            assertTrue(cmd("USER tester").startsWith("331 "));
            assertTrue(cmd("PASS secret").startsWith("230 "));

            byte[] data = new byte[100000];
            new Random(7).nextBytes(data);
            Socket d = pasv();
            assertTrue(cmd("STOR sub/a.bin").startsWith("150 "));
            d.getOutputStream().write(data);
            d.close();
            assertTrue(reply().startsWith("226 "));
            assertArrayEquals(data, Files.readAllBytes(new File(root, "sub/a.bin").toPath()));

            d = pasv();
            assertTrue(cmd("NLST sub").startsWith("150 "));
            assertEquals("a.bin\r\n", new String(readAll(d.getInputStream()), "UTF-8"));
            d.close();
            assertTrue(reply().startsWith("226 "));

            // a file named as the argument lists that file alone
            d = pasv();
            assertTrue(cmd("NLST notes.txt").startsWith("150 "));
            assertEquals("notes.txt\r\n", new String(readAll(d.getInputStream()), "UTF-8"));
            d.close();
            assertTrue(reply().startsWith("226 "));

            d = pasv();
            assertTrue(cmd("RETR sub/a.bin").startsWith("150 "));
            assertArrayEquals(data, readAll(d.getInputStream()));
            d.close();
            assertTrue(reply().startsWith("226 "));

            assertEquals("500 Syntax error, command FOO unrecognized", cmd("FOO bar"));
            assertTrue(cmd("QUIT").startsWith("221 "));
        } finally {
            control.close();
            server.stop();
        }
    }
}
