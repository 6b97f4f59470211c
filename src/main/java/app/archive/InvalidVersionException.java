/*
 * Signals a version mismatch, with the resource name and both versions in its message.
 */
package app.archive;

public class InvalidVersionException extends Exception {

  public InvalidVersionException(String resourceName, int actualVersion, int expectedVersion) {
    super("InvalidVersion: "+actualVersion+"!="+expectedVersion+" file: "+resourceName);
  }
}
