package app.menu;

import app.util.Filter;
import app.util.MenuItem2;
import app.util.Session;

public final class MenuLookup
{
  /**
   * Matches by identity, not equals, so only the very same MenuItem2 instance is found; returns
   * null when no child matches.
   */
  public static Session findItemByHelp(Filter paramFilter, MenuItem2 paramMenuItem2)
  {
    for (Session localSession : paramFilter.getChildren())
      if (localSession.getPreferences() == paramMenuItem2)
        return localSession;
    return null;
  }
}
