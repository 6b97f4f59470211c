/*
 * Collapsible section that lets the user pick a navigation node type from every NavNode, each
 * shown with its label, its icon and its short label as a tooltip. The selector is built only when
 * the form is attached, and it preselects the root node of the source passed in. Selection changes
 * are forwarded to onPoiChosen with the previous and the new choice.
 */
package app.nav.poi;

import app.core.IconLoader;
import device.info.DeviceInfo;
import app.nav.NavNode;
import app.nav.NavSource;
import app.nav.turn.TurnIcons;
import app.ui.ActionDialog;
import app.ui.BitmapImage;
import app.ui.ListItem;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import app.util.Converter;
import app.util.ObjectList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.microedition.lcdui.PropertySelector;

public class NavTargetForm extends CollapsibleGroup {

	private PropertySelector list;
	private NavNode selectedPoi;

	public NavTargetForm(NavSource navSource) {
		super(StringTable.navigationInfo, new ListItem[0]);
		if (navSource != null) {
			this.selectedPoi = navSource.getRootNode();
		}
	}
	
	/**
	 * Each attachTo call builds a new selector and adds another display item.
	 */
	private void buildList() {
		ObjectList<NavNode> poiTypes = NavNode.getAll();
		final BoxSpec parentSpec = DeviceInfo.instance.getViewport().icon;
		Converter<Object, String> toText = new Converter<Object, String>() {
			@Override
			public String convert(Object from) {
				return ((NavNode) from).getLabel();
			}
		};
		Converter<Object, BitmapImage> toIcon = new Converter<Object, BitmapImage>() {
			@Override
			public BitmapImage convert(Object from) {
				return IconLoader.loadIconFor(parentSpec, BackgroundStyle.SMALL_WHITE, ((NavNode) from).getDescription());
			}
		};
		Converter<Object, String> toTooltip = new Converter<Object, String>() {
			@Override
			public String convert(Object from) {
				return ((NavNode) from).getShortLabel();
			}
		};
		list = new PropertySelector(StringTable.navigationType, poiTypes.toList(), toText, toIcon, toTooltip) {
			@Override
			protected void onSelectionChanged(Object lastChosen) {
				onPoiChosen((NavNode) lastChosen, (NavNode) getSelection());
			}
		};
		addItem(list.getDisplay());
		if (selectedPoi != null) {
			list.select(selectedPoi);
		}
	}

	@Override
	public void attachTo(ActionDialog screen) {
		super.attachTo(screen);
		buildList();
	}

	/**
	 * The base version throws a NullPointerException, so a subclass has to override it before any
	 * selection change.
	 */
	protected void onPoiChosen(NavNode lastChosen, NavNode selection) {
		throw null;
	}

	/**
	 * Returns null before attachTo and when the "no turn" node is selected.
	 */
	public NavNode getSelectedPoi() {
		if (list != null) {
			NavNode returnValue = (NavNode) list.getSelection();
			if (returnValue != TurnIcons.noTurn) {
				return returnValue;
			}
		}
		return null;
	}

	/**
	 * This method and setSelectedPoi need attachTo to have run first, since list is null until
	 * then.
	 */
	public void setSelectable(boolean enabled) {
		list.setWidgetEnabled(enabled);
	}

	public void setSelectedPoi(NavNode poiType) {
		list.select(poiType);
	}

}
