/*
 * Base for menu entries that also act as a Session: each holds a help item and a Level, derives
 * the app name and version from that help item, and leaves invoke to subclasses. The constructor
 * rejects a null item or one without an icon. It stores the starting level twice, so
 * getInitialType keeps returning it after setType changes the current one.
 */
package app.menu;

import app.util.MenuItem2;
import app.util.Session;
import app.util.Tristate;

public abstract class AbstractMenuItem
  implements Session
{
  private Level type;
  private Level initialType;
  private MenuItem2 helpInfo;

  public AbstractMenuItem(MenuItem2 menuItem, Level level)
  {
    this.helpInfo = menuItem;
    this.type = level;
    if (menuItem == null)
      throw new RuntimeException("helpInfo must not be null!");
    if (menuItem.getIcon() == null)
      throw new RuntimeException("iconName must not be null!");
    this.initialType = level;
  }

  @Override
  public String getAppName()
  {
    // The constructor rejects a null item, so this guard matters only if a subclass overrides
    // getPreferences.
    if (getPreferences() != null)
      return getPreferences().getName();
    return null;
  }

  @Override
  public String getAppVersion()
  {
    // The version comes from the help item's help key; there is no separate version field.
    if (getPreferences() != null)
      return getPreferences().getHelpKey();
    return null;
  }

  @Override
  public Level getConnection()
  {
    return this.type;
  }

  @Override
  public MenuItem2 getPreferences()
  {
    return this.helpInfo;
  }

  @Override
  public Tristate getProgressTracker()
  {
    return Tristate.OFF;
  }

  public Level getInitialType()
  {
    return this.initialType;
  }

  @Override
  public boolean isVisible()
  {
    return true;
  }

  public void setType(Level level)
  {
    this.type = level;
  }

  @Override
  public abstract Object invoke(KeyValuePair pair, Session session)
    throws Exception;

  public boolean isDebug()
  {
    return true;
  }
}
