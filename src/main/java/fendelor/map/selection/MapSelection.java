/*
 * Pairs a layer label with the map kind it is filed under, plus a restricted flag; setRestricted
 * returns this for chaining. MapSelector keeps one of these for each kind a label is filed under.
 */
package fendelor.map.selection;

import app.ui.ActionLabel;

class MapSelection
{
   private ActionLabel layer;
   private MapKind kind;
   private boolean restricted;

   public MapSelection(ActionLabel layer, MapKind kind)
   {
      this.layer = layer;
      this.kind = kind;
   }

   public ActionLabel layer()
   {
      return layer;
   }

   public MapKind kind()
   {
      return kind;
   }

   public boolean isRestricted()
   {
      return restricted;
   }

   public MapSelection setRestricted(boolean flag)
   {
      restricted = flag;
      return this;
   }
}
