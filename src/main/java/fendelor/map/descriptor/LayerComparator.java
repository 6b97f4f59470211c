/*
 * Orders multi-maps by ascending kind; any pair where either object is not a MultiMap compares as
 * equal.
 */
package fendelor.map.descriptor;

import app.util.ValueComparator;

public class LayerComparator implements ValueComparator
{
   // //////////////////////////////////////
   // Abstract : ValueComparator
   // //////////////////////////////////////

   @Override
   public int compare(Object o1, Object o2)
   {
      if (o1 instanceof MultiMap && o2 instanceof MultiMap)
      {
         MultiMap first = (MultiMap) o1;
         MultiMap second = (MultiMap) o2;
         // E.g. kinds 1 and 3 give -2, so kind 1 sorts first.
         return first.kind - second.kind;
      }
      return 0;
   }
}
