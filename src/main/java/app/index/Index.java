/*
 * Groups a list of items by the NamedValue each one converts to, then hands every group to a
 * visitor in descending order of key name, as NameComparator orders it.
 */
package app.index;

import app.util.Converter;
import app.util.CollectionUtils;
import app.util.KeyedGroup;
import app.util.ObjectList;
import app.util.ValueComparator;

public class Index<T> {
   private Converter<T, NamedValue> keyExtractor;
   private final ValueComparator comparator = new NameComparator<>();

   public Index(Converter<T, NamedValue> keyExtractor) {
      this.keyExtractor = keyExtractor;
   }

   public void forEachSorted(ObjectList<T> items, EntryVisitor<T> visitor) {
      // Groups named "b" and "a" are visited "b" first; the key is cast back to NamedValue before
      // it is passed on.
      for (KeyedGroup group : CollectionUtils.groupBy(items, keyExtractor).sorted(comparator)) {
         visitor.accept((NamedValue) group.key, group.items);
      }
   }
}
