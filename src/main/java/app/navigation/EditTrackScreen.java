/*
 * Builds the form shown while a track is being recorded and passes each user change to the
 * TrackControls host. The constructor lays out a button row, a name field, a routing checkbox
 * paired with a mode choice, and draw and statistics checkboxes, then restores their last saved
 * state. onScreenChanged maps each control change onto host setters and enforces that routing
 * needs network access and drawing. The save button stores the control state, applies the typed
 * name and stops tracking with true, while cancel and onItemAction stop it with false.
 */
package app.navigation;

import app.archive.FileOperation;
import app.core.PropertyManager;
import k.a.service.ConnectionType;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.ListItem;
import app.ui.ScreenListener;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.Logger2;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.StateManager;
import shared.onyx.microedition.lcdui.VisualisedItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.WeightedItem;

import fendelor.apps.common.AppContext;

public class EditTrackScreen extends VisualisedItem implements ScreenListener,
        ActionListener {

    private TextInputItem nameInput;
    private TrackControls host;
    private ChoiceItem modeChoice;
    private CheckBoxItem routeCheck;
    private CheckBoxItem drawCheck;
    private CheckBoxItem statsCheck;

    /**
     * Choice indexes map one-to-one onto this array because the mode choice is filled from it in
     * order; selectedMode relies on that match.
     */
    private ConnectionType[] routeModes = ConnectionType.values;

    public EditTrackScreen(String defaultname, TrackControls controls) {
        super(StringTable.trackDrawEdit, Visualisation.DISPLAY_AS_WIDGET);

        setItemConfig(this);

        setCommandListener(this);

        this.host = controls;

        try {
            // Seeds the one-time routing accuracy notice as enabled on first run; an existing
            // value, including the false written after the notice was shown, is left untouched.
            String showWarning = PropertyManager.getInstance().getValue("showRoutingWarning");
            if (showWarning == null) {
                PropertyManager.getInstance().putValue("showRoutingWarning", String.valueOf(true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ItemGroup ig = new ItemGroup(
                new WeightedItem[] {
                        new WeightedItem(new ActionWidget(StringTable.lessThan) {
                            @Override
                            protected void onAction() {
                                // resumeAutoTrack reports false when there is nothing to undo, and
                                // that case only produces a warning.
                                boolean undone = host.resumeAutoTrack();
                                if (!undone) {
                                    Logger2.warn(StringTable.errUndoNone);
                                }

                            }

                        }, 1),
                        new WeightedItem(new ActionWidget(StringTable.save) {
                            @Override
                            protected void onAction() {
                                // Control state is stored before the host stops tracking, so the
                                // next screen's constructor can reload the same checkbox and
                                // choice values.
                                StateManager.storeState2("prop-last-draw-state", collectState());
                                saveTrack();
                                host.stopTracking(true);
                            }

                        }, 8),
                        new WeightedItem(new ActionWidget(StringTable.cancel) {
                            @Override
                            protected void onAction() {
                                host.stopTracking(false);
                            }
                        }, 8) });
        ig.attachTo(this);

        nameInput = new TrackNameForm(null, defaultname);
        nameInput.setHint(StringTable.enterTrackName);
        addItem(nameInput);

        modeChoice = new ChoiceItem("", 4);
        for (int i = 0; i < routeModes.length; i++) {
            modeChoice.appendItem(routeModes[i].getLabel(), null);

        }

        routeCheck = new CheckBoxItem(StringTable.withRouting);
        // Routing starts checked when the host already has a profile; the saved state loaded at
        // the end of the constructor may override this default.
        routeCheck.setChecked(controls.getProfile() != null);

        ig = new ItemGroup(
                new WeightedItem[] { new WeightedItem(routeCheck, 1),
                        new WeightedItem(modeChoice, 1) });
        ig.attachTo(this);

        drawCheck = new CheckBoxItem(StringTable.drawTrackLabel);

        drawCheck.setChecked(controls.getRoutingOn());
        addItem(drawCheck);

        statsCheck = new CheckBoxItem(StringTable.statisticsLabel);
        statsCheck.setChecked(controls.getChanged());
        statsCheck.setHighlighted(false);
        addItem(statsCheck);

        // Restore
        Object[] res = collectState();
        // This must run after all four controls exist and hold their host-derived defaults, so
        // that saved values overwrite those defaults.
        StateManager.loadState2("prop-last-draw-state", res);

    }

    private Object[] collectState() {
        // The element order is the key to the saved state: store and load both use this method, so
        // reordering or adding entries changes which saved value lands in which control.
        return new Object[] { routeCheck, modeChoice, statsCheck, drawCheck };
    }

    private ConnectionType selectedMode() {
        // getSelectedIndex may be -1 when nothing is selected; any index outside the array falls
        // back to the first mode instead of throwing.
        int selected = modeChoice.getSelectedIndex();
        ConnectionType m = routeModes[0];
        if (selected >= 0 && selected < routeModes.length) {
            m = routeModes[selected];
        }
        return m;
    }

    private void saveTrack() {
        try {
            String trackName = nameInput.getEditText();
            // A blank or whitespace-only name leaves the host's track name unchanged; otherwise "
            // Ride " becomes Ride.trk inside the tracks directory.
            trackName = trackName.trim();
            if (trackName.length() > 0) {
                host.setTrackName(FileOperation.joinPath(TrackDirectory.getTracksPath(),
                        trackName + ".trk"));
            }

        } catch (Exception ex) {
            Logger2.error(StringTable.errChangeTrackName, ex);
        }
    }

    @Override
    public String getIconName2() {
        return "pager_edittrack.svg";
    }

    @Override
    public void onItemAction(ActionLabel item, WidgetContract i) {
        // Every action label leads here and ends tracking without going through the save path.
        host.stopTracking(false);
    }

    @Override
    public void onScreenChanged(ListItem item) {
        // Both checkbox states are read up front, and the routing flag is then cleared locally
        // when a rule rejects it, so later steps see the corrected value.
        boolean wantDraw = drawCheck.isChecked();
        boolean wantRoute = routeCheck.isChecked();
        if (item == modeChoice) {
            // A new mode only reaches the host while routing is checked; otherwise the profile is
            // set to null.
            host.setProfile(wantRoute ? selectedMode() : null);
        } else if (item == routeCheck || item == drawCheck) {
            // The host's routing-on flag always follows the draw checkbox, whichever of the two
            // boxes changed.
            host.setRoutingOn(wantDraw);

            // Routing is refused without network access and, separately, without drawing; each
            // rejection unchecks the box and warns.
            if (wantRoute && !AppContext.isNetAllowed()) {
                Logger2.warn(StringTable.errNoNetworkRouting);
                routeCheck.setChecked(false);
                wantRoute = false;
            }
            if (wantRoute && !wantDraw) {
                Logger2.warn(StringTable.errRoutingNotPossible);
                routeCheck.setChecked(false);
                wantRoute = false;
            }

            statsCheck.setHighlighted(wantRoute);
            String showWarning = "";
            try {
                showWarning = PropertyManager.getInstance().getValue("showRoutingWarning");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Boolean.valueOf yields true only for the text "true", ignoring case, so the empty
            // default left by a failed lookup suppresses the notice.
            boolean bShowRoutingWarning = Boolean.valueOf(showWarning);
            // The accuracy notice appears only when routing survived the checks, the stored flag
            // is still true, and the current map's nickname is neither of the two named maps.
            if (wantRoute && bShowRoutingWarning &&
                !AppContext.getApp().getMapView().getCurrentMap().getDisplayNickname(false).equals(
                        "OpenStreetMap") &&
                !AppContext.getApp().getMapView().getCurrentMap().getDisplayNickname(false).equals(
                        "OpenCycleMap")) {

                Alerts.showInfoAlert(
                        StringTable.infoHeader,
                        StringTable.routingAccuracyNote
                        );
                // The flag is written as false right after the notice is shown, so the notice
                // appears at most once while the property is kept.
                try {
                    PropertyManager.getInstance().putItem(
                            "showRoutingWarning",
                            String.valueOf(false), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The profile is set last so that it reflects the routing flag after both checks.
            host.setProfile(wantRoute ? selectedMode() : null);
        } else if (item == statsCheck) {
            host.setChanged(statsCheck.isChecked());
        } else if (item == nameInput) {
            // Editing the name applies it to the host at once, using the same rules as the save
            // button.
            saveTrack();
        }

    }

}
