/*
 * Wraps a StreamConnection opened through Connector from a URL and exposes only its input stream
 * to the GPS code. The URL is opened either by the String constructor or by writeLine, and close
 * releases the stream and the connection and then calls AppContext.init().
 */
package app.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import app.util.Logger2;

import app.gps.GpsStream;

import fendelor.apps.common.AppContext;

public class BtGpsReader implements GpsStream
{

    String url;
    StreamConnection connection;
    InputStream inputStream = null;
    OutputStream outputStream = null;

    public BtGpsReader()
    {

    }

    /**
     * Failures are logged and rethrown; if the input stream cannot be opened, the connection is
     * closed first so it is not left open.
     */
    private void open(String url) throws IOException
    {
        this.url = url;
        connection = null;
        try
        {
            connection = (StreamConnection) Connector.open(url);
        }
        catch (Exception e)
        {
            Logger2.logErrorDetail("BtGpsReader- open failed! Url:\"" + this.url + "\"", e);
            throw e;
        }
        try
        {
            inputStream = connection.openInputStream();
        }
        catch (Exception e)
        {
            Logger2.logErrorDetail("BtGpsReader- openInputStream() failed! (" + this.url + ")", e);
            if (connection != null) connection.close();
            throw e;
        }
    }

    @Override
    public void writeLine(String text) throws IOException
    {
        // The text is taken as a URL to open, replacing the current connection fields.
        open(text);
    }

    @Override
    public InputStream openStream()
    {
        // Null until open has succeeded, and again after close.
        return inputStream;
    }

    @Override
    public boolean isReady()
    {
        return false;
    }

    @Override
    public void close()
    {
        // Each resource is closed in its own try so one failure does not keep the others open;
        // errors are ignored.
        try
        {
            if (inputStream != null) inputStream.close();
        }
        catch (Exception e)
        {
        }
        try
        {
            if (outputStream != null) outputStream.close();
        }
        catch (Exception e)
        {
        }
        try
        {
            if (connection != null) connection.close();
        }
        catch (Exception e)
        {
        }
        outputStream = null;
        inputStream = null;
        connection = null;
        // Runs on every close, after the fields have been reset.
        AppContext.init();
    }

    @Override
    public String readLine()
    {
        return null;
    }

    @Override
    public String toString()
    {
        return url;
    }

    public BtGpsReader(String text) throws IOException
    {
        open(text);
    }

}
