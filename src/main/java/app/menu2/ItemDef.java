/*
 * Holds one menu item's key, target, caption, tag, listener, level and optional visibility
 * condition; the with-methods set a field and return the same instance for chaining. It can build
 * a cached command that passes this definition to its listener, and it can copy its condition's
 * result into a MenuEntry's checked state.
 */
package app.menu2;

import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu.Level;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.Session;

public class ItemDef
{
  private MenuItem2 source;
  private String key;
  private String target;
  private String caption;
  private Object tag;
  private ItemListener listener;
  private Level mode = Level.LOW;

  private Condition visibilityCondition;
  private Session command;

  public ItemDef(String key, String target, ItemListener listener)
  {
    this.key = key;
    this.target = target;
    this.listener = listener;
  }

  public void notifyListener(Object data)
  {
    if (listener != null)
      listener.onEvent(data);
  }

  /**
   * Built on the first call with a non-null item and then cached; later calls return it whatever
   * item they pass, so the mode in effect at that first call is the one it keeps.
   */
  public Session getCommand(MenuItem2 item) {
    if ((command == null) && (item != null)) {
      final ItemDef self = this;
      command = new AbstractMenuItem(item, mode)
      {
        public Object invoke(KeyValuePair info, Session session)
        {
          if (self.getListener() != null) {
            self.getListener().onEvent(self);
          }
          return null;
        }
      };
    }
    return command;
  }

  public ItemListener getListener() {
    return listener;
  }

  public String getCaption() {
    return caption;
  }

  public MenuItem2 getSource() {
    return source;
  }

  public Condition getVisibilityCondition() {
    return visibilityCondition;
  }

  public String getTarget() {
    return target;
  }

  public Object getTag() {
    return tag;
  }

  public String getKey() {
    return key;
  }

  public boolean applyVisibility(MenuEntry entry) {
    // Returns true only when the condition's result differs from the entry's checked state, e.g.
    // checked false and isVisible true gives true; no condition, or one that throws, returns false
    // and leaves the entry unchanged.
    if (getVisibilityCondition() != null)
      try {
        boolean newMode = getVisibilityCondition().isVisible();
        boolean modeChanged = newMode != entry.isChecked();
        entry.setChecked(newMode);
        return modeChanged;
      } catch (Exception e) {
        Logger2.logErrorDetail("Hidden check for item \"" + this + "\" failed!", e);
      }
    return false;
  }

  public ItemDef withListener(ItemListener lst)
  {
    listener = lst;
    return this;
  }

  public ItemDef withCaption(String value) {
    caption = value;
    return this;
  }

  public ItemDef withCondition(Condition condition) {
    visibilityCondition = condition;
    return this;
  }

  public ItemDef withMode(Level mode) {
    this.mode = mode;
    return this;
  }

  public ItemDef withTag(Object value) {
    tag = value;
    return this;
  }

  public String toString() {
    return "MenuItemDef(" + getKey() + ")";
  }

  public ItemDef(MenuItem2 aItem, ItemListener lst)
  {
    // Needs a non-null aItem: its name becomes the key, its icon the target and its help key the
    // caption.
    this(aItem.getName(), aItem.getIcon(), lst);
    withCaption(aItem.getHelpKey());
    source = aItem;
  }
}
