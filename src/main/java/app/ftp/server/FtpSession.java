package app.ftp.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.SocketConnection;

import app.archive.LineReader;

/**
 * Base class for an FTP session.<br>
 *
 */
public abstract class FtpSession implements Runnable, ProgressListener {
    /** The context. */
    protected FtpContext context = null;

    /** Reply table. */
    protected ReplyTable replies = null;

    /** The data channel. */
    protected DataChannel dataChannel = null;

    /** The FTP connection. */
    protected SocketConnection connection = null;

    /** Response writer. */
    protected ResponseWriter writer = null;

    /** Session closed flag. */
    protected boolean closed = false;

    /** Acceptor. */
    private FileSystemView acceptor;

    /**
     * Ctor.
     * @param context Context.
     * @param connection Connection.
     */
    public FtpSession(FtpContext context, SocketConnection connection) {
        this.context = context;
        this.replies = context.getReplies();
        this.connection = connection;
        this.acceptor = context.createAcceptor();
    }

    /**
     * Closes the data channel.
     */
    protected void closeDataChannel() {
        if (dataChannel != null)
            dataChannel.dispose();
    }

    /**
     * Get the FileSystemView.
     * @return The FileSystemView.
     */
    protected FileSystemView getAcceptor() {
        return acceptor;
    }

    /**
     * Processes a command.
     * @param request Request.
     * @param in Response output.
     * @throws IOException
     */
    public void processCommand(FtpRequest request, ResponseWriter in) throws IOException {
        // Every exception from a command, IOException included, first sends a 500 reply, so the
        // client always gets an answer before the session reacts to the failure.
        try {
            String cmd = request.getCommand();
            context.self().debug("FTP-Command received: " + request.getCommand());
            executeCommand(cmd, request, in);
        } catch (Exception e) {
            // Send command not recognized
            in.write(replies.buildReply(500, request, null));

            // Only IOException is rethrown, which ends the read loop in run(); any other exception
            // is logged and the session keeps reading commands.
            if (e instanceof IOException)
                throw (IOException) e;
            else
                context.self().logException(e);
        }
    }

    @Override
    public void run() {
        LineReader in = null;

        try {
            context.self().info("Handling new request from " + connection.getAddress());
            // The data channel is created before the streams are opened, so closeDataChannel() in
            // the finally block has something to dispose even when opening the input fails.
            dataChannel = new DataChannel(context);

            InputStream inStream = connection.openInputStream();
            in = new LineReader(new InputStreamReader(inStream, "UTF-8"));
            writer = new ResponseWriter(connection, context);

            // session start
            writer.write(replies.buildReply(220, null, null));
            // The loop stops on end of stream (null line), on a read or write IOException, or once
            // a command sets closed; closed is checked only after a command has been processed.
            do {
                String line = in.readLine();
                if (line == null)
                    break;

                // Blank lines are skipped without a reply.
                if (!line.equals(""))
                    processCommand(new FtpRequest(line), writer);
            } while (!closed);
        } catch (Exception ex) {
            context.self().logException(ex);
        } finally {
            // Cleanup runs in this order whatever way the loop ended; a null reader or writer
            // reaches these calls when setup failed part way.
            IoUtils.closeReader(in);
            IoUtils.closeWriter(writer);
            closeDataChannel();
        }
    }

    /**
     * Executes an FTP command.
     * @param cmd Command.
     * @param request Request.
     * @param response Response output.
     * @throws Exception
     */
    protected abstract void executeCommand(String cmd, FtpRequest request, ResponseWriter response) throws Exception;

    /**
     * @see ProgressListener#onProgress(int)
     */
    @Override
    public void onProgress(int progress) {}

}
