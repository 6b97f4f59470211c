/*
 * A list widget that ties each added row to a caller-supplied path object. postItem moves each add
 * onto the UI thread, where putDialogItem builds a ListItem, appends it with addModel and stores
 * pathInfo under the index that call returns. getPathInfo later looks the object up by that row
 * index.
 */
package app.ui2;

import app.ui.BitmapImage;
import app.ui.ActionLabel;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;

import java.util.Hashtable;

class FileDialog extends ItemWidget
{
  /**
   * Maps Integer row index to the row's pathInfo; an index never stored gives null from
   * getPathInfo.
   */
  private Hashtable entries = new Hashtable();
  
  public FileDialog(String name, int size)
  {
    super(name, size);
  }
  
  private void putDialogItem(String name, BitmapImage icon, Object pathInfo, boolean autoClose, TextResolver selectable, ActionLabel[] cmds)
  {
    ListItem i = null;
    // With a resolver the label is normalized and its translated text fills the third ListItem
    // argument; without one that text is empty.
    if (selectable != null)
    {
      i = new ListItem(selectable.normalize(name), icon, selectable.translate(name), -1, true);      
    } else
    {
      i = new ListItem(name, icon, "", -1, true);      
    }
    // Rows that carry commands are shown bold, which marks them as actionable.
    if (cmds != null)
    {
      i.bold = true;
      i.actions = cmds;
    }
    int index = addModel(i);
    Integer ind = new Integer(index);
    // If addModel returns an index already stored, the newer pathInfo replaces the old one.
    entries.put(ind, pathInfo);      
  }
  
  public Object getPathInfo(int index)
  {
    Integer ind = new Integer(index);
    return entries.get(ind);
  }
  
  public String toString()
  {
    return "FileDialog(" + super.toString() + ")";
  }

  public void postItem(final String name, final BitmapImage icon, final Object pathInfo, final boolean autoClose, final TextResolver selectable, final ActionLabel[] cmds)
  {    
    DisplayController2.runOnUiThread(new Runnable()
    {
      public void run()
      {
        putDialogItem( name,  icon,  pathInfo,  autoClose,  selectable,  cmds);
      }
    });
  }
}
