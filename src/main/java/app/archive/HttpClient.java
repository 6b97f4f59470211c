/*
 * Sends HTTP GET and POST requests and returns the response body as bytes, using one of two paths.
 * Plain http URLs go through a hand-written HTTP/1.1 client on a socket that is kept open:
 * sendRequest parses the URL, writes the request and parses the status and headers, and readBody
 * then reads a fixed-length or chunked body. https URLs, URLs rewritten from the httpx scheme and
 * URLs containing one fixed substring use HttpConnection instead. fetchWithRetry picks the path,
 * makes up to two attempts and drops the socket after failures. The static interrupted flag lets
 * another thread stop a running read, and ProgressReporter receives byte counts from both paths.
 */
package app.archive;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

import app.util.Logger2;
import app.util.PropertyMap2;
import app.util.TextUtils2;

public class HttpClient {
  /**
   * Shared client created lazily by getInstance and dropped by resetInstance.
   */
  public static HttpClient instance;
  /**
   * Appended to the error message when a response lacks an HTTP/1.x status line.
   */
  static StringBuffer ee = new StringBuffer();
  /**
   * Port of the current socket; 8080 until setServer parses a URL, which sets 80 when the URL
   * gives no port.
   */
  private int port;
  private String host;
  private DataInputStream input;
  private OutputStream output;
  private SocketConnection socket;
  private ProgressReporter progress;
  /**
   * Set from outside to abort a read; each request clears it at the start, and the read that
   * notices it clears it again and throws InterruptedException.
   */
  public static boolean interrupted;

  /**
   * Opens the socket on first use; returns null if the socket could not be opened, which makes
   * sendRequest return null.
   */
  private DataInputStream getInput() throws IOException {
    if (this.input == null) {
      openSocket();
      if (this.socket != null) {
        this.input = this.socket.openDataInputStream();
      }
    }
    return this.input;
  }

  public static HttpClient getInstance() {
    if (instance == null) {
      instance = new HttpClient();
    }
    return instance;
  }

  public HttpClient() {
    this.progress = new ProgressReporter();
    this.port = 8080;
  }

  /**
   * Creates a ResponseHolder when the caller passes none, because readBody needs the parsed
   * headers to detect chunked encoding.
   */
  private synchronized byte[] requestViaSocket(String url, byte[] content, Map<String, String> headers, HttpClient.ResponseHolder response, boolean compress) throws Exception {
    interrupted = false;
    int[] out = new int[1];
    if (response == null) {
      HttpClient.ResponseHolder hp = new HttpClient.ResponseHolder();
      response = hp;
    }
    InputStream stream = sendRequest(url, content, headers, out, response);
    return this.readBody(stream, out[0], response.headers);
  }

  private byte[] requestViaConnector(String url, byte[] content, Map<String, String> headers, HttpClient.ResponseHolder response, boolean compress) throws Exception {
    interrupted = false;
    // Opened for reading and writing, with timeout exceptions enabled.
    HttpConnection c = (HttpConnection) Connector.open(url, 3, true);
    InputStream er = null;
    try {
    // A body switches the method to POST; without one the connection's default GET is used.
    if (content != null) {
      c.setRequestMethod("POST");
    }

    c.setRequestProperty("User-Agent", "ape");
    if (headers != null) {
      for (String key : headers.keySet()) {
        c.setRequestProperty(key, headers.get(key));
      }
    }
    if (content != null) {
      OutputStream os = c.openOutputStream();
      os.write(content);
      os.close();
    }
    // Stays 1 when the header is missing or cannot be parsed; the value only feeds progress
    // reports.
    int contentLength = 1;
    try {
      String s = c.getHeaderField("Content-Length");
      if (s != null && s.length() > 0) {
        contentLength = Integer.valueOf(s);
      }
    } catch (Exception e) {
      Logger2.error("Content-Length failed! '" + url + "'! " + e.getMessage(), e);
    }

    er = c.openDataInputStream();
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    int responseCode = c.getResponseCode();
    // Only 200 counts as success here; any other code, including other 2xx codes, throws
    // HttpStatusException, which fetchWithRetry does not retry.
    switch (responseCode) {
      case 200:
        byte[] buffer = new byte[2048];
        int count = 0;

        int length;
        this.progress.reset();
        // Reads to end of stream rather than to contentLength.
        while ((length = er.read(buffer, 0, buffer.length)) >= 0) {
          count += length;
          if (interrupted) {
            interrupted = false;
            throw new InterruptedException();
          }

          this.progress.report(count, contentLength, null);
          bo.write(buffer, 0, length);
        }

        this.progress.finish();
        return bo.toByteArray();
      default:
        throw new HttpStatusException(responseCode, "Failed: " + responseCode + " \"" + this.host + url + "\"");
    }
    } finally {
      if (er != null) {
        try {
          er.close();
        } catch (Exception e) {
        }
      }
      try {
        c.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * A full http URL updates host and port, which may close the old socket, and is reduced to its
   * path; a bare path reuses the current host. Returns the stream positioned at the body, with the
   * Content-Length in outContentLength[0], or null when no socket could be opened.
   */
  private synchronized DataInputStream sendRequest(String url, byte[] content, Map<String, String> headers, int[] outContentLength, HttpClient.ResponseHolder response) throws Exception {
    if (url.startsWith("http://")) {
      String[] stream = splitUrl(url);
      this.setServer(stream[0]);
      url = stream[1];
    }

    if (this.host == null) {
      throw new Exception("No Host specified, either pass a fully http url, or specify a server during construction!");
    }
    OutputStream stream1 = this.getOutput();
    DataInputStream stream2 = this.getInput();
    if (stream1 != null && stream2 != null) {
      writeRequest(stream1, this.host, url, headers, content);
      PropertyMap2 headers1 = this.readHeaders(stream2);
      if (response != null) {
        response.headers = headers1;
      }
      int contentLength = headers1.getInt("Content-Length");
      // The request sends its path as FeedbackUrl; a different value in the reply means the reply
      // does not answer this request, so the attempt fails and fetchWithRetry resets the socket.
      String feedback = (String) headers1.get("FeedbackUrl");
      if (feedback != null && feedback.length() > 0 && !url.equals(feedback)) {
        throw new Exception("FeedbackUrl check failed: requested URL: \"" + url + "\" got-feedback: \"" + feedback + "\"!");
      }

      // Before throwing, skips the bytes available right now so less of the failed body is left on
      // the kept-alive socket.
      if (!headers1.get("responsecode").equals("200")) {
        stream2.skip((long) stream2.available());
        throw new HttpStatusException(headers1.getInt("responsecode"), "Failed: " + headers1.get("responsecode") + " " + headers1.get("responseinfo") + " \"" + this.host + url + "\"");
      }

      if (outContentLength != null && outContentLength.length == 1) {
        outContentLength[0] = contentLength;
        return stream2;
      }

      throw new Exception("ret_contentLength must not be null and size must be 1!");
    }
    return null;
  }

  private OutputStream getOutput() throws IOException {
    if (this.output == null) {
      openSocket();
      if (this.socket != null) {
        this.output = this.socket.openOutputStream();
      }
    }

    return this.output;
  }

  /**
   * Connects lazily to host:port; a failure is only logged and leaves socket null.
   */
  private synchronized SocketConnection openSocket() {
    if (this.socket == null) {
      try {
        this.socket = (SocketConnection) Connector.open("socket://" + this.host + ":" + this.port, 3, true);
        if (this.socket != null) {
          this.socket.setSocketOption((byte) 100, 3000);
        }
      } catch (Exception e) {
        Logger2.error("Socket Err", e);
      }
    }

    return this.socket;
  }

  /**
   * Closes the shared client's socket and drops the client so that the next getInstance builds a
   * fresh one.
   */
  public static void resetInstance() {
    if (instance != null) {
      instance.closeStreams();
      instance = null;
    }
  }

  /**
   * Treats a URL as reachable when the connection opens and a status can be read, whatever that
   * status is; any exception means unreachable.
   */
  public static boolean isReachable(String url) {
    HttpConnection con = null;
    InputStream in = null;
    try {
      con = (HttpConnection) Connector.open(url);
      con.setRequestMethod("GET");
      in = con.openInputStream();
      con.getResponseCode();
      return true;
    } catch (Exception e) {
      Logger2.write("E: " + e + " url = " + url);
      return false;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
        }
      }

      if (con != null) {
        try {
          con.close();
        } catch (Exception e) {
        }
      }

    }
  }

  /**
   * Reads exactly length bytes and reports progress after each read; length 500 gives 50-byte
   * reads, length 100000 gives 2048-byte reads, and length 0 returns an empty array. End of stream
   * throws EOFException and more than 1000 zero-byte reads throw. After an interrupt the partial
   * data is discarded, the flag is cleared and InterruptedException is thrown.
   */
  private byte[] readBlock(InputStream in, int length) throws Exception {
    byte[] ret = null;
    if (in != null) {
      if (length < 0) {
        throw new IOException("Invalid block length: " + length);
      }
      ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 2048));
      int bytesRead = 0;
      // read in steps of a tenth (at most the buffer size), at least one byte at a time
      int maxbuffer = Math.max(1, length / 10);
      byte[] buffer = new byte[Math.min(maxbuffer, 2048)];
      this.progress.reset();
      int emergancy = 0;

      int b;
      while (!interrupted && bytesRead < length) {
        int available = length - bytesRead;
        b = in.read(buffer, 0, Math.min(available, buffer.length));

        if (b < 0) {
          throw new EOFException("count err");
        }

        data.write(buffer, 0, b);
        bytesRead += b;
        this.progress.report(bytesRead, length, null);
        if (b == 0) {
          ++emergancy;
        }

        if (emergancy > 1000) {
          this.progress.reset();
          throw new Exception("readBlockFromStream - Ermergeny exit, read 0 bytes to often!");
        }
      }

      this.progress.finish();
      ret = data.toByteArray();
      if (interrupted) {
        interrupted = false;
        throw new InterruptedException();
      }
    }

    return ret;
  }

  /**
   * Returns one line ended by CRLF, without the CR or LF. A bare CR is skipped and a LF without a
   * preceding CR is dropped without ending the line. End of stream returns what was read so far,
   * possibly empty, and a line longer than about 1000 bytes throws.
   */
  private String readLine(InputStream in) throws Exception {
    StringBuffer ret = new StringBuffer();
    char chLast = 32;
    int emergancy = 1000;

    while (true) {
      while (true) {
        int b = in.read();
        if (b < 0) {
          return ret.toString();
        }

        char c = (char) b;
        if (c == '\n') {
          if (chLast == '\r') {
            return ret.toString();
          }
        } else if (c != '\r') {
          ret.append(c);
        }

        if (emergancy < 0) {
          throw new Exception("No valid header line found within 1000 bytes.");
        }

        emergancy--;
        chLast = c;
      }
    }
  }

  /**
   * Decodes chunks only when Transfer-Encoding equals "chunked", ignoring case; otherwise reads
   * exactly contentLength bytes.
   */
  private byte[] readBody(InputStream in, int contentLength, PropertyMap2 headers) throws Exception {
    if (in == null) {
      return null;
    } else if (!headers.getString("Transfer-Encoding").toLowerCase().equals("chunked")) {
      return this.readBlock(in, contentLength);
    } else {
      ByteArrayOutputStream data = new ByteArrayOutputStream();

      while (!interrupted) {
        // Chunk size line is hex, e.g. "1a" is 26 bytes; a size of 0 ends the body, and trailers
        // are skipped up to the closing blank line.
        int nextChunkSize = TextUtils2.parseHex(this.readLine(in));
        if (nextChunkSize == 0) {
          while (this.readLine(in).length() != 0) {
          }
          break;
        }

        byte[] chunk = this.readBlock(in, nextChunkSize);
        data.write(chunk, 0, chunk.length);
        if (!interrupted) {
          // Consumes the CRLF that follows each chunk's data before the next size line.
          this.readLine(in);
        }
      }

      return data.toByteArray();
    }
  }

  /**
   * The status line must start with HTTP/1.1 or HTTP/1.0. The code is taken from characters 9 to
   * 11 and the reason from 13 on, so "HTTP/1.1 404 Not Found" gives 404 and "Not Found"; these are
   * stored as responsecode, responseinfo and httpversion (11 or 10). Header names are kept as sent
   * and values trimmed, up to the first empty line.
   */
  private PropertyMap2 readHeaders(InputStream in) throws Exception {
    PropertyMap2 props = new PropertyMap2();
    String headerLine = this.readLine(in);
    int httpversion = 0;
    if (headerLine.startsWith("HTTP/1.1")) {
      httpversion = 11;
    } else if (headerLine.startsWith("HTTP/1.0")) {
      httpversion = 10;
    }

    if (httpversion == 0) {
      throw new Exception("Response does not start with HTTP/1.X: \"" + headerLine + "\" EE:" + ee);
    } else {
      int responseCode = Integer.valueOf(headerLine.substring(9, 12));
      String responseInfo = headerLine.substring(13);
      props.put("responsecode", String.valueOf(responseCode));
      props.put("responseinfo", responseInfo);
      props.put("httpversion", String.valueOf(httpversion));

      while ((headerLine = this.readLine(in)) != null && headerLine.length() != 0) {
        // A line without ':' makes substring throw StringIndexOutOfBoundsException.
        int p = headerLine.indexOf(":");
        props.put(headerLine.substring(0, p), headerLine.substring(p + 1).trim());
      }

      return props;
    }
  }

  /**
   * Parses "host[:port]" with default port 80, for example "host:8081" gives port 8081. Closes the
   * current socket when host or port changes so the next request reconnects, and returns whether
   * it did so.
   */
  private boolean setServer(String server) {
    int newPort = 80;
    int colpos = server.indexOf(":");
    if (colpos >= 0) {
      newPort = Integer.valueOf(server.substring(colpos + 1));
      server = server.substring(0, colpos);
    }

    boolean closeSocket = false;
    if (this.port != newPort) {
      this.port = newPort;
      closeSocket = true;
    }

    if (this.host == null || !this.host.equals(server)) {
      this.host = server;
      closeSocket = true;
    }

    if (closeSocket) {
      this.resetConnection();
    }

    return closeSocket;
  }

  private static String[] splitUrl(String url) throws Exception {
    if (!url.startsWith("http://")) {
      throw new Exception("Unkown protcol, must start with http://!");
    } else {
      int slashIndex = url.indexOf("/", 7);
      if (slashIndex <= 0) {
        throw new Exception("Could not extract host from url \"" + url + "\"");
      } else {
        return new String[]{url.substring(7, slashIndex).toLowerCase(), url.substring(slashIndex)};
      }
    }
  }

  /**
   * Writes the request head as one block: request line, Host unless the caller supplies one,
   * Content-Length for a body, caller headers, fixed User-Agent, Accept and keep-alive headers,
   * and FeedbackUrl carrying the path. Then come the blank line and the body.
   */
  private static void writeRequest(OutputStream out, String host, String url, Map<String, String> headers, byte[] content) throws IOException {
    StringBuffer query = new StringBuffer();
    if (content == null) {
      query.append("GET ");
    } else {
      query.append("POST ");
    }

    query.append(url);
    query.append(" HTTP/1.1\r\n");
    if (headers == null || !headers.containsKey("Host")) {
      query.append("Host: ");
      query.append(host);
      query.append("\r\n");
    }

    if (content != null) {
      query.append("Content-Length: ");
      query.append(content.length);
      query.append("\r\n");
    }

    if (headers != null) {
      for (String key : headers.keySet()) {
        query.append(key + ": " + headers.get(key));
        query.append("\r\n");
      }
    }

    query.append("User-Agent: ape\r\n");
    query.append("Accept: text/html, image/png, image/jpeg, image/gif, */*;q=0.1\r\n");
    query.append("Connection: keep-alive\r\n");
    query.append("FeedbackUrl: ").append(url).append("\r\n");
    query.append("\r\n");
    out.write(query.toString().getBytes());
    if (content != null) {
      out.write(content);
    }

    out.flush();
  }

  public byte[] fetch(String url, byte[] content, Map<String, String> headers, HttpClient.ResponseHolder response) {
    return this.fetchWithRetry(url, content, headers, response, false);
  }

  /**
   * https is detected before the httpx rewrite, and both use HttpConnection. Up to two attempts
   * are made; after a general failure the socket is reset so the next attempt reconnects, and if
   * both attempts fail null is returned. InterruptedException and HttpStatusException are rethrown
   * unchecked, without a retry.
   */
  public synchronized byte[] fetchWithRetry(String url, byte[] content, Map<String, String> headers, HttpClient.ResponseHolder responseHolder, boolean recall) {
    boolean useConnector = false;
    boolean isHttps = url.startsWith("https://");
    if (url.startsWith("httpx://")) {
      url = url.replace("httpx://", "http://");
      useConnector = true;
    }

    if (url.contains("openslope")) {
      useConnector = true;
    }

    byte[] result = null;

    for (int i = 0; i < 2; ++i) {
      try {
        if (!isHttps && !useConnector) {
          result = this.requestViaSocket(url, content, headers, responseHolder, recall);
        } else {
          result = this.requestViaConnector(url, content, headers, responseHolder, recall);
        }

        break;
      } catch (InterruptedException e) {
        // An interrupted read leaves the socket in the middle of a response, so it is closed
        // before rethrowing.
        this.resetConnection();
        throw sneakyThrow(e);
      } catch (HttpStatusException e) {
        // A status error ends the request at once, and the socket is not reset.
        throw sneakyThrow(e);
      } catch (Exception e) {
        this.resetConnection();
      }
    }

    return result;
  }

  public synchronized void resetConnection() {
    this.closeStreams();
  }

  /**
   * Closes input, output and socket, ignoring errors, and clears all three so the next request
   * opens a new socket.
   */
  public void closeStreams() {
    if (this.input != null) {
      try {
        this.input.close();
      } catch (Throwable e) {
      }
    }

    if (this.output != null) {
      try {
        this.output.close();
      } catch (Throwable e) {
      }
    }

    if (this.socket != null) {
      try {
        this.socket.close();
      } catch (Throwable e) {
      }
    }

    this.input = null;
    this.output = null;
    this.socket = null;
  }

  public void setListener(ProgressListener listener) {
    this.progress.setListener(listener);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Receives the parsed response headers on the socket path; the HttpConnection path leaves it
   * untouched.
   */
  public static class ResponseHolder {
    public PropertyMap2 headers;
  }
}
