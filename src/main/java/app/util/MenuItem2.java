/*
 * Defines the application's menu tree as static MenuItem2 instances built once in a static
 * initializer. Each item stores a parent, a numeric order, a label, an icon file name, a help key,
 * an optional menu key and a visibility flag. Top-level menus have a null parent, and getParent
 * maps that to rootItem. Orders use thousands for menus and hundreds for their entries, and extra
 * entries are placed in the gaps. assignMenuKey turns the label into a service URL for selected
 * items. createChild adds runtime siblings whose order follows the source item plus a per-item
 * counter.
 */
package app.util;

import app.archive.ServiceUrls;
import app.ui.ActionLabel;
import shared.onyx.lang.StringTable;

public class MenuItem2 implements Named  {
	
	/**
	 * Root of the tree; getParent returns it for every item whose parent is null, including
	 * itself.
	 */
	public static MenuItem2 rootItem; 

	/**
	 * Visible entry directly under rootItem; it never gets a menu key, so its menuKey stays null.
	 */
	public static MenuItem2 whistleItem; 
	
	/**
	 * Direct children of rootItem, each with a menu key assigned in the static block.
	 */
	public static MenuItem2 mapItem; 
	public static MenuItem2 closeMapItem; 

	public static MenuItem2 gpsItem; 
	public static MenuItem2 helpItem; 
	public static MenuItem2 propItem; 
	public static MenuItem2 exitItem; 
	
	/**
	 * Waypoint menu (order 1000) and its entries in the 1100–1400 range.
	 */
	public static MenuItem2 waypointMenu; 
	public static MenuItem2 addWaypointItem; 
	public static MenuItem2 waypointListItem; 
	public static MenuItem2 setTargetItem; 
	public static MenuItem2 removeTargetItem; 

	/**
	 * Track menu (order 2000); its entries range from 2100 to 2950, including the navigation items
	 * added later.
	 */
	public static MenuItem2 trackMenu; 
	public static MenuItem2 recordTrackItem; 
	public static MenuItem2 editTrackItem; 
	public static MenuItem2 trackItem; 
	public static MenuItem2 trackFileItem; 
	public static MenuItem2 closeTrackItem; 
	public static MenuItem2 trackInfoItem; 
	public static MenuItem2 trackStatsItem; 
	public static MenuItem2 distanceStartItem; 
	public static MenuItem2 nmsSendItem; 
	public static MenuItem2 addTrackWaypointItem;
	public static MenuItem2 openTrackA; 
	public static MenuItem2 openTrackB;
	public static MenuItem2 openTrackC; 
	public static MenuItem2 openTrackD; 
	public static MenuItem2 openTrackE; 
	public static MenuItem2 trackListItem; 
	public static MenuItem2 openTrackListItem; 
	public static MenuItem2 targetSetItem; 
	
	/**
	 * Search menu (order 4000); all five entries receive menu keys.
	 */
	public static MenuItem2 searchMenu;
	public static MenuItem2 localSearchItem;
	public static MenuItem2 tourSearchItem;
	public static MenuItem2 searchResultsItem; 
	public static MenuItem2 searchHistoryItem; 
	public static MenuItem2 searchDirectoryItem; 
	
	/**
	 * 3D view menu (order 5000); none of its entries get a menu key.
	 */
	public static MenuItem2 view3dMenu; 
	public static MenuItem2 mountainViewItem; 
	public static MenuItem2 angleViewItem; 
		public static MenuItem2 sunViewItem; 
		public static MenuItem2 binocularsViewItem; 
	public static MenuItem2 zoomNormalItem; 
	public static MenuItem2 zoomDetailItem; 

	/**
	 * Vector 3D menu (order 6000); its entries have no menu key.
	 */
	public static MenuItem2 vector3dMenu; 
	public static MenuItem2 vectorNormalItem; 
	public static MenuItem2 vectorLineItem; 
	public static MenuItem2 vectorAreaItem; 
	public static MenuItem2 vectorPointItem; 

	/**
	 * Map view menu (order 7000), with entries from 7100 to 7800.
	 */
	public static MenuItem2 mapViewMenu; 
	public static MenuItem2 map2dItem; 
	public static MenuItem2 map3dItem; 
	public static MenuItem2 mapVectorItem; 
	public static MenuItem2 openMap1Item; 
	public static MenuItem2 openMap2Item; 
	public static MenuItem2 openMap3Item; 

	/**
	 * Download menu (order 8000); every entry except mapsItem gets a menu key.
	 */
	public static MenuItem2 downloadMenu; 
	public static MenuItem2 downloadMapItem; 
	public static MenuItem2 downloadMapAreaItem; 
	public static MenuItem2 cancelDownloadItem; 
	public static MenuItem2 downloadMapViewItem; 
	public static MenuItem2 downloadWaypointItem; 
	public static MenuItem2 downloadTracksItem; 
	
	/**
	 * NMS menu (order 9000), labelled with a literal string rather than a StringTable entry.
	 */
	public static MenuItem2 nmsMenu;
	public static MenuItem2 nmsSendMenuItem;
	public static MenuItem2 nmsFileItem;
	public static MenuItem2 nmsSosItem;
	public static MenuItem2 nmsDownloadItem;
	
	/**
	 * Settings menu (order 10000); its entries use orders up to 11200 and all get menu keys.
	 */
	public static MenuItem2 settingsMenu;
	public static MenuItem2 licenseItem;
	public static MenuItem2 userSettingsItem;
	public static MenuItem2 mapSettingsItem;
	public static MenuItem2 trackSettingsItem;
	public static MenuItem2 waypointSettingsItem;
	public static MenuItem2 gpsSettingsItem; 
	public static MenuItem2 view3dSettingsItem; 
	public static MenuItem2 directorySettingsItem;
	public static MenuItem2 nmsSettingsItem;
	public static MenuItem2 soundSettingsItem;
	public static MenuItem2 displaySettingsItem;
	public static MenuItem2 statisticsSettingsItem;
	
	// Items the navigation menu binds to its buttons.
	public static MenuItem2 setTrackProps;
	public static MenuItem2 saveTrackItem;
	public static MenuItem2 stopTrackItem;
	public static MenuItem2 toggleRecording;
	public static MenuItem2 stopAllItem;
	public static MenuItem2 zoomInItem;
	public static MenuItem2 zoomOutItem;
	public static MenuItem2 mapsItem;
	public static MenuItem2 setAutoZoom;
	public static MenuItem2 toggleOverlay;
	public static MenuItem2 nmsMainItem;
	public static MenuItem2 nmsItem;
	public static MenuItem2 removeSosItem;
	
	/**
	 * Menus exposed as the top-level list. view3dMenu, vector3dMenu, mapViewMenu, settingsMenu and
	 * targetSetItem are not included.
	 */
	public static MenuItem2[] rootMenuItems;
	
	// ################################################################################
	
	static {
		
		// Root has a null parent, an empty icon and help key, and is hidden.
		rootItem = new MenuItem2(null, 100, StringTable.V8, "", "", null, false);
		
		whistleItem = new MenuItem2(rootItem, 200, StringTable.En, "whistle.svg", StringTable.Fn, null, true);

		mapItem = new MenuItem2(rootItem, 300, StringTable.Gn, "map.svg", StringTable.Hn, null, true);
		// assignMenuKey must run after construction because it reads the stored name.
		mapItem.assignMenuKey();
		closeMapItem = new MenuItem2(rootItem, 400, StringTable.In, "close_map.svg", StringTable.Jn, null, true);
		closeMapItem.assignMenuKey();
		
		gpsItem = new MenuItem2(rootItem, 600, StringTable.m7, "gps.svg", StringTable.n7, null, true); 
		gpsItem.assignMenuKey();
		
		helpItem = new MenuItem2(rootItem, 700, StringTable.t0, "help.svg", StringTable.u0, null, true); 
		helpItem.assignMenuKey();
		propItem = new MenuItem2(rootItem, 800, StringTable.S, "prop.svg", StringTable.T, null, true); 
		propItem.assignMenuKey();
		exitItem = new MenuItem2(rootItem, 900, StringTable.F, "exit.svg", StringTable.G, null, true); 
		exitItem.assignMenuKey();

		// Top-level menus pass a null parent, so getParent reports rootItem for them.
		waypointMenu  = new MenuItem2(null, 1000, StringTable.W8, "wp.svg", StringTable.X8, null, false); 
		addWaypointItem = new MenuItem2(waypointMenu, 1100, StringTable.T7, "add_wp.svg", StringTable.U7, null, true); 
		// Hidden, yet it still receives a menu key.
		waypointListItem = new MenuItem2(waypointMenu, 1200, StringTable.ig, "wp_list.svg", StringTable.kg, null, false); 
		waypointListItem.assignMenuKey();
		setTargetItem = new MenuItem2(waypointMenu, 1300, StringTable.p7, "zielpunkt_set.svg", StringTable.q7, null, true); 
		setTargetItem.assignMenuKey();
		removeTargetItem = new MenuItem2(waypointMenu, 1400, StringTable.r7, "zielpunkt_remove.svg", StringTable.s7, null, true); 
		removeTargetItem.assignMenuKey();
		
		trackMenu = new MenuItem2(null, 2000, StringTable.Y8, "track.svg", StringTable.Z8, null, false); 
		recordTrackItem = new MenuItem2(trackMenu, 2100, StringTable.P7, "record_track.svg", StringTable.Q7, null, true); 
		recordTrackItem.assignMenuKey();
		editTrackItem = new MenuItem2(trackMenu, 2200, StringTable.zc, "edit_track.svg", StringTable.Ac, null, true); 
		editTrackItem.assignMenuKey();
		// No field keeps this item, though its menu key is still derived.
		new MenuItem2(trackMenu, 2300, StringTable.L7, "edit_track.svg", StringTable.M7, null, true).assignMenuKey();
		trackItem = new MenuItem2(trackMenu, 2400, StringTable.y7, "track.svg", StringTable.z7, null, true); 
		trackItem.assignMenuKey();
		trackFileItem = new MenuItem2(trackMenu, 2450, StringTable.A7, "file.svg", StringTable.B7, null, true); 
		trackFileItem.assignMenuKey();
		closeTrackItem = new MenuItem2(trackMenu, 2500, StringTable.Kc, "close_track.svg", StringTable.F7, null, true); 
		closeTrackItem.assignMenuKey();
		trackInfoItem = new MenuItem2(trackMenu, 2600, StringTable.pa, "info_track.svg", StringTable.qa, null, true); 
		// No assignMenuKey call, so getMenuKey returns null for this and the following track
		// entries.
		trackStatsItem = new MenuItem2(trackMenu, 2700, StringTable.C7, "info_track.svg", StringTable.D7, null, true); 
		distanceStartItem = new MenuItem2(trackMenu, 2810, StringTable.f8, "statistic_distance_start.svg", StringTable.g8, null, true); 
		nmsSendItem = new MenuItem2(trackMenu, 2830, StringTable.k0, "nms_send.svg", StringTable.l0, null, true); 
		// The same string serves as both label and help key.
		addTrackWaypointItem = new MenuItem2(trackMenu, 2840, StringTable.k8, "add_wp.svg", StringTable.k8, null, true); 
		openTrackA = new MenuItem2(trackMenu, 2850, StringTable.Sc, "open_track.svg", StringTable.Sc, null, true);
		openTrackB = new MenuItem2(trackMenu, 2855, StringTable.Tc, "open_track.svg", StringTable.Tc, null, true); 
		openTrackC = new MenuItem2(trackMenu, 2860, StringTable.Pc, "open_track.svg", StringTable.Pc, null, true); 
		openTrackD = new MenuItem2(trackMenu, 2870, StringTable.Fc, "open_track.svg", StringTable.Fc, null, true); 
		openTrackE = new MenuItem2(trackMenu, 2890, StringTable.Oc, "open_track.svg", StringTable.Oc, null, true); 
		trackListItem = new MenuItem2(trackMenu, 2900, StringTable.xc, "track.svg", StringTable.xc, null, true); 
		openTrackListItem = new MenuItem2(trackMenu, 2910, StringTable.ad, "open_track.svg", StringTable.bd, null, true); 
		
		// Visible item with a null parent at order 3000, outside every submenu.
		targetSetItem = new MenuItem2(null, 3000, StringTable.G7, "zielpunkt_set.svg", StringTable.H7, null, true); 
		targetSetItem.assignMenuKey();
		
		// Empty help key; submenus here pass "" rather than a StringTable entry.
		searchMenu = new MenuItem2(null, 4000, StringTable.a9, "lsearch.svg", "", null, false);
		localSearchItem = new MenuItem2(searchMenu, 4100, StringTable.t7, "lsearch.svg", StringTable.u7, null, true);
		localSearchItem.assignMenuKey();
		tourSearchItem = new MenuItem2(searchMenu, 4200, StringTable.Cm, "tsearch.svg", StringTable.Dm, null, true);
		tourSearchItem.assignMenuKey();
		searchResultsItem = new MenuItem2(searchMenu, 4300, StringTable.q0, "search_res.svg", StringTable.r0, null, true);
		searchResultsItem.assignMenuKey();
		searchHistoryItem = new MenuItem2(searchMenu, 4400, StringTable.X7, "history.svg", StringTable.Z7, null, true);
		searchHistoryItem.assignMenuKey();
		searchDirectoryItem = new MenuItem2(searchMenu, 4500, StringTable.i8, "directory.svg", StringTable.j8, null, true);
		searchDirectoryItem.assignMenuKey();

		view3dMenu = new MenuItem2(null, 5000, StringTable.b9, "d_3d.svg", "", null, false); 
		mountainViewItem = new MenuItem2(view3dMenu, 5100, StringTable.f9, "berg_3d.svg", StringTable.g9, null, true);
		angleViewItem = new MenuItem2(view3dMenu, 5200, StringTable.h9, "angle.svg", StringTable.i9, null, true);
		sunViewItem = new MenuItem2(view3dMenu, 5300, StringTable.j9, "sun.svg", StringTable.k9, null, true);
		binocularsViewItem = new MenuItem2(view3dMenu, 5400, StringTable.l9, "binoculars.svg", StringTable.m9, null, true);
		// The label is built by concatenation, so the two zoom items differ only by the " Normal"
		// and " Detail" suffix.
		zoomNormalItem = new MenuItem2(view3dMenu, 5500, StringTable.C0 + " Normal", "zoom.svg", StringTable.C0, null, true);
		zoomDetailItem = new MenuItem2(view3dMenu, 5600, StringTable.C0 + " Detail", "zoom.svg", StringTable.C0, null, true);

		vector3dMenu = new MenuItem2(null, 6000, StringTable.c9, "d_3d.svg", "", null, false); 
		vectorNormalItem = new MenuItem2(vector3dMenu, 6100, StringTable.n9, "vec.svg", StringTable.o9, null, true);
		vectorLineItem = new MenuItem2(vector3dMenu, 6200, StringTable.p9, "vec.svg", StringTable.q9, null, true);
		vectorAreaItem = new MenuItem2(vector3dMenu, 6300, StringTable.r9, "vec.svg", StringTable.s9, null, true);
		vectorPointItem = new MenuItem2(vector3dMenu, 6400, StringTable.t9, "vec.svg", StringTable.u9, null, true);
		
		mapViewMenu = new MenuItem2(null, 7000, StringTable.db, "map.svg", "", null, false); 
		map2dItem = new MenuItem2(mapViewMenu, 7100, StringTable.v9, "d_2d.svg", StringTable.o9, null, true);
		map3dItem = new MenuItem2(mapViewMenu, 7200, StringTable.w9, "d_3d.svg", StringTable.q9, null, true);
		mapVectorItem = new MenuItem2(mapViewMenu, 7300, StringTable.x9, "vec.svg", StringTable.s9, null, true);
		// openMap2Item and openMap3Item reuse this help key.
		openMap1Item = new MenuItem2(mapViewMenu, 7400, StringTable.y9, "open_map1.svg", StringTable.y9, null, true);
		openMap2Item = new MenuItem2(mapViewMenu, 7500, StringTable.z9, "open_map2.svg", StringTable.y9, null, true);
		openMap3Item = new MenuItem2(mapViewMenu, 7600, StringTable.A9, "open_map3.svg", StringTable.y9, null, true);
		
		downloadMenu = new MenuItem2(null, 8000, StringTable.r8, "download.svg", "", null, false); 
		downloadMapItem = new MenuItem2(downloadMenu, 8050, StringTable.v8, "map.svg", StringTable.u8, null, true);
		downloadMapItem.assignMenuKey();
		downloadMapAreaItem = new MenuItem2(downloadMenu, 8200, StringTable.x8, "map.svg", StringTable.y8, null, true);
		downloadMapAreaItem.assignMenuKey();
		cancelDownloadItem = new MenuItem2(downloadMenu, 8300, StringTable.z8, "close_map.svg", StringTable.A8, null, true);
		cancelDownloadItem.assignMenuKey();
		downloadMapViewItem = new MenuItem2(downloadMenu, 8400, StringTable.H8, "map.svg", StringTable.I8, null, true);
		downloadMapViewItem.assignMenuKey();
		downloadWaypointItem = new MenuItem2(downloadMenu, 8500, StringTable.J8, "wp.svg", StringTable.K8, null, true);
		downloadWaypointItem.assignMenuKey();
		downloadTracksItem = new MenuItem2(downloadMenu, 8600, StringTable.fg, "download.svg", StringTable.gg, null, true);
		downloadTracksItem.assignMenuKey();
		
		nmsMenu = new MenuItem2(null, 9000, "NMS", "nms_send.svg", "", null, false); 
		nmsSendMenuItem = new MenuItem2(nmsMenu, 9100, StringTable.xa, "nms_send.svg", StringTable.ya, null, true);
		nmsSendMenuItem.assignMenuKey();
		nmsFileItem = new MenuItem2(nmsMenu, 9200, StringTable.w7, "file.svg", StringTable.x7, null, true);
		nmsFileItem.assignMenuKey();
		nmsSosItem = new MenuItem2(nmsMenu, 9300, StringTable.Fa, "nms_sos.svg", StringTable.Ga, null, true);
		nmsSosItem.assignMenuKey();
		nmsDownloadItem = new MenuItem2(nmsMenu, 9400, StringTable.Gb, "download.svg", StringTable.Hb, null, true);
		nmsDownloadItem.assignMenuKey();
		
		// Literal label "Properties" with an empty help key.
		settingsMenu = new MenuItem2(null, 10000, "Properties", "nms_send.svg", "", null, false); 
		licenseItem = new MenuItem2(settingsMenu, 10100, StringTable.Pd, "lic.svg", StringTable.Qd, null, true);
		licenseItem.assignMenuKey();
		userSettingsItem = new MenuItem2(settingsMenu, 10200, StringTable.Mk, "user.svg", StringTable.Nk, null, true);
		userSettingsItem.assignMenuKey();
		mapSettingsItem = new MenuItem2(settingsMenu, 10300, StringTable.m3, "map.svg", StringTable.N5, null, true);
		mapSettingsItem.assignMenuKey();
		trackSettingsItem = new MenuItem2(settingsMenu, 10400, StringTable.n3, "track.svg", StringTable.O5, null, true);
		trackSettingsItem.assignMenuKey();
		waypointSettingsItem = new MenuItem2(settingsMenu, 10500, StringTable.ig, "wp.svg", StringTable.P5, null, true);
		waypointSettingsItem.assignMenuKey();
		gpsSettingsItem = new MenuItem2(settingsMenu, 10600, StringTable.o3, "gps.svg", StringTable.Q5, null, true);
		gpsSettingsItem.assignMenuKey();
		// Literal label "3D" gives toKeyName "3D", so the key is built from "Menu_3D".
		view3dSettingsItem = new MenuItem2(settingsMenu, 10700, "3D", "d_3dsettings.svg", StringTable.R5, null, true);
		view3dSettingsItem.assignMenuKey();
		directorySettingsItem = new MenuItem2(settingsMenu, 10800, StringTable.u6, "directory.svg", StringTable.S5, null, true);
		directorySettingsItem.assignMenuKey();
		nmsSettingsItem = new MenuItem2(settingsMenu, 10900, StringTable.p3, "nms.svg", StringTable.T5, null, true);
		nmsSettingsItem.assignMenuKey();
		soundSettingsItem = new MenuItem2(settingsMenu, 11000, StringTable.x6, "sound.svg", StringTable.U5, null, true);
		soundSettingsItem.assignMenuKey();
		displaySettingsItem = new MenuItem2(settingsMenu, 11100, StringTable.s3, "display.svg", StringTable.V5, null, true);
		displaySettingsItem.assignMenuKey();
		statisticsSettingsItem = new MenuItem2(settingsMenu, 11200, StringTable.Yj, "statsettings.svg", StringTable.W5, null, true);
		statisticsSettingsItem.assignMenuKey();
		
		// Navigation menu buttons; each order number is one no other entry uses. nmsItem is last
		// in its menu, so the children createChild() makes from it (9501, 9502...) stay distinct.
		setTrackProps = new MenuItem2(trackMenu, 2150, StringTable.trackOperations, "track.svg", "", null, true);
		saveTrackItem = new MenuItem2(trackMenu, 2250, StringTable.saveTrackAsGpx, "file.svg", "", null, true);
		stopTrackItem = new MenuItem2(trackMenu, 2550, StringTable.stopTrack, "close_track.svg", "", null, true);
		toggleRecording = new MenuItem2(trackMenu, 2120, StringTable.recordTrack, "record_track.svg", StringTable.jumpRecordWindow, null, true);
		stopAllItem = new MenuItem2(trackMenu, 2950, StringTable.stop, "exit.svg", "", null, true);
		zoomInItem = new MenuItem2(waypointMenu, 1500, StringTable.zoomDetails, "zoom.svg", "", null, true);
		zoomOutItem = new MenuItem2(waypointMenu, 1600, StringTable.zoomOverview, "zoom.svg", "", null, true);
		mapsItem = new MenuItem2(downloadMenu, 8100, StringTable.mapsLabel, "map.svg", StringTable.offlineVectorDownload, null, true);
		setAutoZoom = new MenuItem2(mapViewMenu, 7700, StringTable.zoomSettingLabel, "zoom.svg", "", null, true);
		toggleOverlay = new MenuItem2(mapViewMenu, 7800, StringTable.overlays, "map.svg", StringTable.overlayManagement, null, true);
		nmsMainItem = new MenuItem2(nmsMenu, 9050, StringTable.nmsLabel, "nms.svg", StringTable.nmsExplanation, null, true);
		removeSosItem = new MenuItem2(nmsMenu, 9350, StringTable.helpCall, "nms_sos.svg", "", null, true);
		nmsItem = new MenuItem2(nmsMenu, 9500, StringTable.nmsReceivedLabel, "nms_send.svg", "", null, true);
		
		// Order in this array is search, track, waypoint, download, NMS, then rootItem last.
		rootMenuItems = new MenuItem2[] {
				  searchMenu
				, trackMenu
				, waypointMenu
				, downloadMenu
				, nmsMenu
				, rootItem
		};
	}

	// ################################################################################

	
	private String tooltip;
	
	/**
	 * Counts children made by createChild since the last reset. It is added to this item's order,
	 * so it grows per call.
	 */
	private int childCounter;
	
	/**
	 * Null marks a top-level item; read it through getParent, which substitutes rootItem.
	 */
	private MenuItem2 parent;
	
	/**
	 * Numeric position. createChild derives child positions from it, e.g. 9500 plus 1 gives 9501.
	 */
	private int order;
	
	private String name;
	
	private String icon;
	
	private String helpKey;
	
	/**
	 * Null until assignMenuKey runs; children from createChild copy whatever value is here.
	 */
	private String menuKey;
	
	private boolean visible;
	
	// --------------------------------------------------------------------------------
	
	private MenuItem2(MenuItem2 aParent, int anOrder, String aLabel, String anIconName, String aHelpKey, String aMenuKey, boolean isVisible) {
		// The constructor is private, so items come only from the static block and createChild.
		parent = aParent;
		order = anOrder;
		name = aLabel;
		icon = anIconName;
		helpKey = aHelpKey;
		menuKey = aMenuKey;
		visible = isVisible;
	}

	// --------------------------------------------------------------------------------
	
	private static String toKeyName(String aName) {
		// Keeps ASCII letters and digits and turns every run of other characters into one
		// underscore. "Track info" gives "Track_info", "A - B" gives "A_B", and "Über" gives
		// "_ber".
		StringBuilder aBuilder = new StringBuilder();
		int aLength = aName.length();
		// Set after an underscore is written so the next separator in the same run is skipped.
		boolean inserted = false;
		for (int i=0; i<aLength; i++) {
			char c = aName.charAt(i);
			// Only ASCII ranges count, so accented letters are treated as separators.
			if ( ('A' <= c) && (c <= 'Z') ) {
				aBuilder.append(c);
				inserted = false;
			} else if ( ('a' <= c) && (c <= 'z') ) {
				aBuilder.append(c);
				inserted = false;
			} else if ( ('0' <= c) && (c <= '9') ) {
				aBuilder.append(c);
				inserted = false;
			} else {
				if (inserted == false) {
					aBuilder.append("_");
					inserted = true;
				}
			}
		}
		return aBuilder.toString();
	}
	
	private static String translateKey(String aKey) {
		// The key becomes a full service URL for a tourApi subpage, not the bare key text.
		return ServiceUrls.getInstance().buildUrl(ServiceUrls.tourApi.subpage(aKey));
	}
	
	// --------------------------------------------------------------------------------
	
	@Override
	public String getName() {
		return name;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * The child receives this item's parent, not this item, so it is a sibling placed just after
	 * it. It also takes this item's icon and menuKey and is always visible.
	 */
	public MenuItem2 createChild(String aName, String aHelpKey) {
		childCounter++;
		// Orders are not checked for collisions, so a source item needs a free gap above its
		// order; nmsItem at 9500 yields 9501, 9502 and so on.
		MenuItem2 aChild = new MenuItem2(parent, order + childCounter, aName, icon, aHelpKey, menuKey, true);
		return aChild;
	}
	
	public void resetChildCounter() {
		// Without a reset, repeated rebuilds keep raising child orders, e.g. 9503 and 9504 instead
		// of restarting at 9501.
		childCounter = 0;
	}
	
	/**
	 * Returns this so construction and key assignment can be chained in one expression.
	 */
	public MenuItem2 assignMenuKey() {
		menuKey = translateKey("Menu_" + toKeyName(name));
		return this;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public String getTooltip() {
		return tooltip;
	}
	
	public int getOrder() {
		return order;
	}
	
	public String getHelpKey() {
		return helpKey;
	}
	
	public String getMenuKey() {
		return menuKey;
	}
	
	public MenuItem2 getParent() {
		// rootItem itself has a null parent, so it returns itself here.
		return (parent == null) ? rootItem : parent;
	}
	
	// --------------------------------------------------------------------------------
	
	public ActionLabel createDrawable(int aSize) {
		// Shows the label only, passing the fixed value 8 together with the requested size.
		return new ActionLabel(getName(), 8, aSize);
	}
	
}
