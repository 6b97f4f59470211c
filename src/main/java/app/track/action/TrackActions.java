/*
 * Collects track actions and shows them as a popup. registerAll creates a fixed set of ten actions
 * and hands each visible one to a Filter. getActionsFor reads the children of the application's
 * track storage, keeps visible TrackActions enabled for the menu type and sorts them by preference
 * order. startAction shows those actions in a popup whose listener carries the application and
 * target.
 */
package app.track.action;

import app.core.IconLoader;
import app.menu.KeyValuePair;
import app.track.menu.AddTrackAction;
import app.track.menu.CombineTrackAction;
import app.track.menu.ImportTrackAction;
import app.track.menu.MergeTrackAction;
import app.track.menu.NavigateToStartAction;
import app.track.menu.OpenTrackFileAction;
import app.track.menu.SaveTrackAction;
import app.track.menu.ShareTrackAction;
import app.track.menu.ShowTrackAction;
import app.track.menu.TrackInfoAction;
import app.util.BackgroundStyle;
import app.util.Filter;
import app.util.Logger2;
import app.util.Session;
import app.util.ObjectList;
import app.util.ValueComparator;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.MapItemOverlay;

public class TrackActions {

    /**
     * Holds the last popup opened by startAction.
     */
    private static MapItemOverlay currentAction;

    public static TrackAction[] getActionsFor(AppHost application, TrackMenuType type) {
        ObjectList actions = new ObjectList();
        application.getTrackStorage().getChildren();
        for (Session menuItem : application.getTrackStorage().getChildren()) {
            if (menuItem instanceof TrackAction) {
                TrackAction action = (TrackAction) menuItem;
                if (action.isVisible() && action.isEnabledFor(type)) {
                    actions.add(action);
                }
            }

        }
        // Ascending by preference order: orders 3 and 1 give 2, so the action with order 1 comes
        // first, and non-TrackAction pairs count as equal.
        actions.sort(new ValueComparator() {

            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof TrackAction && o2 instanceof TrackAction) {
                    TrackAction a1 = (TrackAction) o1;
                    TrackAction a2 = (TrackAction) o2;
                    return a1.getPreferences().getOrder() - a2.getPreferences().getOrder();
                }
                return 0;
            }
        });
        TrackAction[] result = new TrackAction[actions.size()];
        actions.toArray(result);
        return result;
    }

    public static void registerAll(Filter visitor) {
        TrackAction[] menuItems = new TrackAction[] {
                new OpenTrackFileAction(), new ShowTrackAction(), new CombineTrackAction(), new MergeTrackAction(), new NavigateToStartAction(), new AddTrackAction(),
                new ImportTrackAction(), new ShareTrackAction(), new TrackInfoAction(), new SaveTrackAction()
            };

        // A null visitor registers nothing, and each action is handled on its own, so one failure
        // is logged and the rest continue.
        if (visitor != null) {
            for (TrackAction menuItem : menuItems) {
                if (menuItem.isVisible()) {
                    try {
                        visitor.handle(menuItem);
                    } catch (Exception e) {
                        Logger2.logErrorDetail("Register track operation failed '" + menuItem + "'", e);
                    }
                }
            }
        }
    }

    public static void startAction(AppHost application, TrackMenuType type, TrackTarget poi) {
        MapItemOverlay trackActions = new MapItemOverlay(StringTable.trackInfo);
        // The pair holds the application as key and the target as value, the layout
        // TrackAction.invoke reads.
        trackActions.setListener(new KeyValuePair(AppContext.getApp(), poi));
        trackActions.setStyles(IconLoader.defaults.label, BackgroundStyle.WHITE, BackgroundStyle.WHITE);
        trackActions.setItems(TrackActions.getActionsFor(AppContext.getApp(), type), null);
        currentAction = trackActions;
        trackActions.showPopup(null);
    }
}
