package app.ftp.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

import app.archive.FileOperation;

/**
 * One FTP session: runs the commands listed by reply 214 on the session's FileSystemView. Any
 * user name and password are accepted.
 */
public class ConnectionHandler extends FtpSession {

    /**
     * Told about the file a command is about to open.
     */
    public interface ConnectionListener {
        /**
         * Does nothing by default, so a listener need not override it.
         */
        default void onFileEvent(String fileName) {
        }
    }

    private ConnectionListener listener;

    /** The logged in user. */
    private String user;

    /** Path given by RNFR, waiting for RNTO. */
    private String renameFrom;

    public ConnectionHandler(FtpContext context, SocketConnection connection) {
        super(context, connection);
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the file an argument names, or returns null when it lies outside the root and the
     * aliases.
     */
    private FileConnection openFile(String arg) throws IOException {
        String path = getAcceptor().toAbsolutePath(arg);
        // The permission check comes first, so a path outside the root is neither reported to the
        // listener nor opened.
        if (!getAcceptor().isPermitted(path, true))
            return null;
        if (listener != null)
            listener.onFileEvent(path);
        // The caller owns the returned connection and must close it.
        return (FileConnection) Connector.open(path);
    }

    /**
     * Sends 150 and opens the data connection; sends 425 and returns null when that fails.
     */
    private SocketConnection openData(FtpRequest request, ResponseWriter out) throws IOException {
        // 150 goes out before the connection is tried, so on failure the client sees 150 then 425,
        // and the caller must not reply again.
        out.write(replies.buildReply(150, request, null));
        SocketConnection data = dataChannel.openConnection();
        if (data == null)
            out.write(replies.buildReply(425, request, null));
        return data;
    }

    @Override
    protected void executeCommand(String cmd, FtpRequest request, ResponseWriter out) throws Exception {
        FileSystemView fs = getAcceptor();
        String arg = request.getArgument();
        String[] args = null;
        // Every branch that does not return sets status, and the single reply at the end uses it.
        int status;
        FileConnection file = null;
        if (cmd.equals("USER")) {
            // The name is only kept for STAT; PASS answers 230 whatever is given, even without a
            // USER first.
            user = arg;
            status = 331;
        } else if (cmd.equals("PASS")) {
            status = 230;
        } else if (cmd.equals("SYST")) {
            status = 215;
        } else if (cmd.equals("NOOP") || cmd.equals("TYPE") || cmd.equals("MODE") || cmd.equals("STRU")) {
            status = 200;
        } else if (cmd.equals("HELP")) {
            // HELP writes its own reply and returns, skipping the common reply at the end.
            out.write(replies.buildReply(214, arg == null ? null : new FtpRequest(arg), null));
            return;
        } else if (cmd.equals("STAT")) {
            status = 211;
            args = new String[] {context.getAddress(), connection.getAddress(), user};
        } else if (cmd.equals("PWD")) {
            status = 257;
            args = new String[] {fs.getCurrentDirectory()};
        } else if (cmd.equals("CWD") || cmd.equals("CDUP")) {
            // CDUP is handled as CWD with "..", and both reply with the current directory.
            status = fs.changeDirectory(cmd.equals("CDUP") ? ".." : arg) ? 200 : 431;
            args = new String[] {fs.getCurrentDirectory()};
        } else if (cmd.equals("PASV")) {
            status = 425;
            if (dataChannel.openPassive()) {
                int port = dataChannel.getLocalPort();
                status = 227;
                // Reply form h1,h2,h3,h4,p1,p2: port 50021 gives 195,101 since 195*256+101 =
                // 50021. The address must be dotted IPv4.
                args = new String[] {context.getAddress().replace('.', ',') + "," + (port >> 8) + "," + (port & 255)};
            }
        } else if (cmd.equals("PORT")) {
            String[] p = arg.split(",");
            dataChannel.openActive(p[0] + "." + p[1] + "." + p[2] + "." + p[3],
                    Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim()));
            status = 200;
        } else if (cmd.equals("LIST") || cmd.equals("NLST")) {
            // openData has already replied 425, so return without a second reply.
            SocketConnection data = openData(request, out);
            if (data == null)
                return;
            try {
                Writer w = new OutputStreamWriter(data.openOutputStream(), "UTF-8");
                // LIST writes long lines and NLST names only; 550 when the listing fails.
                status = (cmd.equals("LIST") ? fs.listLong(arg, w) : fs.listEntries(arg, w)) ? 226 : 550;
                // Flush before the data channel closes, or listing text still buffered in the
                // writer is lost.
                w.flush();
            } finally {
                // The data connection is closed whatever happens; the 226 or 550 then goes over
                // the control connection.
                dataChannel.close();
            }
        } else if (cmd.equals("RETR")) {
            status = 550;
            file = openFile(arg);
            if (file != null && file.exists() && !file.isDirectory()) {
                SocketConnection data = openData(request, out);
                if (data == null)
                    return;
                try {
                    FileOperation.transfer(file.openInputStream(), data.openOutputStream());
                } finally {
                    file.close();
                    // Cleared so the close at the end of the method does not close it a second
                    // time.
                    file = null;
                    dataChannel.close();
                }
                // Reached only when the transfer returned; an exception leaves the method without
                // any reply.
                status = 226;
            }
        } else if (cmd.equals("STOR") || cmd.equals("APPE")) {
            status = 550;
            file = openFile(arg);
            // Unlike RETR, a missing file is allowed; it is created only once the data connection
            // is up.
            if (file != null && !file.isDirectory()) {
                SocketConnection data = openData(request, out);
                if (data == null)
                    return;
                try {
                    if (!file.exists())
                        file.create();
                    OutputStream os = cmd.equals("APPE") ? file.openOutputStream(0) : file.openOutputStream();
                    FileOperation.transfer(data.openInputStream(), os);
                    // Closing os here finishes the stored data before the file connection closes.
                    os.close();
                } finally {
                    file.close();
                    file = null;
                    dataChannel.close();
                }
                status = 226;
            }
        } else if (cmd.equals("DELE")) {
            file = openFile(arg);
            status = 550;
            // Directories are refused here; RMD removes them.
            if (file != null && file.exists() && !file.isDirectory()) {
                file.delete();
                status = 250;
            }
        } else if (cmd.equals("MKD") || cmd.equals("RMD")) {
            file = openFile(arg);
            // MKD and RMD reply with the path as the client sees it.
            args = new String[] {fs.toDisplayPath(arg)};
            status = 550;
            if (file != null && cmd.equals("MKD"))
                status = file.exists() ? 521 : file.mkdir() ? 257 : 550;
            else if (file != null && file.isDirectory()) {
                file.delete();
                // Success is judged by the directory being gone afterwards.
                status = file.exists() ? 550 : 257;
            }
        } else if (cmd.equals("RNFR")) {
            file = openFile(arg);
            // A failed RNFR clears any earlier source, so a following RNTO gets 503.
            renameFrom = null;
            status = 550;
            if (file != null && file.exists()) {
                // The argument is kept, not the absolute path, so RNTO resolves it again against
                // the directory current at that time.
                renameFrom = arg;
                status = 350;
            }
        } else if (cmd.equals("RNTO")) {
            status = 503;
            if (renameFrom != null) {
                file = openFile(renameFrom);
                status = fs.isPermitted(arg, false) ? 250 : 550;
                if (status == 250)
                    file.rename(fs.toAbsolutePath(arg));
                // Cleared whether or not the rename was allowed, so every RNTO needs its own RNFR.
                renameFrom = null;
            }
        } else if (cmd.equals("SIZE") || cmd.equals("MDTM")) {
            file = openFile(arg);
            status = 550;
            if (file != null && file.exists()) {
                status = 213;
                // 213 carries the length in bytes for SIZE or the modification time for MDTM.
                args = new String[] {cmd.equals("SIZE") ? String.valueOf(file.length())
                        : FtpDates.formatTimestamp(new Date(file.lastModified()))};
            }
        } else if (cmd.equals("QUIT")) {
            status = 221;
            // Marks the session for closing; the 221 reply below is still written first.
            closed = true;
        } else {
            // A command from the help list that is not handled here is not implemented; any
            // other is unknown.
            status = replies.getTemplate("FtpServer.status.214." + cmd) != null ? 502 : 500;
        }
        // Closes any connection a branch left open before the reply.
        if (file != null)
            file.close();
        out.write(replies.buildReply(status, request, args));
    }
}
