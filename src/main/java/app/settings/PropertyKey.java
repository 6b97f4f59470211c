/*
 * A stored setting entry: the inherited value and record id, the storage it was written to or read
 * from, and an optional OptionSpec that sets its group and its sort position.
 */
package app.settings;

import app.util.Converter;
import app.util.MeasureType;
import app.util.OptionSpec;
import app.util.StoredRecord;
import app.util.ValueComparator;

public class PropertyKey extends StoredRecord {
    /**
     * Set by RecordPropertyStore; together with a non-negative record id it makes write() update
     * the existing record instead of adding a new one.
     */
    public PropertyStorage storage;
    public OptionSpec group = null;

    public PropertyKey(OptionSpec group) {
        // Record id -1 marks an entry not yet stored anywhere.
        super(null, -1);
        this.group = group;
    }

    public PropertyKey(String key, int recordId) {
        super(key, recordId);
    }

    public PropertyKey(String key, OptionSpec group) {
        super(key, -1);
        this.group = group;
    }

    public static final Converter<PropertyKey, MeasureType> GROUP_KEY = new Converter<PropertyKey, MeasureType>() {
        @Override
        public MeasureType convert(PropertyKey value) {
            return value.getGroup().owner;
        }
    };

    /**
     * Sort key for ORDER: the group's flags, or 0 when there is no group. Example: flags 3 sorts
     * before flags 7.
     */
    private int getIndex() {
        return group == null ? 0 : group.flags;
    }

    public static final ValueComparator ORDER = new ValueComparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return Integer.compare(((PropertyKey)lhs).getIndex(), ((PropertyKey)rhs).getIndex());
        }
    };

    public String getKey() {
        return value;
    }

    public OptionSpec getGroup() {
        return group;
    }
}
