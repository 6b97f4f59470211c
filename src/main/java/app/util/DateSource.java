/*
 * Supplies the current date through a single method.
 */
package app.util;

import java.util.Date;

public interface DateSource {
  public Date currentDate();
}
