/*
 * Shows a popup list of the non-hidden storages and reports the user's choice to a Receiver. The
 * entry whose appPath equals the given path gets the selected icon variant. The back command
 * reports null, the "?" item action only shows the storage's path, and any other command reports
 * the highlighted storage. Because the list is kept open, the listener calls openMenu itself
 * before reporting.
 */
package fendelor.apps.navBrowser;

import app.core.IconLoader;
import app.core.MapFileRef;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ListScreen;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.ObjectList;
import app.util.Receiver;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;

/**
 *  Creates a Dialog listing all storage for the user to choose from.
 *  The Storage object is returned to a given Receiver.
 */
public class StorageChooser {
	
	/**
	 * The commands are static and shared by all choosers; the listener compares against them by
	 * identity.
	 */
	public static ActionLabel okCommand = new ActionLabel(StringTable.back, 2, 1);
	public static ActionLabel selectCommand = new ActionLabel("Select", 4, 2);
	public static ActionLabel helpCommand = new ActionLabel("?", 5, 3);
	private ListScreen list = new ListScreen(StringTable.selectMapFolder, 3);
	
	public StorageChooser(final MapFileRef[] storages, String selected, final Receiver<MapFileRef> receiver) { 
		list.addCommand(okCommand);
		list.setDefaultCommand(selectCommand);
		list.setKeepOpen(true);
		ObjectList<MapFileRef> filteredStorages = filterStorages(storages);
		
		list.setListener(new ActionListener() {
			@Override
			public void onItemAction(ActionLabel command,
					WidgetContract item) {
				// Back reports null, which StorageConfirmCallback treats as a cancel.
				if(command == okCommand) {
					list.openMenu();
					receiver.accept(null);
				}
				else if(command == helpCommand) 	
					openStorage(getSelectedStorage());
				else { //SELECT
					// Any other command, including the default select command, reports the
					// highlighted storage.
					list.openMenu();
					receiver.accept(getSelectedStorage());
				}
			}
		});
		fillList(filteredStorages, selected);
	}

	private ListItem createItem(MapFileRef storage, boolean select) {
		String roundGb = "";
		// Sizes are in decimal gigabytes, truncated: 64,000,000,000 bytes appends " (64GB) ",
		// while exactly 1,000,000,000 appends nothing.
		if(storage.size > 1000000000)
			roundGb = " (" + storage.size/1000000000 + "GB) ";
		String label = storage.size > 1000000000 ? getStorageLabel(storage) + roundGb : getStorageLabel(storage);
		ListItem item = new ListItem(label, IconLoader.getIconVariant("directory.svg", select));
		item.data = storage;
		item.actions = new ActionLabel[] { helpCommand };
		return item;
	}
	
	private void fillList(ObjectList<MapFileRef> storages, String selectedPath) {
		for (MapFileRef storage : storages) {
			// Matched against appPath, not path; a null selectedPath marks no entry.
			boolean selected = (selectedPath != null) && selectedPath.equals(storage.appPath);
			ListItem item = createItem(storage, selected);
			list.appendItem(item);
		}
	}

	private MapFileRef getSelectedStorage() {
		// The data cast relies on every item having been built by createItem.
		ListItem item = list.getItem(list.getSelectedIndex());
		return (MapFileRef) item.data;
	}

	private void openStorage(MapFileRef storage) {
		Alerts.showInfoAlert(StringTable.infoHeader, storage.path);
	}

	/**
	 * Internal storages and external paths containing "storage/emulated/0" get the
	 * internal-storage label; all other paths are labelled as SD card.
	 */
	private String getStorageLabel(MapFileRef storage) {
		String label = StringTable.internalStorage;
		if(storage.internal)
			return label;
		if(!storage.path.contains("storage/emulated/0"))
			label = StringTable.sdCard;
		return label;
	}

	/**
	 * Keeps the array order and drops only hidden storages.
	 */
	private static ObjectList<MapFileRef> filterStorages(MapFileRef[] storages) {
		ObjectList<MapFileRef> list = new ObjectList<MapFileRef>();
		for (MapFileRef storage : storages) {
			if (storage.hidden)
				continue;
			list.add(storage);
		}
		return list;
	}
	
	public void show() {
		list.showPopup(null);
	}
}
