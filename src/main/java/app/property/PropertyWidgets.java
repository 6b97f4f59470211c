/*
 * Turns actions into list items and later runs the action behind a selected item. addItems appends
 * one ListItem for each action whose isDebug() is true and stores the action in the item's data.
 * runAction reads the data back and dispatches it by type.
 */
package app.property;

import app.actions.ConditionalAction;
import app.core.IconLoader;
import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu2.MenuEntry;
import app.ui.ListScreen;
import app.util.Logger2;

import shared.onyx.microedition.lcdui.ListItem;

import fendelor.apps.common.AppContext;

public final class PropertyWidgets {

   public static void addItems(final ListScreen parent, ConditionalAction[] x) {
      // A null array adds nothing.
      if (x == null) return;
      for (final ConditionalAction i : x) {
         if (i.isDebug()) parent.appendItem(toWidget(i));
      }
   }

   public static boolean runAction(ListItem item, Object messagingRecipient)
   {
      // AbstractMenuItem data is invoked with the app and the recipient; if invoking throws, the
      // error is logged and false is returned. MenuEntry data notifies its listener. Null or other
      // data returns false.
      if (item != null && item.data != null)
      {
         if (item.data instanceof AbstractMenuItem)
         {
            final AbstractMenuItem menuItem = (AbstractMenuItem)item.data;
            try
            {
               menuItem.invoke(new KeyValuePair(AppContext.getApp(), messagingRecipient), menuItem);
               return true;
            }
            catch (Exception e)
            {
               Logger2.error("Execution of '"+menuItem.getAppName()+"' failed! " + e.getMessage(), e);
            }
         }

         else if (item.data instanceof MenuEntry)
         {
            final MenuEntry entry = (MenuEntry)item.data;
            entry.getItem().notifyListener(messagingRecipient);
            return true;
         }
      }
      return false;
   }

   public static ListItem toWidget(ConditionalAction i) {
      ListItem item = new ListItem(i.getAppName(), IconLoader.getBoxedIcon(i.getPreferences().getIcon()), i.getAppVersion(), -1, false, true);
      // Storing the action in data is what lets runAction find and dispatch it later.
      item.data = i;
      return item;
   }
}
