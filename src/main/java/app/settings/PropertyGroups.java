/*
 * Groups setting keys by the owner of each key's OptionSpec, orders the keys in each group with
 * PropertyKey.ORDER and the groups by the owner's getOrder(), then lets a visitor walk them.
 */
package app.settings;

import app.util.CollectionUtils;
import app.util.KeyedGroup;
import app.util.Logger2;
import app.util.MeasureType;
import app.util.ObjectList;
import app.util.ValueComparator;

public final class PropertyGroups {
    private ObjectList<KeyedGroup<PropertyKey,MeasureType>> groups;

    /**
     * Ascending by owner order: owners with order 2 and 1 put the order-1 group first.
     */
    private static final ValueComparator GROUP_ORDER = new ValueComparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return Integer.compare(((MeasureType)((KeyedGroup)lhs).key).getOrder(), ((MeasureType)((KeyedGroup)rhs).key).getOrder());
        }
    };

    public PropertyGroups(ObjectList<PropertyKey> list) {
        // Every key needs a non-null group, because GROUP_KEY reads getGroup().owner.
        ObjectList<KeyedGroup<PropertyKey,MeasureType>> grouped = CollectionUtils.groupBy(list, PropertyKey.GROUP_KEY);
        CollectionUtils.sortGroups(grouped, PropertyKey.ORDER);
        groups = grouped.sorted(GROUP_ORDER);
    }

    /**
     * Visits every group in order; a failing visit is logged and the remaining groups are still visited.
     */
    public void visitAll(PropertyGroupVisitor visitor) {
        for(KeyedGroup<PropertyKey,MeasureType> group : groups) {
            try {
                visitor.visit(group.key, group.items);
            } catch(Exception e) {
                Logger2.logErrorDetail("Visiting property group failed! " + e.getMessage(), e);
            }
        }
    }
}
