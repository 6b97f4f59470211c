/*
 * Defines the two file-list orderings, by case-insensitive name and by modification time, plus
 * helpers that list them, cycle to the next one and parse one from a name.
 */
package app.archive;

import app.util.OrderMode;
import app.util.ValueComparator;

import shared.onyx.lang.StringTable;

public class SortOrders {
  public static final OrderMode byName = new OrderMode("#OrderByName", StringTable.orderByName, new ValueComparator() {
    public int compare(Object a, Object b) {
      return a.toString().toLowerCase().compareTo(b.toString().toLowerCase());
    }
  });
  public static final OrderMode byDate = new OrderMode("#OrderByDate", StringTable.orderByDate, new ValueComparator() {
    public int compare(Object a, Object b) {
      // byDate expects FileList.FileEntry values; any other type fails the cast.
      final FileList.FileEntry fa = (FileList.FileEntry) a;
      final FileList.FileEntry fb = (FileList.FileEntry) b;
      long ma = fa.modified;
      long mb = fb.modified;
      return ma == mb ? 0 : ma < mb ? -1 : 1;
    }
  });

  public static OrderMode[] values() {
    return new OrderMode[]{byName, byDate};
  }

  /**
   * Finds the mode with the same id and returns the one after it, wrapping from byDate to byName;
   * an unknown id runs past the end and also yields byName.
   */
  public static OrderMode next(OrderMode order) {
    OrderMode[] list = values();
    int index = 0;
    while (index < list.length && !list[index].getId().equals(order.getId())) {
      index++;
    }
    index = index + 1;
    return list[index < list.length ? index : 0];
  }

  public static OrderMode fromName(String name) throws Exception {
    return OrderMode.parse(values(), name);
  }
}
