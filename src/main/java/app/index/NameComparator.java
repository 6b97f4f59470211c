package app.index;

import app.util.KeyedGroup;
import app.util.ValueComparator;

/**
 * Order groups by the name of their {@link NamedValue} key, in descending order.
 *
 * @param <T> unused
 */
class NameComparator<T> implements ValueComparator {
   @Override
   public int compare(Object a, Object b) {
      KeyedGroup i1 = (KeyedGroup) a;
      KeyedGroup i2 = (KeyedGroup) b;
      // Keys are taken crosswise (v1 from b, v2 from a) so the comparison runs in descending name
      // order.
      NamedValue v1 = (NamedValue) i2.key;
      NamedValue v2 = (NamedValue) i1.key;
      return v1.name().compareTo(v2.name());
   }
}
