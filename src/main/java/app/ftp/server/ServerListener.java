package app.ftp.server;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

/**
 * Accepts FTP control connections. It can run on its own thread through <code>start(context)</code> or
 * block in <code>acceptLoop(context)</code>.
 */
public class ServerListener implements Runnable, ConnectionHandler.ConnectionListener {

    /** Is server running flag. */
    private boolean running;

    /** The the context object. */
    private FtpContext context;

    /** The server side connection. */
    private ServerSocketConnection serverConnection;

    /** The thread. */
    private Thread thread;

    /**
     * Ctor.
     */
    public ServerListener() {
        running = false;
        context = null;
        serverConnection = null;
        thread = null;
    }

    /**
     * Connects through an active socket connection.
     * @param address Host address.
     * @param localPort Port number.
     * @return Socket.
     * @throws java.io.IOException
     */
    public static SocketConnection connectSocket(String address, int localPort) throws IOException {
        String url = "socket://" + address + ":" + localPort;
        SocketConnection toReturn = (SocketConnection) Connector.open(url);
        return toReturn;
    }

    /**
     * Opens an incoming connection.
     * @param localPort Port number.
     * @return Server connection.
     * @throws IOException
     */
    public static ServerSocketConnection openServerConnection(int localPort) throws IOException {
        String url = "socket://" + ":" + localPort;
        ServerSocketConnection toReturn = (ServerSocketConnection) Connector.open(url);
        return toReturn;
    }

    /**
     * Action when an exception happens on the acception listening part of the server.
     * @param e Exception.
     */
    public void onAcceptError(Exception e) {
        throw null;
    }

    /**
     * Action to perform when the server starts listening.
     */
    public void onListening() {
        throw null;
    }

    /**
     * Returns the local address of the server side connection.
     * @return The local address, or null when no server connection is open.
     */
    public String getLocalAddress() throws IOException {
        if (serverConnection != null) {
            return serverConnection.getLocalAddress();
        }
        return null;
    }

    /**
     * Enters the accept loop. Opens a server connection through 'openServerConnection'. If accepting a
     * connection fails while the server is still running, 'onAcceptError' is called.
     * @param ct FTP context.
     * @throws IOException
     */
    public void acceptLoop(FtpContext ct) throws IOException {
        this.context = ct;
        this.serverConnection = openServerConnection(ct.getPort());

        // onListening and onAcceptError throw a NullPointerException here, which ends acceptLoop
        // unless a subclass overrides them.
        onListening();

        // Use the listening connection's local address when none is configured
        if ((context.getAddress() == null) || (context.getAddress().length() == 0)) {
            this.context.self().info("SetSelfAddress: " + getLocalAddress());
            ct.setAddress(getLocalAddress());
        }

        SocketConnection con = null;
        running = true;
        while (running) {
            context.self().info("Waiting on port " + context.getPort() + "...");
            try {
                con = (SocketConnection) serverConnection.acceptAndOpen();
            } catch (Exception ex) {
                this.context.self().warning("acceptAndOpen() - " + ex.getMessage());
                // An accept failure after stop() has cleared running is expected, because closing
                // the listener interrupts acceptAndOpen; in every case the loop ends.
                if (running)
                    // Handles the error by method
                    onAcceptError(ex);
                break;
            }

            // checks that we are still running. There is no sync criteria.
            if (!running)
                break;

            context.self().info("Incoming Connection");
            // Each accepted connection runs on its own thread, so a slow session does not block
            // further accepts.
            ConnectionHandler conHandler = new ConnectionHandler(ct, con);
            conHandler.setListener(this);
            (new Thread(conHandler)).start();
        }

        context.self().info("Server exited.");
    }

    /**
     * Starts the server on a new thread.
     * @param ctx Context.
     */
    public void start(FtpContext ctx) {
        this.context = ctx;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Stops the server.
     */
    public void stop() {
        try {
            // running is cleared before the listener is closed so the accept loop treats the
            // resulting failure as a shutdown.
            running = false;
            if (serverConnection != null)
                serverConnection.close();
        } catch (Exception ex) {
            this.context.self().warning("stop() " + ex.getMessage());
        }
    }

    /**
     * Starts accepting connections.
     */
    @Override
    public void run() {
        try {
            // Exceptions from acceptLoop, including a failed listener open, are only logged and
            // the thread ends.
            acceptLoop(context);
        } catch (Exception ex) {
            this.context.self().warning("run() - " + ex.getMessage());
        }
    }
}
