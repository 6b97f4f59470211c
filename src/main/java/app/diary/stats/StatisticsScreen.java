/*
 * Shows a training diary summary: a collapsible settings group with grouping, region and
 * track-type selectors, then a separator and three rows (distance, duration, ascent) for each
 * region the TrackSelector reports. The constructor restores the stored grouping into the model
 * before the view builds its selectors. It then applies the track filter and calls rebuildItems,
 * which clears the screen, shows a loading ticker and starts model.load with this screen as
 * TrackListener. Selection changes go through onSettingsChanged, which rebuilds and saves the
 * grouping only when a model setter reports a change.
 */
package app.diary.stats;

import app.core.IconLoader;
import app.core.PropertyManager;
import app.index.NamedValue;
import app.index.date.DateFormat;
import track.info.TrackSelector;
import track.info.TrackInfo;
import track.info.TrackListener;
import app.navigation.TrackDirectory;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ImageTextItem;
import app.ui.LabeledItem;
import app.ui.ListItem;
import app.ui.ProgressToast;
import app.ui.ScreenListener;
import app.ui.SeparatorWidget;
import app.ui.TextButton;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.screens.TrackListView;
import app.util.BackgroundStyle;
import app.util.Logger2;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.WeightedItem;

public class StatisticsScreen extends LabeledItem implements TrackListener {

    private boolean showTrackName;
    private TrackSelector model;
    private TrackListView trackList;
    /**
     * Holds the StatisticsView selectors and the track list, and its title follows
     * model.describe().
     */
    private CollapsibleGroup settingsList;
    private StatisticsView view;

    private StatisticsScreen(TrackSelector model) {
        super(StringTable.trainingDiary, Visualisation.EMPTY);
        this.model = model;
        loadSettings();

        // This listener is registered before trackList and view exist, which is why
        // onSettingsChanged checks them for null.
        setItemConfig(new ScreenListener() {
            @Override
            public void onScreenChanged(ListItem screen) {
                onSettingsChanged();
            }
        });

        trackList = new TrackListView(true) {
            @Override
            protected void onSelectionChanged(Object item) {
                onSettingsChanged();
            }
        };

        settingsList = new CollapsibleGroup("Einstellungen", new ListItem[0]);
        // Restores the track list selection stored under diary.activity before updateModel reads
        // it.
        trackList.loadProperty("diary.activity");

        // Created after loadSettings so the grouping selector starts on the stored sort order.
        view = new StatisticsView(model);
        updateModel();
        addCommand(DisplayController2.titleStyle);
        setCommandListener(new ActionListener() {
            @Override
            public void onItemAction(ActionLabel label, WidgetContract item) {
                updateDialog();
            }
        });
        rebuildItems();
    }

    private boolean updateModel() {
        return model.setTourFilter(trackList.getTrackItem());
    }

    /**
     * Builds one summary row with icon, key and value side by side, weighted 10, 70 and 20.
     */
    private ListItem createStatisticItem(String icon, String key, String value) {
        BitmapImage bmp = IconLoader.loadIconFor(IconLoader.defaults.icon, BackgroundStyle.BLACK_WHITE_GRADIENT, icon);
        ImageTextItem item = new ImageTextItem(null, bmp, 0, null);
        TextButton keyLabel = new TextButton(null, key);
        TextButton valueLabel = new TextButton(null, value);
        return new ItemGroup(new WeightedItem[]{
                    new WeightedItem(item, 10),
                    new WeightedItem(keyLabel, 70),
                    new WeightedItem(valueLabel, 20)
                });
    }

    private void rebuildItems() {
        setTicker(new ProgressToast(StringTable.loading));

        clearItems();
        settingsList.clearItems();

        // createView rebuilds the selectors from the model each time, so they match the current
        // sort order and region.
        settingsList.addItem(view.createView());
        settingsList.addItem(trackList.getDisplay());
        settingsList.attachTo(this);

        settingsList.setTitle(model.describe());

        // Passes this screen as TrackListener, so region rows from showRegion are appended to the
        // list that clearItems emptied above.
        model.load(this);
    }

    private void loadSettings() {
        try {
            PropertyManager properties = PropertyManager.getInstance();
            // YEAR is the fallback grouping given to fromLabel, and on any exception the error is
            // logged and the model keeps its sort order.
            model.setSortOrder(DateFormat.fromLabel(properties.getValue("diary.groupby"), DateFormat.YEAR));
        } catch (Exception e) {
            Logger2.logErrorDetail("loadSettings " + e.getMessage(), e);
        }
    }

    private void onSettingsChanged() {
        if (model == null) {
            return;
        }

        // the track filter is only applied when the view reports no change
        if (view != null && trackList != null && (view.hasSettingsChanged() || updateModel())) {
            // Rebuild and save happen only when at least one setter reported a change, so an
            // unchanged selection does not reload the model.
            rebuildItems();
            saveSettings();
        }
    }

    private void saveSettings() {
        try {
            PropertyManager properties = PropertyManager.getInstance();
            // Writes the label that loadSettings reads back with DateFormat.fromLabel.
            properties.putValue("diary.groupby", model.getSortOrder().label());
        } catch (Exception e) {
            Logger2.logErrorDetail("saveSettings " + e.getMessage(), e);
        }
    }

    public static void open() {
        try {
            TrackSelector model = new TrackSelector(TrackDirectory.getTracksPath());

            StatisticsScreen card = new StatisticsScreen(model);
            card.show();
        } catch (Exception e) {
            Logger2.error(e.getMessage(), e);
        }
    }

    @Override
    public void addTrack(TrackInfo tour) {

    }

    @Override
    public void finish() {
        // Removes the loading ticker set by rebuildItems.
        setTicker(null);
    }

    @Override
    public void refresh() {
        // Fills the region selector once the model is loaded, and puts the new description in the
        // group title.
        view.updateTrackItem();
        settingsList.setTitle(model.describe());
    }

    @Override
    public void showRegion(NamedValue year, NamedValue month, TrackInfo infos) {
        String category = " (" + infos.getCategory() + ")";
        // The month part is added to the separator title only when showTrackName is set.
        String text = showTrackName ? " - " + month.value() : "";
        Logger2.write("Thread: " + Thread.currentThread());
        addItem(new SeparatorWidget(year.value() + text + category));

        double distance = infos.getLength();
        // Length is divided by 1000 for the kilometre label, so 12345 becomes 12.345 before it is
        // formatted with two decimals.
        double value = distance / 1000;
        addItem(createStatisticItem("statistic_distance.svg", StringTable.tourLengthKm, TextUtils2.formatDecimal(value, 2)));
        // The duration is cast to int for formatMinutesSeconds, so any fraction is dropped.
        addItem(createStatisticItem("statistic_hourglass.svg", StringTable.timeHms, TextUtils2.formatMinutesSeconds((int) infos.getDuration())));
        // The ascent is cast to int, so 152.9 is shown as 152.
        addItem(createStatisticItem("statistic_hoehe_gain.svg", StringTable.ascentLabel, "" + (int) infos.getAltGain()));
    }

    @Override
    public void selectRegion(NamedValue region) {
    }
}
