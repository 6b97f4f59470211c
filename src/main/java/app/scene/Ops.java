/*
 * Static helpers that replace or append rows in an ActionDialog and set the highlight on up to
 * four list items at once.
 */
package app.scene;

import app.ui.ActionDialog;
import app.ui.ListItem;

/**
 * Operations on {@link ActionDialog}s that are commonly shared.
 */
public final class Ops {
   /**
    * A non-negative index replaces the row in place and returns that same index; a negative index
    * appends the row and returns whatever addItem returns.
    */
   public static int applyIndex(ActionDialog dialog, int itemIndex, ListItem item) {
      if (itemIndex >= 0) {
         dialog.removeItem(itemIndex);
         dialog.insertItem(itemIndex, item);
         return itemIndex;
      } else {
         return dialog.addItem(item);
      }
   }

   /**
    * Enabling maps to setHighlighted. A null item is skipped, so callers can pass rows that may be
    * absent.
    */
   public static void setEnabled(boolean enabled, ListItem item) {
      if (item == null) return;
      item.setHighlighted(enabled);
   }

   public static void setEnabledPair(boolean enabled, ListItem item1, ListItem item2) {
      setEnabled(enabled, item1);
      setEnabled(enabled, item2);
   }

   public static void setEnabledTriple(boolean enabled, ListItem item1, ListItem item2, ListItem item3) {
      setEnabled(enabled, item1);
      setEnabled(enabled, item2);
      setEnabled(enabled, item3);
   }

   public static void setEnabledQuad(boolean enabled, ListItem item1, ListItem item2, ListItem item3, ListItem item4) {
      setEnabled(enabled, item1);
      setEnabled(enabled, item2);
      setEnabled(enabled, item3);
      setEnabled(enabled, item4);
   }
}
