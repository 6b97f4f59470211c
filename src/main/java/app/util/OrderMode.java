/*
 * Sort option with an id, a display label, a comparator and a descending flag. serialize writes
 * "id;1" or "id;0", and parse splits such text, looks up the mode with the same id among the given
 * modes and applies the flag through withFlag. The descending variant is a new OrderMode whose
 * comparator is wrapped in ReversedComparator, and no instance changes after construction.
 */
package app.util;

public class OrderMode {
    private String id;

    private String label;

    /**
     * True if sorting descending
     */
    private boolean descending = false;

    private ValueComparator comparator;

    public OrderMode(String id, String label, ValueComparator comparator) {

        this.id = id;
        this.label = label;
        // Since descending is still false here, the comparator passed in is never wrapped in
        // ReversedComparator.
        this.comparator = descending ? new ReversedComparator(comparator) : comparator;
    }

    public static OrderMode parse(OrderMode[] orderModes, String s)
            throws Exception {

        // For "name;1" the id is "name" and descending is true; any second field other than "1"
        // means ascending.
        final String[] fields = TextUtils2.splitString(s, ';', 2);

        if (fields.length < 2) {
            throw new Exception("#getOrderModeFromSerializedString - not enough parts:" + fields.length + "\"" + s + "\"!");
        }

        String id = fields[0];
        boolean descending = fields[1].equals("1");

        /* Find id, assume only few modes */
        OrderMode orderMode = null;
        // Linear search where the first matching id wins; an unknown id throws below.
        for (int i = 0; i < orderModes.length; i++) {
            OrderMode m = orderModes[i];
            if (m.getId().equals(id)) {
                orderMode = m;
                break;
            }
        }

        if (orderMode == null) {

            throw new Exception(
                    "#getOrderModeFromSerializedString - no OrderMode found for id \""
                            + id + "\"!");
        }

        return orderMode.withFlag(descending);
    }

    public OrderMode withFlag(boolean flag) {

        if (this.descending == flag) {
            return this;
        } else {
            // The flags differ, so the copy flips descending and wraps the comparator; for
            // example, an ascending mode asked for true comes back descending with a reversed
            // comparator.
            return new OrderMode(this, true);
        }
    }

    public ValueComparator getComparator() {
        return comparator;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDescending() {
        return descending;
    }

    public String serialize() {
        return id + ";" + (descending ? "1" : "0");
    }

    private OrderMode(OrderMode orderMode, boolean descending) {

        this.id = orderMode.id;
        this.label = orderMode.label;
        this.comparator = descending ? new ReversedComparator(orderMode.comparator) : orderMode.comparator;
        this.descending = orderMode.descending;

        if (descending)
            this.descending = !this.descending;
    }
}
