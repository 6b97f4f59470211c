/*
 * Registers handlers with the host's track storage for three open-map shortcuts and four download
 * actions, then loads the shortcut table from the setting "map.commands". A shortcut handler reads
 * the map nickname stored under "openmap" plus the item's order, finds the descriptor by that name
 * and asks the host to switch to it. Each missing step throws. onItemSelected is the write side:
 * it stores a nickname under the same key and writes the whole table back to settings, so the next
 * press of that shortcut opens the stored map.
 */
package app.map4;

import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu.Level;
import app.plugin.download.DownloadScreen;
import app.plugin.download.LocationDownloadSource;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.PropertyMap;
import app.util.Session;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.PropertyStore;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.ItemActionListener;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public class MapCommandRegistrar implements ItemActionListener {

	private PropertyMap commands;

	private AppHost app;

	private PropertyStore settings;

	public MapCommandRegistrar(AppHost app, PropertyStore settings) {
		this.app = app;
		this.settings = settings;
		// A single try covers every registration and loadCommands, so an exception skips all
		// remaining steps and is only logged.
		try {
			Session cmd = createCommand(MenuItem2.openMap1Item);
			this.app.getTrackStorage().handle(cmd);
			cmd = createCommand(MenuItem2.openMap2Item);
			this.app.getTrackStorage().handle(cmd);
			cmd = createCommand(MenuItem2.openMap3Item);
			this.app.getTrackStorage().handle(cmd);
			// the download menu's map: the tiles along the open track, for a map that may be saved
			this.app.getTrackStorage().handle(new AbstractMenuItem(MenuItem2.downloadMapItem, Level.LOW) {
				@Override
				public Object invoke(KeyValuePair request, Session session) {
					MapDescriptor2 map = MapCommandRegistrar.this.app.getMapView().getCurrentMap();
					if (MapDownloader.checkMapUsable(map, true)) {
						MapDownloader.startMapDownload((MultiMap) map, 0, MapCommandRegistrar.this.app.getTrack().getCurrentTrack(), true, 0);
					}
					return null;
				}
			});
			// the download menu's cancel: the download along the track stops
			this.app.getTrackStorage().handle(new AbstractMenuItem(MenuItem2.cancelDownloadItem, Level.LOW) {
				@Override
				public Object invoke(KeyValuePair request, Session session) {
					MapDownloader.cancel();
					return null;
				}
			});
			// the download menu's map area: two corners on the open 2D map, then its tiles are saved
			this.app.getTrackStorage().handle(new AbstractMenuItem(MenuItem2.downloadMapAreaItem, Level.LOW) {
				@Override
				public Object invoke(KeyValuePair request, Session session) {
					if (MapCommandRegistrar.this.app.getMapView() instanceof MapLayer2D) {
						((MapLayer2D) MapCommandRegistrar.this.app.getMapView()).showRouteMenu(true);
					}
					return null;
				}
			});
			// the download menu's waypoints: the server's place directories, for the place search
			this.app.getTrackStorage().handle(new AbstractMenuItem(MenuItem2.downloadWaypointItem, Level.LOW) {
				@Override
				public Object invoke(KeyValuePair request, Session session) {
					new DownloadScreen(new LocationDownloadSource(StringTable.placeData)).applyStyle(null);
					return null;
				}
			});
			loadCommands();
		} catch (Exception e) {
			Logger2.logErrorDetail("Registering Map Command failed " + e.getMessage(), e);
		}
	}

	/**
	 * Wraps the item in a LOW-level handler whose invoke opens the map assigned to it. Exceptions
	 * from openAssignedMap propagate out of invoke, and it returns null.
	 */
	private Session createCommand(final MenuItem2 item) {
		return new AbstractMenuItem(item, Level.LOW) {
			@Override
			public Object invoke(KeyValuePair request, Session session) throws Exception {
				openAssignedMap(item);
				return null;
			}
		};
	}

	private void loadCommands() {
		// With no stored value the table starts empty, so every shortcut starts unassigned.
		String content = this.settings.getValue("map.commands");
		if (content != null) {
			this.commands = new PropertyMap(content);
		} else {
			this.commands = new PropertyMap();
		}
	}

	private void openAssignedMap(MenuItem2 item) throws Exception {
		// The key is built from the item's order, so order 2 reads "openmap2". A null or empty
		// nickname throws with the shortcut hint text as its message.
		String mapNickname = this.commands.getString("openmap" + item.getOrder());
		if (mapNickname == null || mapNickname.length() <= 0) {
			throw new Exception(StringTable.cardShortcutHint);
		}
		MapDescriptor2 desc = MultiMap.findByName(mapNickname);
		if (desc == null) {
			throw new Exception("openAssignedMap mapNickname not found '" + mapNickname + "'!");
		}
		// A false result from switchMap is turned into an exception, like the two lookup failures
		// above.
		if (!this.app.switchMap(desc, null, MapView2.Kind.MAP_TYPE_FROM_DESCRIPTOR)) {
			throw new Exception("OpenMap '" + desc + "' failed!");
		}
	}

	private void saveCommands() {
		// Nothing is written while the table has not been loaded.
		if (this.commands != null) {
			this.settings.putValue("map.commands", this.commands.toString());
		}
	}

	@Override
	public void onItemSelected(MenuItem2 item, String mapNickname) {
		// Replaces any earlier nickname for the same order, and the table is saved at once.
		this.commands.put("openmap" + item.getOrder(), mapNickname);
		saveCommands();
	}
}
