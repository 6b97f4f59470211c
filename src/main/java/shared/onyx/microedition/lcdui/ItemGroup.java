/*
 * Builds a ButtonRow from weighted list items after removing entries that are null or hold no
 * item. The factories wrap two or four list items with a count of 1 each, or pass two prepared
 * entries through. All routes end in the constructor, so the filtering applies to every group made
 * here.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ListItem;
import app.util.ObjectList;
import onyx.microedition.lcdui.ButtonRow;

/**
 * Group of weighted items; entries without an item are dropped.
 */
public class ItemGroup extends ButtonRow {

    public ItemGroup(WeightedItem[] items) {
        super(withoutNulls(items));
    }

    /**
     * A null item gives an entry that the constructor drops, so passing one null yields a one-item
     * group.
     */
    public static ItemGroup ofItems(final ListItem item1, final ListItem item2) {
        return new ItemGroup(new WeightedItem[]{
            new WeightedItem(item1, 1),
            new WeightedItem(item2, 1)
        });
    }

    public static ItemGroup ofFour(
        ListItem first,
        ListItem second,
        ListItem third,
        ListItem fourth
    ) {
        return new ItemGroup(new WeightedItem[]{
            new WeightedItem(first, 1),
            new WeightedItem(second, 1),
            new WeightedItem(third, 1),
            new WeightedItem(fourth, 1)
        });
    }

    /**
     * Either entry may be null or empty; the constructor drops it.
     */
    public static ItemGroup ofEntries(WeightedItem first, WeightedItem second) {
        return new ItemGroup(new WeightedItem[]{
            first, second
        });
    }

    /**
     * An entry counts as empty when it is null itself or its item field is null; a zero count
     * alone does not make it empty.
     */
    private static boolean isNullEntry(WeightedItem w) {
        if (w == null) {
            return true;
        }
        if (w.item == null) {
            return true;
        }
        return false;
    }

    /**
     * The first pass only looks for an empty entry, so an array with none is returned as is,
     * without a copy. Otherwise a second pass collects the kept entries in their order into a new
     * array. Example: {a, null, b} becomes {a, b}, while {a, b} comes back unchanged. A null array
     * throws a NullPointerException in the loop.
     */
    private static WeightedItem[] withoutNulls(WeightedItem[] items) {
        boolean needRemove = false;
        for (WeightedItem w : items) {
            if (isNullEntry(w)) {
                needRemove = true;
                break;
            }
        }
        if (needRemove) {
            ObjectList<WeightedItem> h = new ObjectList<WeightedItem>();
            for (WeightedItem w : items) {
                if (!isNullEntry(w)) {
                    h.add(w);
                }
            }
            WeightedItem[] n = new WeightedItem[h.size()];
            h.toArray(n);
            items = n;
        }
        return items;
    }
}
