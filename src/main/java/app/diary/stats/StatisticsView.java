/*
 * Keeps two selectors, one for the DateFormat grouping and one for a region. It builds them from
 * the TrackSelector and pushes their selections back into it.
 */
package app.diary.stats;

import app.index.NamedValue;
import app.index.date.DateFormat;
import track.info.TrackSelector;
import app.ui.ListItem;

import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.ObjectList;
import shared.onyx.microedition.lcdui.WeightedItem;

public class StatisticsView {

    private TrackSelector model;
    private ObjectList groupByItem;
    private ObjectList trackItem;

    public StatisticsView(TrackSelector model) {
        this.model = model;
    }

    private void createGroupByItem() {
        groupByItem = new ObjectList("");
        groupByItem.addArray(DateFormat.values());
        groupByItem.selectItem(model.getSortOrder());
    }

    private void createTrackItem() {
        trackItem = new ObjectList("");
        updateTrackItem();
        trackItem.selectItem(model.getRegion());
    }

    private DateFormat selectedGroupBy() {
        return (DateFormat) groupByItem.getSelectedItem();
    }

    private NamedValue selectedTrack() {
        // Under YEAR grouping no region applies, so null is returned and hasSettingsChanged clears
        // the region in the model.
        if (trackItem != null && selectedGroupBy() != DateFormat.YEAR) {
            return (NamedValue) trackItem.getSelectedItem();
        }
        return null;
    }

    public boolean hasSettingsChanged() {
        boolean refresh = model.setSortOrder(selectedGroupBy());
        // setRegion comes first in the || so it runs even when the sort order already changed.
        refresh = model.setRegion(selectedTrack()) || refresh;
        return refresh;
    }

    public ListItem createView() {
        createGroupByItem();
        createTrackItem();

        // YEAR shows only the grouping list, and other groupings put both selectors side by side
        // at half width each.
        if (model.getSortOrder() == DateFormat.YEAR) {
            return groupByItem;
        } else {
            return new ItemGroup(new WeightedItem[]{
                        new WeightedItem(groupByItem, 50),
                        new WeightedItem(trackItem, 50),});
        }
    }

    public void updateTrackItem() {
        // Fills the list only once, while it is still empty and after the model has loaded.
        if (trackItem != null && trackItem.size() == 0 && model.isLoaded()) {
            trackItem.addCollection(model.listRegions(DateFormat.YEAR));
        }
    }
}
