/*
 * Builds list items for map entries and attaches action labels that depend on the kind of map. The
 * constructor registers the labels with a MapSelector built for the device's restricted flag, and
 * createMapItem later asks that selector for the offline, network or atlas set matching each
 * entry's descriptor.
 */
package app.map4;

import app.core.IconLoader;
import app.ui.ActionLabel;
import app.ui.BitmapImage;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import app.util.TextUtils2;
import fendelor.apps.common.DeviceInfo;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.HeaderItem;
import shared.onyx.microedition.lcdui.ListItem;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.menu.MapEntry;
import fendelor.map.selection.MapKind;
import fendelor.map.selection.MapSelector;

/** Builds the map list items and their action labels per map type.
 * */
public class MapStyles {
	final ActionLabel defaultStyle  = DisplayController2.titleStyle;

	final ActionLabel titleStyle  = new ActionLabel(StringTable.selectionLabel, 4, 2);
	final ActionLabel tileStyle  = new ActionLabel(StringTable.updateMaps, 8, 3);
	final ActionLabel offlineStyle  = new HeaderItem(StringTable.deleteMap);
	final ActionLabel netStyle  = new HeaderItem(StringTable.clearCache);
	final ActionLabel allMapsStyle  = new ActionLabel(StringTable.addToGroup, 8, 9);
	final ActionLabel apemapStyle  = new ActionLabel(StringTable.removeFromGroup, 8, 10);
	final ActionLabel iconStyle  = new HeaderItem(StringTable.removeGroup);
	final ActionLabel overlayStyle  = new ActionLabel(StringTable.mapPreScaling, 8, 11);
	final ActionLabel smallStyle  = new ActionLabel(StringTable.closeMap, 1, 7);
	final ActionLabel layerStyle  = new ActionLabel(StringTable.asQuickCommand, 1, 8);
	final ActionLabel allMapsTileStyle  = new ActionLabel(StringTable.infoHeader, 8, 12);
	final ActionLabel netTileStyle  = new ActionLabel(StringTable.usedVersion, 8, 12);
	final ActionLabel apemapNetStyle  = new ActionLabel(StringTable.mapKey, 8, 12);
	final ActionLabel tabbedStyle = new ActionLabel("Tabbed", 8, 0);
	
	/**
	 * Actions offered for an entry without a descriptor: only iconStyle.
	 */
	private ActionLabel[] defaultStyles = new ActionLabel[]{iconStyle};
	
	private MapSelector filter;

	public MapStyles() {
		boolean restricted = DeviceInfo.getInstance().restricted;
		// Built in a local and stored in the field only after every label is registered;
		// overlayStyle is the only label added after restrict().
		MapSelector filter = new MapSelector(restricted);
		filter.add(allMapsTileStyle, MapKind.AllMaps);
		filter.add(netTileStyle, MapKind.AllMaps);
		// offlineStyle and netStyle are each registered with a second kind through
		// addWithFallback.
		filter.addWithFallback(offlineStyle, MapKind.OfflineMaps, MapKind.ApemapNetMaps);
		filter.addWithFallback(netStyle, MapKind.NetMaps, MapKind.ApemapNetMaps);
		filter.add(allMapsStyle, MapKind.AllMaps);
		filter.add(apemapStyle, MapKind.AllMaps);
		filter.add(layerStyle, MapKind.AllMaps);
		filter.add(apemapNetStyle, MapKind.ApemapNetMaps);
		filter.restrict();
		filter.add(overlayStyle, MapKind.AllMaps);

		this.filter = filter;
	}
	
	/**
	 * Actionable entries get no actions, entries without a descriptor get the default set, and all
	 * others get the set for their map type.
	 */
	private ActionLabel[] stylesFor(MapEntry mapEntry) {
		if (mapEntry.isActionable()) {
			return new ActionLabel[0];
		}
		MapDescriptor2 map =  mapEntry.card;
		return  map == null 
		 ?getDefaultStyles() 
		: stylesForType(map);
	}


	private ActionLabel[] stylesForType(MapDescriptor2 map) {
		ActionLabel[] styles;
		if (map instanceof AtlasMap) {
			styles = filter.apemapNetLayers();
		} else {
			int type = map.type;
			// Bit value 4 of type selects the network set, e.g. type 5 gives net layers and type 3
			// offline layers; AtlasMap descriptors are checked first and never reach this test.
			boolean isAtlas = (type & 4) != 0;
			styles = isAtlas ? filter.netLayers() : filter.offlineLayers(); 
		}
		return styles;
	}
	private ActionLabel[] getDefaultStyles() {
		return defaultStyles;
	}
	
	ListItem createMapItem(MapEntry mapInfo) {
		// Empty entries produce null, so callers must skip them.
		if (mapInfo.isEmpty()) {
			return null;
		}
		String name = mapInfo.getLabel();
		ListItem item = new ListItem(name, iconFor(mapInfo, false, false), mapInfo.getTitle()); 
		item.order = mapInfo.index;
		item.actions = stylesFor(mapInfo);
		item.data = mapInfo;

		// Entries with a descriptor that report any card get tabbedStyle as their primary action.
		if (mapInfo.card != null && mapInfo.hasAnyCard()) {
			item.action = tabbedStyle ;
		} 

		return item;
	}

	BitmapImage iconFor(MapEntry mapInfo, boolean canPad, boolean checkedExt) {
		String iconName = mapInfo.getIconName();
		BitmapImage icon;
	
		// A named icon is loaded on a white background; otherwise a generic map icon is built from
		// whether the entry has children and from the two flags.
		if ( !TextUtils2.isNullOrEmpty (iconName)) {
			BoxSpec iconBox = IconLoader.defaults.icon;
			icon = IconLoader.loadIconFor(iconBox, BackgroundStyle.WHITE, iconName);
		} else {
			boolean isGroup = mapInfo.children.size() > 0;
			icon = IconLoader.getMapIcon(
					isGroup, canPad,
					checkedExt, 
					mapInfo.hasAnyCard()
					);
		}
		return icon;
	}
	
}
