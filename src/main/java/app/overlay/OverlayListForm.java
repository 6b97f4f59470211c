package app.overlay;

import app.archive.ServiceUrls;
import app.archive.FileList;
import app.core.VersionInfo;
import app.overlay.loader.LoaderRegistry;
import app.platform.AppInitializer;
import app.ui.BitmapImage;
import app.ui.ImageTextItem;
import app.ui.LabeledItem;
import app.ui.ListItem;
import app.ui.TitledPanel;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.DataTask;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.TaskExecutor;
import app.util.ValueComparator;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.WeightedItem;
import fendelor.apps.common.AppContext;
import app.map4.MapLabel;
import app.map4.OverlayPostprocessorManager;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

import java.util.HashMap;
import java.util.Map;

/**
 * List of overlay rows, one per selected map or supported overlay file, each with a checkbox whose
 * position among checked rows is the drawing order saved in the overlay manager.
 */
public class OverlayListForm extends LabeledItem {

	/**
	 * True while rows are being rebuilt, so checkbox callbacks fired during the rebuild do not
	 * rewrite the saved overlay order.
	 */
	private boolean loading;

	public OverlayListForm() {
		super(StringTable.overlays, Visualisation.TRANSPARENT_OVERLAY);
		reloadOverlays(false);
		setTitle(VersionInfo.getProductName());
	}

	/**
	 * Convenience method. Prefixes the input string with the input int in square brackets.
	 * The int is 1 larger than the given order, such that we don't start from 0. If the
	 * given order is smaller than 0 the input string is returned unmodified.
	 */
	private static String prefixWithIndex(String title, int newOrder) {
		// Example: order 0 gives "[1] title", order 2 gives "[3] title"; order -1 (unchecked)
		// leaves the title bare.
		if (newOrder >= 0) {
			return "[" + (newOrder + 1) + "] " + title;
		}
		return title;
	}

	/**
	 * Build the list row of an overlay: an icon, a checkbox and a delete button
	 * that shows a "X" label.
	 */
	private ListItem buildOverlayRow(OverlayEntry entry) {
		BitmapImage modelIcon = AppInitializer.getSettings()
				.createRequest(AppInitializer.getSettings().getSettings().tile, BackgroundStyle.WHITE_ON_BLUE, "map_layers.svg");
		ImageTextItem icon = new ImageTextItem(null, modelIcon, 0, null);
		CheckBoxItem checkBox = new CheckBoxItem(prefixWithIndex(entry.getTitle(), entry.getOrder()), entry, true) {
			@Override
			public void onScreenChanged(ListItem i) {
				onLayerChanged(i);
			}
		};
		// Only entries with a saved order start checked; order -1 means not selected.
		if (entry.getOrder() >= 0) {
			checkBox.setChecked(true);
		}
		TitledPanel deleteButton = new DeleteOverlayAction(this, "X", entry, checkBox);
		deleteButton.setCount(0xffff0800);
		return new ItemGroup(new WeightedItem[]{
			new WeightedItem(icon, 10),
			new WeightedItem(checkBox, 99),
			new WeightedItem(deleteButton, 10)
		});
	}

	/**
	 * Scans overlays on a background task and rebuilds the rows when done; sort asks for the
	 * sorted map listing instead of the plain one.
	 */
	final void reloadOverlays(boolean sort) {
		try {
			TaskExecutor.executeDefault(new DataTask<ObjectList<OverlayEntry>>() {
				@Override
				protected ObjectList<OverlayEntry> compute() throws Exception {
					return scanOverlays(sort);
				}

				@Override
				protected void onComplete(Throwable error, ObjectList<OverlayEntry> result) {
					if (error == null) {
						applyOverlays(result);
					} else {
						Logger2.error(error.getMessage(), error);
					}
					// The ticker is switched off on success and on failure alike.
					DisplayController2.setTicker(false, StringTable.loadMaps);
				}
			});
		} catch (Exception e1) {
			Logger2.logErrorDetail("#fillOverlayFilesToForm", e1);
		}
	}

	private void applyOverlays(ObjectList<OverlayEntry> list) {
		try {
			// Set before clearing so that change events from the new rows are ignored.
			loading = true;
			clearItems();
			for(OverlayEntry fi: list) {
				// Remembers the row index of each entry so its label can be found again later.
				fi.setNewOrder(this.addItem(buildOverlayRow(fi)));
			}
			this.addItem(new ActionWidget(StringTable.downloadLayer){
				@Override
				protected void onAction() {
					Alerts.openUrl(ServiceUrls.getInstance().buildUrl(ServiceUrls.layerDownloadsPage));
					onApply();
				}
			});
		} finally {
			// Cleared on the UI thread so that change events queued by the rebuild are handled
			// while loading is still true.
			DisplayController2.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading = false;
				}
			});
		}
	}

	/**
	 * Find the OverlayItem with the current index. Return null if not found.
	 */
	private CheckBoxItem findOverlayItem(int index) {
		return findCheckItem(getItem2(index));
	}

	/**
	 * loadSavedOverlayMap loads the saved overlays as a map with the file name
	 * as key and an OverlayEntry as value. Does not contain any titles
	 * @return		a map
	 */
	private static Map<String, OverlayEntry> loadSavedOverlayMap() {
		// We get all selected items and mark the position of each overlay in the list such that we can sort.
		String[] overlayFiles = OverlayPostprocessorManager.getInstance().getOverlayFiles();
		Map<String, OverlayEntry> bookmarkMap = new HashMap<String, OverlayEntry>();
		if (overlayFiles != null) {
			for (int i = 0; i < overlayFiles.length; i++) {
				String overlayFile = overlayFiles[i];
				// The title stays empty; only the file name and order are used for matching.
				OverlayEntry oe = new OverlayEntry("", overlayFile);
				oe.setOrder(i);
				bookmarkMap.put(overlayFile, oe);
			}
		}
		return bookmarkMap;
	}

	/**
	 * scanOverlays lists the selected maps and the supported files of the overlay
	 * folder, with the saved order applied
	 * @return		a list of overlay entries
	 */
	private static ObjectList<OverlayEntry> scanOverlays(boolean sort) throws Exception {
		ObjectList<OverlayEntry> ret = new ObjectList<OverlayEntry>();

		// first we add all maps that are selected by user
		MapDescriptor2[] mdList;
		if (sort) {
			mdList = MultiMap.listMapsSorted(5, null);
		} else {
			mdList = MultiMap.listMaps(1);
		}

		for (MapDescriptor2 md : mdList) {
			// Unselected maps are skipped; folder files are added whatever their state.
			if (md.isOverlay()) ret.add(new OverlayEntry(md));
		}

		String baseFolder = AppContext.getApp().resolveName("overlays");
		FileList fullList = new FileList(1, new String[]{baseFolder});
		int queSize = fullList.size();
		for (int i = 0; i < queSize; i++) {
			FileList.FileEntry mi = fullList.entryAt(i);
			if (!mi.isRemoved()) {
				String ext = mi.shortName();
				if (LoaderRegistry.isSupported(ext)) {
					ret.add(new OverlayEntry(ext, mi.shortName()));
				}
			}
		}

		// Entries whose file name is not in the saved list keep order -1 and show unchecked.
		Map<String, OverlayEntry> bookmarkMap = loadSavedOverlayMap();
		for (OverlayEntry entry : ret) {
			OverlayEntry saved = bookmarkMap.get(entry.getFileName());
			if (saved != null) {
				entry.setOrder(saved.getOrder());
			}
		}
		return ret;
	}

	/**
	 * Refresh the label of the Overlay item in the listbox with the current order
	 * @param oe	The OverlayEntry, must be in the list
	 */
	private void refreshItemLabel(OverlayEntry oe) {
		// Relies on newOrder being the row index set when the rows were built.
		CheckBoxItem currentItem = findOverlayItem(oe.getNewOrder());
		if (currentItem != null) {
			currentItem.insertItem(0, prefixWithIndex(oe.getTitle(), oe.getOrder()), null);
		}
	}

	/**
	 * The Selection of the list, or any of its checkboxes has changed
	 * Find out which checkbox item was activated
	 * and store the new order of the selected overlays
	 * @param changedItem	the item that changed
	 */
	private void onLayerChanged(ListItem changedItem) {
		// We changed one of the checkboxes. Find out which.
		// Then fill the OverlayCollection again.
		try {
			// Changes fired while the rows are being rebuilt are ignored.
			if (!loading) {
				CheckBoxItem x = findCheckItem(changedItem);
				if (x != null) {
					OverlayEntry oe = (OverlayEntry) x.data;
					// If we just switched on this overlay it goes to the end of the list
					oe.setOrder(x.isChecked() ? 9999 : -1);
					refreshItemLabel(oe);
				}
				// Now find the new order of the selected items
				// Refresh any overlays
				ObjectList<OverlayEntry> collected = collectCheckedOverlays();
				ObjectList<String> selected = new ObjectList<String>();
				// Renumbers the checked overlays 0..n-1 so gaps left by unchecking or the 9999
				// marker disappear.
				for (int index = 0; index < collected.size(); index++) {
					OverlayEntry oe = collected.get(index);
					if (oe.getOrder() != index) {
						oe.setOrder(index);
						refreshItemLabel(oe);
					}
					selected.add(oe.getFileName());
				}
				OverlayPostprocessorManager overlayManager = OverlayPostprocessorManager.getInstance();
				String[] strings = new String[selected.size()];
				selected.toArray(strings);
				// The map is redrawn only when the manager reports the list as changed.
				if (overlayManager.setOverlayFiles(strings)) {
					AppContext.getApp().getMapView().refresh();
				}
			}
		} catch (Exception ex) {
			Logger2.logErrorDetail(ex.getMessage(), ex);
		}
	}

	/**
	 * Given a ListItem, find the CheckBoxItem. Walk through the item hierarchy
	 */
	private static CheckBoxItem findCheckItem(ListItem marked) {
		// The current item may be the checkbox
		if (marked instanceof CheckBoxItem) {
			return (CheckBoxItem) marked;
		}
		// Or a group that contains the checkbox
		if (marked instanceof ItemGroup) {
			WeightedItem[] items = ((ItemGroup) marked).items;
			if (items != null) {
				for (WeightedItem item: items) {
					if (item.item instanceof CheckBoxItem) {
						return (CheckBoxItem) item.item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Collect the checked overlays from the UI, sorted by their order.
	 * The enabled overlays have an order >= 0.
	 */
	protected ObjectList<OverlayEntry> collectCheckedOverlays() {
		ObjectList<OverlayEntry> ret = new ObjectList<OverlayEntry>();
		for (int rowNbr = 0; rowNbr < this.itemCount(); rowNbr++) {
			CheckBoxItem overlayItem = findOverlayItem(rowNbr);
			if (overlayItem != null) {
				Object data = overlayItem.data;
				// Rows without an OverlayEntry, such as the download action, are skipped.
				if (data instanceof OverlayEntry && ((OverlayEntry) data).getOrder() >= 0) {
					ret.append((OverlayEntry) overlayItem.data);
				}
			}
		}
		ret.sort(new ValueComparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Integer io1 = Integer.valueOf(((OverlayEntry) o1).getOrder());
				Integer io2 = Integer.valueOf(((OverlayEntry) o2).getOrder());
				return io1.compareTo(io2);
			}
		});
		return ret;
	}

	public void refresh() {
		this.reloadOverlays(false);
	}

	static class OverlayEntry {

		private int order = -1;
		private int newOrder = -1;
		private String title;
		private String fileName;
		private MapDescriptor2 layer;

		public OverlayEntry(String title, String fileName) {
			this.title = title;
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}

		public MapLabel getSource() {
			return layer != null ? new MapLabel(layer) : new MapLabel(fileName);
		}

		public int getNewOrder() {
			return newOrder;
		}

		public String getTitle() {
			return title;
		}

		public int getOrder() {
			return order;
		}

		public OverlayEntry setNewOrder(int newOrder) {
			this.newOrder = newOrder;
			return this;
		}

		public OverlayEntry setOrder(int order) {
			this.order = order;
			return this;
		}

		public OverlayEntry(MapDescriptor2 md) {
			title = md.getSubtitle();
			fileName = md.getFilePath();
			layer = md;
		}
	}

	protected void onApply() {
		// Subclasses must override this; as written, calling it throws a NullPointerException.
		throw null;
	}

}
