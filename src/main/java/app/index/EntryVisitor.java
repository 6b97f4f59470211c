/*
 * Callback that receives each group key together with the items sharing it.
 */
package app.index;

import app.util.ObjectList;

public interface EntryVisitor<T> {
   void accept(NamedValue key, ObjectList<T> items);
}
