/*
 * Logger that writes lines to standard output; error simply delegates to printError.
 */
package app.log2;

public class ConsoleLogger
  implements Logger
{
  public void info(String msg)
  {
    System.out.println("INFO: " + msg);
  }

  public void error(String msg, Throwable err)
  {
    printError(msg, err);
  }

  public void printError(String msg, Throwable err)
  {
    // A null err still prints, as the text null between the quotes, but no stack trace follows.
    System.out.println("ERROR: " + msg + "'" + err + "'");
    if (err != null)
      err.printStackTrace();
  }
}
