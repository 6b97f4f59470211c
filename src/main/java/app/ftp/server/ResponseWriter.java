/*
 * Sends reply text to the FTP client over the control connection's output stream, flushing after
 * every write so a reply leaves at once. FtpSession creates one per session and writes each reply
 * built by ReplyTable.buildReply through it.
 */
package app.ftp.server;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.io.SocketConnection;

/**
 * The class ResponseWriter.
 */
public class ResponseWriter extends Writer {

    /** Output stream. */
    private OutputStreamWriter out;

    /**
     * Ctor.
     * @param connection ftpServer connection.
     * @param context Context.
     * @throws IOException
     */
    public ResponseWriter(SocketConnection connection, FtpContext context) throws IOException {
        // No charset is passed, so text is encoded with the platform's default encoding.
        out = new OutputStreamWriter(connection.openOutputStream());
    }

    /**
     * @see java.io.Writer#close()
     */
    @Override
    public void close() throws IOException {
        // Closing the OutputStreamWriter also closes the connection output stream opened in the
        // constructor.
        out.close();
    }

    /**
     * @see java.io.Writer#flush()
     */
    @Override
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * @see java.io.Writer#write(char[])
     */
    @Override
    public void write(char[] cbuf) throws IOException {
        out.write(cbuf);
        // Without this flush a reply could stay in the writer's buffer while the client waits for
        // it.
        out.flush();
    }

    /**
     * @see java.io.Writer#write(char[], int, int)
     */
    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        out.write(cbuf, off, len);
        out.flush();
    }

    /**
     * @see java.io.Writer#write(int)
     */
    @Override
    public void write(int c) throws IOException {
        out.write(c);
        out.flush();
    }

    /**
     * @see java.io.Writer#write(java.lang.String)
     */
    @Override
    public void write(String str) throws IOException {
        out.write(str);
        // FtpSession sends whole framed replies through this overload, so a multi-line reply goes
        // out in one flush.
        out.flush();
    }

    /**
     * @see java.io.Writer#write(java.lang.String, int, int)
     */
    @Override
    public void write(String str, int off, int len) throws IOException {
        out.write(str, off, len);
        out.flush();
    }
}
