/*
 * Callback that PropertyGroups.visitAll calls once per group, with the group's owner and its keys
 * in order.
 */
package app.settings;

import app.util.MeasureType;
import app.util.ObjectList;

public interface PropertyGroupVisitor {
    public void visit(MeasureType owner, ObjectList<PropertyKey> items);
}
