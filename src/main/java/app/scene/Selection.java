/*
 * set replaces any previous widget, clear resets it to null, and isEmpty reports whether no widget
 * is held.
 */
package app.scene;

import app.ui.WidgetContract;

/**
 * Holds at most one selected widget.
 */
public class Selection {
   private WidgetContract target;

   public void set(WidgetContract node) {
      target = node;
   }

   public void clear() {
      target = null;
   }

   public boolean isEmpty() {
      return target == null;
   }
}
