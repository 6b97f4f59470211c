/*
 * Lets the user pick overlay files in a checkbox dialog and reports which overlay areas cover the
 * current position. start stores the host in the static context, creates a fresh instance, adds a
 * menu entry that opens the dialog, registers a layer visibility toggle and subscribes to location
 * changes, while init clears context and instance. The dialog lists overlay maps from MultiMap and
 * supported files from the host's overlays folder, then checks those named by
 * OverlayPostprocessorManager.getOverlayFiles. Each location update asks the manager for tile
 * overlay items and shows those covering the current altitude in the map status line.
 */
package app.overlay2;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ListItem;
import app.ui.WidgetContract;

import java.util.Hashtable;

import app.util.Callback;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.ObjectList;
import app.util.Session;
import app.util.Tristate;

import app.archive.FileList;
import app.archive.FileList.FileEntry;

import app.airspace.overlay.AirspaceItem;

import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu.Level;

import app.menu2.ItemDef;
import app.menu2.ItemListener;

import app.ui2.DisplayController2;

import app.plugin.Plugin;

import app.geo.Coordinate;

import app.license2.NodeCodec;
import app.license2.TreeNode;

import app.core.observable.ChangeListener;

import app.overlay.loader.LoaderRegistry;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import app.map4.OverlayPostprocessorManager;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public class OverlayApp implements Plugin {

	private static AppHost context;

	private static OverlayApp instance;
	
	public static ActionLabel syncCommand = new ActionLabel("Sync", 4, 2);

	WidgetContract overlayItem;

	boolean needsRefresh;
	
	private boolean overlayShown;
	
	/**
	 * Checks each box whose overlay name appears in files and unchecks all others; a null array
	 * leaves every box as it was. For example, files holding one name checks only the box with
	 * that name, even when several boxes are listed.
	 */
	private static void selectOverlays(ActionDialog wnd, String[] files) {
		if(files == null) {
			return;
		}
		Hashtable fn = new Hashtable();
		for(int i = 0; i < files.length; i++) {
			fn.put(files[i], new Boolean(true));
		}
		for (int i = 0, count = wnd.itemCount(); i < count; ++i) {
			ListItem item = wnd.getItem2(i);
			if (item instanceof CheckBoxItem) {
				CheckBoxItem checkBox = (CheckBoxItem) item;
				Boolean selected = (Boolean) fn.get(overlayName(checkBox));
				checkBox.setChecked(selected != null && selected.booleanValue());
			}
		}
	}

	/**
	 * Clears the dialog, then adds overlay maps keyed by file path with the subtitle as label,
	 * then non-removed, supported entries of the overlays folder keyed by their FileEntry. Any
	 * exception stops the filling and is only logged, so the dialog can be left partly filled and
	 * without selections.
	 */
	final void fillOverlayFiles(ActionDialog wnd) {
		try {
	    	wnd.clearItems();
			MapDescriptor2[] maps = MultiMap.listMaps(1);
			for(int i = 0, length=maps.length; i < length; i++) {
				MapDescriptor2 m;
				if((m=maps[i]).isOverlay()) {
					wnd.addItem(new CheckBoxItem(m.getSubtitle(), m.getFilePath()));
				}
			}
			String dir = context.resolveName("overlays");
			FileList archiveFolder = new FileList(1, new String[]{dir});
			for(int i = 0, count=archiveFolder.size(); i < count; i++) {
				FileEntry e = archiveFolder.entryAt(i);
				if(e.isRemoved()) {
					continue;
				}				
				String filename = e.shortName();
				if(LoaderRegistry.isSupported(filename)) {
					wnd.addItem(new CheckBoxItem(filename, e));
				}
			}			
			selectOverlays(wnd, OverlayPostprocessorManager.getInstance().getOverlayFiles());
		} catch(Exception e) {
			Logger2.logErrorDetail("#fillOverlayFilesToForm", e);
		}
	}

	/**
	 * Gives the key used to match selections: a FileEntry's short name, otherwise the data cast to
	 * String, which for map entries is the file path.
	 */
	private static String overlayName(CheckBoxItem item) {
		Object data = item.data;
		return (data instanceof FileEntry) ? ((FileEntry) data)
				.shortName() : (String) data;
	}

	/**
	 * Collects the overlay names of the checked boxes in dialog order; when none is checked, the
	 * result is an empty array.
	 */
	static String[] getSelectedFiles(ActionDialog wnd) {
		ObjectList selectedNames = new ObjectList();
		for (int i = 0, count = wnd.itemCount(); i < count; ++i) {
			ListItem item = wnd.getItem2(i);
			if (item instanceof CheckBoxItem) {
				CheckBoxItem checkBox = (CheckBoxItem) item;
				if (checkBox.isChecked()) {
					selectedNames.add(overlayName(checkBox));
				}
			}
		}
		String[] files = new String[selectedNames.size()];
		selectedNames.toArray(files);
		return files;
	}

	/**
	 * Remembers the screen that was active before the dialog replaces it, in overlayItem. With
	 * openSyc true the listener receives the sync command at once, as if the user had chosen it.
	 */
	private void showOverlayForm(boolean openSyc, Callback advance) {
		try {
			needsRefresh = false;
			ActionDialog wnd;
	    	wnd = new ActionDialog(StringTable.overlays);
			fillOverlayFiles(wnd);
			wnd.addCommand(DisplayController2.titleStyle);
			wnd.addCommand(syncCommand);
			ActionListener lsn = new OverlayMenuListener(this, wnd, advance);
			wnd.setCommandListener(lsn);
			overlayItem = DisplayController2.getScreen()
					.getActiveScreen();
			DisplayController2.getScreen().setCurrent(wnd);
			if (openSyc) {
				lsn.onItemAction(syncCommand, null);
			}
		} catch (Exception e) {
			Logger2.error("#Overlay.onMenuItemSelected() failed!", e);
		}
	}

	/**
	 * Without an instance, that is before start or after init, advance runs directly on the
	 * calling thread instead of the form opening.
	 */
	public static void showOverlay(final Callback advance) {
		if (instance != null) {
			DisplayController2.runOnUiThread(new Runnable() {
				public void run() {
					instance.showOverlayForm(true, advance);
				}
			});
		} else if (advance != null) {
			advance.run2();
		}
	}
	
	/**
	 * Keeps only items whose altitude range includes the position's altitude and joins their
	 * descriptions with line breaks.
	 */
	private void onLocationChanged(AppHost context, Coordinate pos) {
		Logger2.write("Location changed: " + pos.getLatitude() + ", " + pos.getLongitude());
		ObjectList items = new ObjectList();
		OverlayPostprocessorManager.getInstance().configureTileOverlay(pos, items);
		Logger2.write("Location changed(2): " + items.size());
		// If items exist but none covers the altitude, the status is set to an empty string and
		// overlayShown still becomes true. overlayShown makes the title reset happen once, when
		// overlays disappear.
		if(items.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for(AirspaceItem ovlen : (ObjectList<AirspaceItem>)items) {
				if(!ovlen.coversAltitude(pos.getAltitude())) {
					continue;
				}
				if(sb.length() > 0) {
					sb.append("<br>\n");
				}
				sb.append("* ");
				sb.append(ovlen.describe());
				Logger2.write(" ovl: " + ovlen);
			}
			context.getMapControl().setStatus(sb.toString(), 1, false);
			overlayShown = true;
		} else {
			if(overlayShown) {
				context.getMapControl().showTitle(null, 1);
				overlayShown = false;
			}
		}
	}

	@Override
	public void init(AppHost context) {
		OverlayApp.context = null;
		OverlayApp.instance = null;
	}
	
	@Override
	public TreeNode getConfig() {
		return NodeCodec.chainedTail;
	}

	@Override
	public void start(final AppHost context) throws Exception {
		OverlayApp.context = context;
		OverlayApp.instance = new OverlayApp();
		OverlayApp.context.getIconSet().getDisabledIcon().addItem(
			new ItemDef(MenuItem2.trackInfoItem, new ItemListener() {
			public void onEvent(Object args2) {
				OverlayApp.instance.showOverlayForm(false, null);
			}
		}), true);
		// The toggle flips layer visibility and refreshes the map; its tracker reports the current
		// visibility, and setting its type to Level.LOW forces the layer visible.
		OverlayApp.context.getTrackStorage().handle(new AbstractMenuItem(MenuItem2.closeMapItem, Level.HIGH) {
			@Override
			public Object invoke(KeyValuePair pair, Session session) {
				OverlayPostprocessorManager.getInstance().setLayerVisible(!OverlayPostprocessorManager.getInstance().isLayerVisible());
				AppContext.getApp().getMapView().refresh();
				return null;
			}
			@Override
			public Tristate getProgressTracker() {
				return Tristate.of(OverlayPostprocessorManager.getInstance().isLayerVisible());
			}
			@Override
			public void setType(Level type) {
				super.setType(type);
				if(type == Level.LOW) {
					OverlayPostprocessorManager.getInstance().setLayerVisible(true);
					AppContext.getApp().getMapView().refresh();
				}
			}
		});
		// The static instance is read on each event, so once init clears it, location updates are
		// ignored.
		context.getLocationHistory().addListener(new ChangeListener<Coordinate>() {
			public void changed(Coordinate position) {
				OverlayApp overlayApp = instance;
				if(overlayApp != null) {
					overlayApp.onLocationChanged(context, position);
				}
			}});
	}

	@Override
	public String toString() {
		return getName2();
	}

	@Override
	public String getName2() {
		return "Overlay";
	}
	

}
