/*
 * Contract behind Log2: one info method and two error methods, each error method taking a message
 * and an optional throwable.
 */
package app.log2;

public abstract interface Logger {
  public abstract void info(String msg);

  public abstract void error(String msg, Throwable err);

  public abstract void printError(String msg, Throwable err);
}
