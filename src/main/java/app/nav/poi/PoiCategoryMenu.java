/*
 * Menu for inserting a navigation point at the map view's current position. The constructor lists
 * every NavNode type except the "no turn" node and keeps a matching Runnable for each row. The
 * default command runs the Runnable of the selected row.
 */
package app.nav.poi;

import app.core.IconLoader;
import device.info.DeviceInfo;
import app.geo.Coordinate;
import app.nav.NavNode;
import app.nav.turn.TurnIcons;
import app.poi.Poi;
import app.poi.model.PoiCategoryRegistry;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import app.util.ObjectList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;
import fendelor.apps.common.AppContext;

public class PoiCategoryMenu extends ItemWidget {

	private static final ActionLabel poiIcon = new ActionLabel("#1", 4, 1);

	/**
	 * Kept in step with the menu rows: both are appended in the same loop pass, so row i runs the
	 * action at index i.
	 */
	private ObjectList<Runnable> actions;

	private void fillCategories() {
		ObjectList<NavNode> poiTypes = NavNode.getAll();
		this.actions = new ObjectList<Runnable>();
		for (NavNode poiType : poiTypes) {
			if (poiType == TurnIcons.noTurn) continue;
			this.addModel(makeCategoryItem(poiType));
			this.actions.append(makeAction(poiType));
		}
	}

	private ListItem makeCategoryItem(NavNode poiType) {
		BoxSpec parentSpec = DeviceInfo.instance.getViewport().icon;
		return new ListItem(poiType.getLabel(), IconLoader.loadIconFor(parentSpec, BackgroundStyle.SMALL_WHITE, poiType.getDescription()), poiType.getShortLabel(), -1, false, true);
	}

	/**
	 * Creates a nameless waypoint-flag Poi at the map position, tags it with the node type and
	 * posts it to the action queue with a map lock release task; with no position nothing happens.
	 */
	private Runnable makeAction(final NavNode poiType) {
		return new Runnable() {
			@Override
			public void run() {
				Coordinate pos = AppContext.getApp().getMapView().getPosition();
				if (pos != null) {
					Poi xx = new Poi("", PoiCategoryRegistry.getInstance().waypointFlag.getId(), pos);
					xx.setRichInfoSource(poiType);
					AppContext.getApp().getActionQueue().postWithCondition(xx, AppContext.createMapLockReleaseTask());
				}
			}
		};
	}

	public PoiCategoryMenu() {
		super(StringTable.insertNavPoint, 19);
		fillCategories();
		this.setDefaultCommand(poiIcon);
		this.setListener(new ActionListener() {
			@Override
			public void onItemAction(ActionLabel command, WidgetContract source) {
				int actionIdx = getSelectedIndex();
				// Guards against an index outside the action list, such as a negative one.
				if (actionIdx >= 0 && actionIdx < actions.size()) {
					Runnable action = actions.elementAt(actionIdx);
					if (action != null) {
						action.run();
					}
				}
			}
		});
	}

	@Override
	public String getIconName3() {
		return "arrow_g_rr.svg";
	}

}
