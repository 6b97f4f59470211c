package app.ftp.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import app.archive.LineReader;

/**
 * Table of the reply templates used to format the responses for the client.
 * 
 * To create a response, use the 'buildReply' method.
 * 
 */
@SuppressWarnings("unchecked")
public class ReplyTable extends Hashtable {
    /**
     * Ctor. Fills the table with the reply templates.
     */
    public ReplyTable() {
        // Keys are "FtpServer.status." plus the status code, optionally followed by "." and a
        // command name; a command-specific entry overrides the plain code.
        put("FtpServer.status.110", "Restart marker reply");
        put("FtpServer.status.120", "Service ready in {0} minutes");
        put("FtpServer.status.125", "Data connection already open; transfer starting");
        put("FtpServer.status.150", "File status okay; about to open data connection");
        put("FtpServer.status.200", "Command {CMD} okay");
        put("FtpServer.status.200.CWD", "Directory changed to {0}");
        put("FtpServer.status.200.CDUP", "Directory changed to {0}");
        put("FtpServer.status.202", "Command {CMD} not implemented, superfluous at this site");
        put("FtpServer.status.211", "System status, or system help reply");
        put("FtpServer.status.211.STAT",
                "FtpServer\n" + "Connected to {0}\n" + "Connected from {1}\n" + "Logged in as {2}\n"
                        + "End of status");
        put("FtpServer.status.212", "Directory status");
        put("FtpServer.status.213", "File status");
        put("FtpServer.status.213.SIZE", "{0}");
        put("FtpServer.status.213.MDTM", "{0}");
        // Embedded newlines make multi-line replies; frameMultiLine adds the status prefixes and
        // the CRLF line endings.
        put("FtpServer.status.214",
                "The following commands are implemented.\n" + "ABOR  APPE  CDUP  CWD   DELE  HELP  LIST  MDTM\n"
                        + "MKD   MODE  NLST  NOOP  PASS  PASV  PORT  PWD\n"
                        + "QUIT  REST  RETR  RMD   RNFR  RNTO  SITE  SIZE\n"
                        + "STAT  STOR  STOU  STRU  SYST  TYPE  USER\n" + "End of help");
        put("FtpServer.status.214.ABOR", "Syntax: ABOR");
        put("FtpServer.status.214.APPE", "Syntax: APPE <sp> <pathname>");
        put("FtpServer.status.214.CDUP", "Syntax: CDUP");
        put("FtpServer.status.214.CWD", "Syntax: CWD <sp> <pathname>");
        put("FtpServer.status.214.DELE", "Syntax: DELE <sp> <pathname>");
        put("FtpServer.status.214.HELP", "Syntax: HELP [<sp> <string>]");
        put("FtpServer.status.214.LIST", "Syntax: LIST [<sp> <pathname>]");
        put("FtpServer.status.214.MDTM", "Syntax: MDTM <sp> <pathname>");
        put("FtpServer.status.214.MKD", "Syntax: MKD <sp> <pathname>");
        put("FtpServer.status.214.MODE", "Syntax: MODE <sp> <mode-code>");
        put("FtpServer.status.214.NLST", "Syntax: NLST [<sp> <pathname>]");
        put("FtpServer.status.214.NOOP", "Syntax: NOOP");
        put("FtpServer.status.214.PASS", "Syntax: PASS <sp> <password>");
        put("FtpServer.status.214.PASV", "Syntax: PASV");
        put("FtpServer.status.214.PORT", "Syntax: PORT <sp> <host-port>");
        put("FtpServer.status.214.PWD", "Syntax: PWD");
        put("FtpServer.status.214.QUIT", "Syntax: QUIT");
        put("FtpServer.status.214.REST", "Syntax: RETR <sp> <marker>");
        put("FtpServer.status.214.RETR", "Syntax: RETR <sp> <pathname>");
        put("FtpServer.status.214.RMD", "Syntax: RMD <sp> <pathname>");
        put("FtpServer.status.214.RNFR", "Syntax: RNFR <sp> <pathname>");
        put("FtpServer.status.214.RNTO", "Syntax: RNTO <sp> <pathname>");
        put("FtpServer.status.214.SITE", "Syntax: SITE <sp> <string>");
        put("FtpServer.status.214.STOR", "Syntax: STOR <sp> <pathname|@temp.tar>");
        put("FtpServer.status.214.STOU", "Syntax: STOU");
        put("FtpServer.status.214.SYST", "Syntax: SYST");
        put("FtpServer.status.214.TYPE", "Syntax: TYPE <sp> <type-code>");
        put("FtpServer.status.214.USER", "Syntax: USER <sp> <username>");
        put("FtpServer.status.214.UNKNOWN", "Unknown command {0}");
        put("FtpServer.status.215", "UNIX Type: FtpServer");
        put("FtpServer.status.220", "Service ready for new user");
        put("FtpServer.status.221", "Service closing control connection");
        put("FtpServer.status.221.QUIT", "Goodbye");
        put("FtpServer.status.225", "Can't open data connection");
        put("FtpServer.status.226", "Closing data connection");
        put("FtpServer.status.227.PASV", "Entering Passive Mode ({0})");
        put("FtpServer.status.230", "User logged in, proceed");
        put("FtpServer.status.250", "Requested file action okay, completed");
        put("FtpServer.status.250.STOU", "Requested file action okay, completed. Generated file: {0}");
        put("FtpServer.status.257.MKD", "\"{0}\" created");
        put("FtpServer.status.257.PWD", "\"{0}\" is current directory");
        // Putting the same key twice just replaces the value, so the table ends up with one PWD
        // entry.
        put("FtpServer.status.257.PWD", "\"{0}\" is current directory");
        put("FtpServer.status.257.RMD", "\"{0}\" deleted");
        put("FtpServer.status.331", "User name okay, need password for {ARG}");
        put("FtpServer.status.331.ANONYMOUS", "Guest login ok, send your complete e-mail address as password");
        put("FtpServer.status.332", "Need account for login");
        put("FtpServer.status.350", "Requested file action pending further information");
        put("FtpServer.status.350.REST", "Restarting at {ARG}. Send STORE or RETRIEVE to initiate transfer");
        put("FtpServer.status.421", "Service not available, closing control connection");
        put("FtpServer.status.425", "Can't open data connection");
        put("FtpServer.status.426", "Connection closed; transfer aborted");
        put("FtpServer.status.431.CWD", "No such directory");
        put("FtpServer.status.450", "Requested file action not taken");
        put("FtpServer.status.451", "Requested action aborted. Local error in processing");
        put("FtpServer.status.452", "Requested action not taken");
        put("FtpServer.status.500", "Syntax error, command {CMD} unrecognized");
        put("FtpServer.status.501", "Syntax error in parameters or arguments");
        put("FtpServer.status.501.REST", "\"{ARG}\" is not a valid argument");
        put("FtpServer.status.501.MLST", "\"{ARG}\" is not a valid pathname");
        put("FtpServer.status.501.MLSD", "\"{ARG}\" is not a valid directory");
        put("FtpServer.status.502", "Command {CMD} not implemented");
        put("FtpServer.status.503", "Bad sequence of commands");
        put("FtpServer.status.504", "Command {CMD} not implemented for that parameter");
        put("FtpServer.status.521.MKD", "\"{0}\" already exists");
        put("FtpServer.status.530", "Access denied");
        put("FtpServer.status.532", "Need account for storing files");
        put("FtpServer.status.550", "Requested action not taken");
        put("FtpServer.status.550.RETR", "File {ARG} unavailable");
        put("FtpServer.status.550.APPE", "File {ARG} unavailable");
        put("FtpServer.status.550.SIZE", "File {ARG} unavailable");
        put("FtpServer.status.550.MDTM", "File {ARG} unavailable");
        put("FtpServer.status.552", "Requested file action aborted");
        put("FtpServer.status.553", "Requested action not taken");
    }

    /**
     * Formats a reply template. The template for '%status_number%.%command%' is used when a request is
     * given and such a template exists, else the one for '%status_number%'. The placeholders '{CMD}' and
     * '{ARG}' are substituted with data from 'request' when it is not <code>null</code>; numbered
     * placeholders are substituted with the matching entry of 'args'.
     * @param status Status number.
     * @param request ftpServer request.
     * @param args The arguments to replace the plain request args.
     * @return The formated string.
     */
    private String formatReply(int status, FtpRequest request, String[] args) {
        String si = "FtpServer.status." + status;
        String template = null;
        // The command-specific template is tried first, for example status 257 with command PWD
        // reads "FtpServer.status.257.PWD"; an unknown code gives an empty message.
        if (request != null)
            template = getTemplate(si + "." + request.getCommand());

        if (template == null)
            template = getTemplate(si);
        if (template == null)
            template = "";

        // parse out the placeholders
        int placeholderStart = template.indexOf('{', 0);
        // A template with no brace pair, or with a '}' before the first '{', is returned
        // unchanged.
        if (placeholderStart == -1)
            return template;
        int placeholderEnd = template.indexOf('}', 0);
        if ((placeholderEnd == -1) || (placeholderStart > placeholderEnd))
            return template;

        StringBuffer result = new StringBuffer();
        result.append(template.substring(0, placeholderStart));
        // Placeholders are replaced left to right, for example "Directory changed to {0}" with
        // args {"/pub"} gives "Directory changed to /pub"; once a later '{' has no closing '}'
        // after it, the rest is copied unchanged.
        do {
            String placeHolderStr = template.substring(placeholderStart + 1, placeholderEnd);
            result.append(substitutePlaceholder(request, args, placeHolderStr));

            int nextPlaceholderStart = template.indexOf('{', placeholderEnd + 1);
            if (nextPlaceholderStart == -1) {
                result.append(template.substring(placeholderEnd + 1));
                break;
            } else {
                int nextPlaceholderEnd = template.indexOf('}', placeholderEnd + 1);
                if ((nextPlaceholderEnd == -1) || (nextPlaceholderStart > nextPlaceholderEnd)) {
                    result.append(template.substring(placeholderEnd + 1));
                    break;
                }

                result.append(template.substring(placeholderEnd + 1, nextPlaceholderStart));
                placeholderStart = nextPlaceholderStart;
                placeholderEnd = nextPlaceholderEnd;
            }
        } while (true);

        return result.toString();
    }

    /**
     * Substitutes a placeholder.
     * @param request ftpServer request
     * @param args Arguments.
     * @param placeHolderStr Placehooder string.
     * @return Resolved placeholder.
     */
    private String substitutePlaceholder(FtpRequest request, String[] args, String placeHolderStr) {
        String substStr = "";
        if (request != null) {
            // CMD and ARG are replaced from the request only when one is given; without a request
            // they go to the numeric lookup and become empty.
            if (placeHolderStr.equals("CMD"))
                return request.getCommand();
            else if (placeHolderStr.equals("ARG"))
                return request.getArgument();
        }

        // Numbered placeholders with no args, with a name that is not a number, or with an index
        // out of range become empty strings.
        if (args == null)
            return "";
        int p;
        try {
            p = Integer.parseInt(placeHolderStr);
        } catch (NumberFormatException ex) {
            return substStr;
        }

        if ((p >= 0) && (p < args.length))
            substStr = args[p];

        return substStr;
    }

    /**
     * Get a response template.
     * @param templateId Template id.
     * @return The template, or null when there is none.
     */
    public String getTemplate(String templateId) {
        return (String) get(templateId);
    }

    /**
     * Creates a reply containing an info text for a client.
     * @param status Status number.
     * @param request The FtpRequest.
     * @param args Arguments to replace the plain request args.
     * @return The framed reply.
     */
    public String buildReply(int status, FtpRequest request, String[] args) {
        return frameMultiLine(formatReply(status, request, args), status);
    }

    /**
     * frameMultiLine formats a multi-lined reply according to ftp protocol specification. The first line
     * is prepended with the status number and a '-', the last line with the status number and a space,
     * the lines inbetween are written without any prefix.
     * @param reply Message.
     * @param status Status code.
     * @return Corrected and prepended multi-line-reply.
     */

    public String frameMultiLine(String reply, int status) {
        // A single-line reply becomes "code text\r\n", for example "220 Service ready for new
        // user\r\n".
        if (reply.indexOf('\n') == -1)
            return (status + " " + reply + "\r\n");

        StringBuffer replySb = new StringBuffer(256);

        // normalize line endings to \r\n as the ftp specification requires
        try {
            // The text is read back line by line so each line can be ended with \r\n, whatever
            // line ending it had.
            byte[] replies = reply.getBytes();
            InputStream sreader = new ByteArrayInputStream(replies);
            LineReader reader = new LineReader(new InputStreamReader(sreader));

            // write reply status number
            replySb.append(String.valueOf(status));
            replySb.append('-');

            String line = reader.readLine();
            String nextLine;

            // write out the first and the middle lines
            while ((nextLine = reader.readLine()) != null) {
                replySb.append(line);
                replySb.append("\r\n");
                line = nextLine;
            }

            // write last line
            replySb.append(String.valueOf(status));
            replySb.append(' ');
            replySb.append(line);
            replySb.append("\r\n");

            reader.close();
        } catch (IOException ex) {
        }
        return replySb.toString();
    }
}
