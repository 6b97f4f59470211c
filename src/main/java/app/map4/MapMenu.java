/*
 * Tab panel holding the map list, a layer dialog, the POI filter, the tour options and the 3D
 * settings in that order, with the product name as header. Tab labels and icons follow the
 * device's restricted flag, and applyLayerSettings pushes new layer and grouping settings into
 * every panel.
 */
package app.map4;

import app.core.IconLoader;
import app.core.VersionInfo;
import app.menu.AbstractMenuItem;
import app.overlay.OverlayListForm;
import app.poi.ui.CategoryFilterForm;
import app.ui.BitmapImage;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import app.util.NamedTask;
import app.util.ObjectList;
import fendelor.apps.common.DeviceInfo;
import onyx.microedition.lcdui.TabEntry;
import onyx.microedition.lcdui.TabPanel;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.MapItemOverlay;

public class MapMenu extends TabPanel {

	private MapListScreen mapPanel;
	private CategoryFilterForm waypointList;
	private OptionsScreen trackList;
	private MapItemOverlay settingsPanel;
	private OverlayListForm layersDialog;
	
	public MapMenu(MapListScreen mapPanel,
			CategoryFilterForm waypointList,
			OptionsScreen trackList,
			MapItemOverlay settingsPanel) {
		this.mapPanel = mapPanel;
		this.waypointList = waypointList;
		this.trackList = trackList;
		this.settingsPanel = settingsPanel;
		// Applying in the layer dialog hides the tab bar again through hideTabs(true).
		this.layersDialog = new OverlayListForm() {
			@Override
			protected void onApply(){
				MapMenu.this.hideTabs(true);
			}
		};
		
		// Tab order matters: showLayerDialog selects index 1, the layer dialog.
		addTab(new TabEntry(labelFor(StringTable.maps),
				createIcon("map.svg",StringTable.maps ), mapPanel));
		addTab(new TabEntry(labelFor(StringTable.layer),
				createIcon("map_layers.svg",StringTable.layer), layersDialog));
		
		addTab(new TabEntry(labelFor(StringTable.pois),
				createIcon("wp.svg", StringTable.pois), waypointList));

		addTab(new TabEntry (labelFor(StringTable.tours),
				createIcon("track.svg", StringTable.tours), trackList));
		addTab(new TabEntry  (labelFor(StringTable.threeD) ,
				createIcon( "settings3d.svg", StringTable.threeD), settingsPanel));
		
		setGravity(0);
		setHeader(VersionInfo.getProductName());
	}

	private BitmapImage createIcon( String name, String text) {
		
		// On restricted devices the tab text goes into the icon as its tag on a white background
		// and the tab gets no label; otherwise the tab has the label and the icon is untagged on a
		// blue background.
		String label = !DeviceInfo.getInstance().restricted ? null : text;
		
		BoxSpec box = IconLoader.defaults.tile.withSize(
				getPreferredHeight(), getPreferredWidth()).withTag(label);
		
		return IconLoader.loadIconFor(box, 
			DeviceInfo.getInstance().restricted ? BackgroundStyle.WHITE :BackgroundStyle.BLUE_FLAT, name);
	}

	private String labelFor(String text) {
		return !DeviceInfo.getInstance().restricted ? text : null;
	}
	
	public void showLayerDialog() {
		// Selection runs on the UI thread, opening the layer tab and showing the tab bar.
		DisplayController2.runOnUiThread(new NamedTask("LayerSwitchDialog") {
			
			@Override
			protected void execute() {
				selectTab(1);
				hideTabs(false);
			}
		});
	}
	
	public void applyLayerSettings (AbstractMenuItem[] menuItems, SourceProvider selector,
			ObjectList<Integer> groupingSelector,
			boolean modeFlight) {
		// Only the map list and layer dialog wait for the background reload; the other three
		// panels are updated at once with the new grouping and flight mode.
		mapPanel.reloadMapsInBackground(0, new Runnable() {
			
			@Override
			public void run() {
				mapPanel.updateItemStates();
				layersDialog.refresh();
			}
		});
		
		waypointList.restoreSelection(groupingSelector, modeFlight);
		trackList.refreshValues(groupingSelector, modeFlight);
		settingsPanel.updateTracks(menuItems, selector);
	}
	
}
