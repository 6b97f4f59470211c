/*
 * Sends a text body as an HTTP POST to the license lookup service URL and returns the response
 * body as a string. Any status other than 200 is thrown as an IOException, and the output stream
 * and connection are closed in the finally block whatever happens.
 */
package app.license.dialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.archive.ServiceUrls;

public class HttpPoster {
    public String post(String content) throws IOException {
        String url = ServiceUrls.getInstance().buildUrl(ServiceUrls.licenseLookup);
        HttpConnection con = null;
        OutputStream op = null;
        try {
            app.util.Logger2.info("Data To Send: " + content, 0);
            // Mode 3 is Connector.READ_WRITE, which the POST needs so it can write the body and
            // then read the reply.
            con = (HttpConnection) Connector.open(url, 3, true);
            con.setRequestMethod("POST");
            op = con.openOutputStream();
            op.write(content.getBytes("UTF-8"));
            int rc = con.getResponseCode();
            if (rc != 200) {
                throw new IOException("HTTP response code: " + rc);
            }
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            app.archive.FileOperation.transfer(con.openInputStream(), bOut);
            byte[] bytes = bOut.toByteArray();
            app.util.Logger2.info("ReceiveBytes-Count: " + bytes.length, 0);
            // Decodes with the platform default charset, although the request body was encoded as
            // UTF-8.
            return new String(bytes);
        }
        finally {
            if (op != null) {
                try {
                    op.close();
                }
                catch (Exception exception) {}
            }
            if (con != null) {
                try {
                    con.close();
                }
                catch (Exception exception) {}
            }
        }
    }
}
