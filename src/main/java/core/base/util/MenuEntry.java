package core.base.util;

import app.util.MeasureType;
import app.util.MenuItem2;
import app.util.OptionSpec;
import app.util.PropertyFilter;

/**
 * The entries of the settings menu, in MenuItem2's order (licence, user, map, track, waypoint, gps,
 * 3D, directory, nms, sound, display, statistics). As a PropertyFilter a settings page picks the
 * options of its groups: the map page the map's symbols, pointers and colours, the track page the
 * recording, the waypoint page the waypoints' distances, the gps page the location source, the
 * statistics page the profile and its limits.
 */
public enum MenuEntry implements PropertyFilter {
	/**
	 * A constant without groups accepts no option; getName ties each constant to a MenuItem2 item.
	 */
	EXPORT, SETTINGS, STATS(MeasureType.INTEGER, MeasureType.TOGGLE, MeasureType.DEFAULT, MeasureType.LIST, MeasureType.COLOR),
	GRAPH(MeasureType.TRACK, MeasureType.GENERIC), SUMMARY(MeasureType.WAYPOINT), REPORT(MeasureType.LOCATION, MeasureType.LOCATION_EXTRA),
	CHART(MeasureType.VIEW_3D, MeasureType.VIEW_3D_SCALE), LIST(MeasureType.PATH), DELETE, LAUNCH,
	SHARE(MeasureType.DISPLAY, MeasureType.CHOICE), HELP(MeasureType.NUMBER);

	private final MeasureType[] groups;

	MenuEntry(MeasureType... groups) {
		this.groups = groups;
	}

	/** Read at call time: MenuItem2 builds its items in its static block. */
	public MenuItem2 getName() {
		switch (this) {
			case EXPORT: return MenuItem2.licenseItem;
			case SETTINGS: return MenuItem2.userSettingsItem;
			case STATS: return MenuItem2.mapSettingsItem;
			case GRAPH: return MenuItem2.trackSettingsItem;
			case SUMMARY: return MenuItem2.waypointSettingsItem;
			case REPORT: return MenuItem2.gpsSettingsItem;
			case CHART: return MenuItem2.view3dSettingsItem;
			case LIST: return MenuItem2.directorySettingsItem;
			case DELETE: return MenuItem2.nmsSettingsItem;
			case LAUNCH: return MenuItem2.soundSettingsItem;
			case SHARE: return MenuItem2.displaySettingsItem;
			// Every constant not listed above, here HELP, gets the statistics item.
			default: return MenuItem2.statisticsSettingsItem;
		}
	}

	/** No settings page is limited to the full version. */
	public boolean isRequiresPro() {
		return false;
	}

	public boolean accept(OptionSpec option) {
		for (MeasureType group : groups)
			if (option != null && option.owner == group)
				return true;
		return false;
	}
}
