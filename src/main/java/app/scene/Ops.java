package app.scene;

import app.ui.ActionDialog;
import app.ui.ListItem;

/**
 * Operations on {@link ActionDialog}s that are commonly shared.
 */
public final class Ops {
   public static int applyIndex(ActionDialog dialog, int itemIndex, ListItem item) {
      // A non-negative index replaces the item in place and keeps its position; a negative index
      // appends and returns the dialog's new index.
      if (itemIndex >= 0) {
         dialog.removeItem(itemIndex);
         dialog.insertItem(itemIndex, item);
         return itemIndex;
      } else {
         return dialog.addItem(item);
      }
   }

   public static void setEnabled(boolean enabled, ListItem item) {
      // Null items are skipped, so callers can pass optional items.
      if (item == null) return;
      // Enabling is shown by highlighting the item.
      item.setHighlighted(enabled);
   }

   public static void setEnabledPair(boolean enabled, ListItem i1, ListItem i2) {
      setEnabled(enabled, i1);
      setEnabled(enabled, i2);
   }

   public static void setEnabledTriple(boolean enabled, ListItem i1, ListItem i2, ListItem i3) {
      setEnabled(enabled, i1);
      setEnabled(enabled, i2);
      setEnabled(enabled, i3);
   }

   public static void setEnabledQuad(boolean enabled, ListItem i1, ListItem i2, ListItem i3, ListItem i4) {
      setEnabled(enabled, i1);
      setEnabled(enabled, i2);
      setEnabled(enabled, i3);
      setEnabled(enabled, i4);
   }
}
