/*
 * Builds a tabbed form with one tab per item passed to createModel, each tab holding a MenuList,
 * and keeps two tables: item to list, used for titles, and action label to item, used to resolve
 * sub-item actions chosen in a list. Selecting a row in any of its lists hides the tabs. Input
 * calls get fixed answers, and enabling hands the form to the screen taken from the config.
 */
package app.menu2;

import app.platform.AppInitializer;
import app.scene.SelectionListener;
import app.ui.ActionLabel;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.util.BackgroundStyle;
import device.info.DeviceInfo;

import java.util.Hashtable;

public class MenuController
  implements Menu
{
  private onyx.microedition.lcdui.TabPanel form;
  /**
   * Every value is a MenuList, since only createModel fills this table; setTitle relies on that
   * cast.
   */
  private Hashtable<ItemDef, MenuModel> itemViews = new Hashtable();
  private Hashtable<ActionLabel, ItemDef> itemsByKey = new Hashtable();
  private SelectionListener screen;
  private String title;

  public MenuController(MenuConfig config)
  {
    MenuController controller = this;
    form = new onyx.microedition.lcdui.TabPanel()
    {
      public void hideTabs(boolean b)
      {
        super.hideTabs(b);
        controller.setEnabled(false);
      }
    };
    screen = config.getScreen();
  }

  private BitmapImage buildLabel(String title, String hint) {
    // The hint is passed on only when the device is restricted; otherwise the tag is null.
    String h = !fendelor.apps.common.DeviceInfo.getInstance().restricted ? null : hint;

    BitmapImage lab = AppInitializer.getSettings().createRequest(AppInitializer.getSettings().getSettings().tile.withSize(form.getPreferredHeight(), form.getPreferredWidth()).withTag(h), !fendelor.apps.common.DeviceInfo.getInstance().restricted ? BackgroundStyle.BLUE_FLAT : BackgroundStyle.WHITE, title);
    return lab;
  }

  public void setTitle(String title) {
    this.title = title;
    form.setHeader(title);
    for (MenuModel model : itemViews.values())
      ((MenuList)model).setTitle(title);
  }

  public MenuModel createModel(ItemDef item)
  {
    MenuList itemsView = new MenuList(this, item.getKey())
    {
      protected void onItemSelected()
      {
        MenuController.this.form.hideTabs(true);
      }
    };
    if (title != null) {
      itemsView.setTitle(title);
    }

    // On a restricted device the tab gets no text key, only the label image built from the target
    // and key.
    onyx.microedition.lcdui.TabEntry entry = new onyx.microedition.lcdui.TabEntry(!fendelor.apps.common.DeviceInfo.getInstance().restricted ? item.getKey() : null, buildLabel(item.getTarget(), item.getKey()), itemsView);
    form.addTab(entry);
    itemViews.put(item, itemsView);
    return itemsView;
  }

  public void onPointerMoved(int x, int y)
  {
  }

  public boolean onPointerPressed(int x, int y)
  {
    return true;
  }

  public boolean onPointerReleased(int x, int y) {
    return true;
  }

  public boolean onKeyEvent(CanvasGraphics g)
  {
    return false;
  }

  public int getDirection(int a, int d) {
    return 0;
  }

  public boolean isInside(int x, int y, int wi, int hi) {
    return true;
  }

  public boolean isEnabled() {
    return form.isShown();
  }

  public boolean isSelectable()
  {
    return false;
  }

  ItemDef findItem(ActionLabel itemKey) {
    return itemsByKey.get(itemKey);
  }

  ActionLabel createKey(ItemDef item) {
    // Each call registers a new label in itemsByKey, so findItem can map a chosen action back to
    // this item.
    ActionLabel itemKey = new ActionLabel(item.getKey(), 8, 0);
    if (item.getTarget() != null)
      itemKey.setHint(item.getTarget());
    itemsByKey.put(itemKey, item);
    return itemKey;
  }

  /**
   * Only true has an effect here: the form is handed to the screen, if one was configured.
   */
  public void setEnabled(boolean b) {
    if (b)
      if (screen != null)
        screen.setListener(form);
  }
}
