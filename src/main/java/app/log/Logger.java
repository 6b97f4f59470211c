/*
 * Logger whose level methods all have empty bodies, so every message and argument is discarded.
 */
package app.log;

public class Logger {

    public void info(String message, Object... args) {

    }

    public void warn(String message) {

    }

    public void error(String message, Object... args) {

    }

    public void debug(String message, Object... args) {

    }
}
