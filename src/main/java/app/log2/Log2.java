/*
 * Static front for logging: every call goes to one shared Logger, which starts as a ConsoleLogger
 * and can be swapped with setLogger. Each call catches any Exception the logger throws and prints
 * it with its stack trace, so such an Exception never reaches the caller.
 */
package app.log2;

public class Log2
{
  /**
   * Replaced through setLogger, which never stores null.
   */
  private static Logger logger = new ConsoleLogger();

  public static void error(String msg)
  {
    printError(msg, null);
  }

  public static void printError(String msg, Throwable error)
  {
    try
    {
      logger.printError(msg, error);
    } catch (Exception e) {
      System.out.println("Logging error failed! '" + e + "'");
      e.printStackTrace();
    }
  }

  /**
   * Unlike printError, this reaches the logger through its error method.
   */
  public static void errorWithCause(String msg, Throwable error) {
    try {
      logger.error(msg, error);
    } catch (Exception e) {
      System.out.println("Logging error failed! '" + e + "'");
      e.printStackTrace();
    }
  }

  public static void info(String msg) {
    try {
      if (logger != null)
        logger.info(msg);
    }
    catch (Exception e) {
      System.out.println("Logging info failed! '" + e + "'");
      e.printStackTrace();
    }
  }

  /**
   * Passing null restores a fresh ConsoleLogger rather than turning logging off.
   */
  public static void setLogger(Logger theLogger) {
    if (theLogger != null)
      logger = theLogger;
    else
      logger = new ConsoleLogger();
  }
}
