/*
 * Holds one category's search ranking: a priority, where a lower number scores higher in
 * SearchScorer, and a boost flag that unlocks the very large boosted match tiers.
 */
package app.cluster;

import app.poi.model.PoiCategoryRegistry;

public class CategoryPriority{
    private PoiCategoryRegistry.Category category;
    private int priority;
    private boolean boost;
    
    /**
     * Boost defaults to false here.
     */
    public CategoryPriority(PoiCategoryRegistry.Category category, int priority, double buffer) {
        this(category, priority, buffer, false);
    }

    public PoiCategoryRegistry.Category getCategory() {
        return category;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isBoost() {
        return boost;
    }

    @Override
    public String toString(){
        StringBuilder buf = new StringBuilder();
        // A null category, as in the table's default entry, prints as an empty name.
        buf.append(category != null ? category.getName() : "");
        buf.append(" prio: ");
        buf.append(priority);
        buf.append(" boost:");
        buf.append(boost);
        return buf.toString();
    }

    public CategoryPriority(PoiCategoryRegistry.Category category, int priority,
            double buffer, boolean boost) {
        this.category = category;
        this.priority = priority;
        this.boost    = boost;
    }    
}
