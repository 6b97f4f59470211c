package app.ftp.server;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

/**
 * The data communication channel.<br>
 * The sockets can be established in active or passive mode.<br>
 * Active mode: the server establishes the connection to the client.<br>
 * Passive mode: the server opens a socket and starts listening on this.
 * Then the client establishes a connection to the server port.
 */
class DataChannel {
    /**
     * The static class variable nextPort holds the next available port
     */
    private static int nextPort = 60000;

    /** Context. */
    private FtpContext context = null;

    /**
     * Socket for the data transfer.
     */
    private SocketConnection socket = null;

    /**
     * This Socket is for accepting the data connections
     */
    private ServerSocketConnection serverConnection = null;

    /** The port number. */
    private int port = 0;

    /** The IP address. */
    private String address = null;

    /** The local port. */
    private int localPort = 0;

    /** The active mode flag. */
    private boolean activeMode = false;

    /** The passive mode flag. */
    private boolean passiveMode = false;

    /**
     * Ctor.
     * @param context Context.
     */
    public DataChannel(FtpContext context) {
        this.context = context;
    }

    /**
     * Allocates the next available port.
     * @return Port number.
     */
    private int allocatePort() {
        // nextPort is shared by all channels, so the decrement is locked on the class; ports count
        // down from 60000, one per call, and are never given back.
        synchronized (DataChannel.class) {
            return nextPort--;
        }
    }

    /**
     * Closes this datachannel.
     */
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex) {
                context.self().logException(ex);
            }
            // Fields are cleared even when close() throws, so later calls do not close the same
            // socket again.
            socket = null;
        }

        if (serverConnection != null) {
            try {
                serverConnection.close();
            } catch (Exception ex) {
                context.self().logException(ex);
            }

            serverConnection = null;
        }
    }

    /**
     * Disposes this DataChannel.
     */
    public void dispose() {
        close();
    }

    /**
     * Opens the Connection
     * @return Null on errors
     */
    public SocketConnection openConnection() {
        try {
            // Active Mode
            if (activeMode)
                socket = ServerListener.connectSocket(address, localPort);
            else if (passiveMode) {
                // Passive Mode
                context.self().debug("Before Accept");
                // This blocks until the client connects to the passive port.
                socket = (SocketConnection) serverConnection.acceptAndOpen();
                context.self().debug("After Accept");
            }
        } catch (Exception e) {
            context.self().logException(e);
            socket = null;
        }
        return socket;
    }

    /**
     * Returns the local port.
     * @return The local port.
     */
    public int getLocalPort() {
        return localPort;
    }

    /**
     * Sets active mode: openConnection then connects to the client's address and port.
     * @param address Client address.
     * @param port Client port.
     */
    public void openActive(String address, int port) {
        close();
        this.address = address;
        this.localPort = port;
        activeMode = true;
        passiveMode = false;
    }

    /**
     * Opens the server socket waiting for a data connection at passive mode.
     * @return Success state.
     */
    public boolean openPassive() {
        boolean success = false;
        int attempt = 0;

        // Any earlier socket or listener is closed first so that only one passive listener per
        // channel stays open.
        close();
        try {
            // Create a new SocketPort
            while (attempt < 20) {
                try {
                    if (port == 0) {
                        port = allocatePort();
                        context.self().debug("SocketPort: " + port);
                    }
                    int discretePort = port;
                    context.self().debug("Before-CreatePassive Socket:" + discretePort);
                    serverConnection = ServerListener.openServerConnection(discretePort);
                    break;
                } catch (Exception ex) {
                    if (attempt > 18)
                        throw ex;
                    else {
                        port = 0;
                        attempt++;
                    }
                }
            }
            // localPort is read from the opened listener and not from the allocated number, so
            // getLocalPort reports the port actually bound.
            localPort = serverConnection.getLocalPort();
            context.self().info("After-CreatePassive Socket:" + localPort);

            // set Parameter
            activeMode = false;
            passiveMode = true;

            success = true;
        } catch (Exception ex) {
            // On failure the modes are left as they were and false is returned.
            serverConnection = null;
            context.self().logException(ex);
        }

        return success;
    }
}
