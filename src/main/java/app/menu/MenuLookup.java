/*
 * Returns the first child Session of the filter whose preferences item is the very same MenuItem2
 * object, compared by identity rather than equals, or null if none matches.
 */
package app.menu;

import app.util.Filter;
import app.util.MenuItem2;
import app.util.Session;

public final class MenuLookup
{
  public static Session findItemByHelp(Filter filter, MenuItem2 item)
  {
    for (Session session : filter.getChildren())
      if (session.getPreferences() == item)
        return session;
    return null;
  }
}
