/*
 * Sink that receives log messages as plain strings.
 */
package app.util;

public interface Logger {
    void log(String message);
}
