/*
 * Carries the HTTP status code of a failed response inside an IOException.
 */
package app.archive;

import java.io.IOException;

public class HttpStatusException extends IOException {
  public int statusCode;

  public HttpStatusException(int responseCode, String message) {
    super(message);
    this.statusCode = responseCode;
  }
}
