package app.log2;

/**
 * Logging sink used by Log2; setLogger swaps the active implementation.
 */
public abstract interface Logger {
  public abstract void info(String paramString);

  public abstract void error(String paramString, Throwable paramThrowable);

  public abstract void printError(String paramString, Throwable paramThrowable);
}
