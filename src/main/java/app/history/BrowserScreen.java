/*
 * Lists the store's current folder as selectable rows and turns list commands into store changes.
 * refreshItems rebuilds every row from store.getEntries() and puts the entry itself in each row's
 * data field. Each action reads that field back from the selected row. After any call that changes
 * the store or the current folder, refreshItems runs again so the rows match the store. Any
 * exception thrown while handling a command is logged rather than passed on.
 */
package app.history;

import app.core.IconLoader;
import app.location2.CoordFormatter;
import app.navigation.TrackPathFormatter;
import tour.search.TourFormatter;
import tour.search.TourTypes;
import app.tour.Tour;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.StyledItem;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.ui2.MenuScreen;
import app.util.Logger2;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;

public class BrowserScreen extends StyledItem implements ActionListener
{
	/**
	 * Labelled with the remove text; removes the selected row's entry from the current folder.
	 */
	private final ActionLabel selectCommand = new ActionLabel(StringTable.remove, 8, 1);
	private final ActionLabel deleteCommand = new ActionLabel(StringTable.deleteAllAlt, 8, 2);
	private final ActionLabel renameCommand = new ActionLabel(StringTable.rename, 8, 3);
	private EntryStore store;

	public BrowserScreen(EntryStore entryStore, Visualisation parent) {
		super(StringTable.history, parent);
		this.store = entryStore;
		init();
	}

	private void refreshItems() {
		this.clear();
		// The up row appears only inside a folder, and it always leads to the root, because the
		// store files every folder directly under root.
		boolean showFolderUp = store.getCurrentFolder() != store.getRootFolder();
		if (showFolderUp) {
			ListItem up = new ListItem("UP", IconLoader.getIcon("up.svg"),
					StringTable.currentFolder +": "+ store.getCurrentFolder().getName(), -1, true);
			// marker for the row that leads back to the root folder
			up.data = "GotoParentFolder";
			appendItem(up );
		}
		Entry[] allEntries = store.getEntries();
		Entry[] entryArray = allEntries;
		int count = entryArray.length;
		for (int i = 0; i < count; i++) {
			Entry rec = entryArray[i];
			// Entries whose name is null or the literal text "null" get no row. LastLocationEntry
			// is a LocationEntry, so it gets a location row; types matched by none of the checks
			// are skipped.
			if (rec.getName() != null && !rec.getName().equals("null")) {
				ListItem item = null;
				if ((rec instanceof LocationEntry)) {
					item = locationItem((LocationEntry)rec);
				}
				if ((rec instanceof TourEntry)) {
					item = tourItem((TourEntry)rec);
				}
				if ((rec instanceof TrackEntry)) {
					item = trackItem((TrackEntry)rec);
				}
				if ((rec instanceof FolderEntry)) {
					item = folderItem((FolderEntry)rec);
				}
				if (item != null) {
					// Actions find the entry again through this field.
					item.data = rec;
					appendItem(item);
				}
			}
		}
	}
	
	private void init() {
		refreshItems();

		// renameCommand is not added here; it is offered only on folder rows through their actions
		// array.
		addCommand(DisplayController2.titleStyle);
		addCommand(selectCommand);
		addCommand(deleteCommand);
		setListener(this);
	}
	
	private void renameFolder(final FolderEntry folder) {
		// Opens a dialog prefilled with the folder's name. On confirm, the dialog's title text
		// becomes the new name, and addEntry moves the folder to the front of the root list and
		// saves the file.
		MenuScreen nameCommand = new MenuScreen(StringTable.renameFolderTitle, StringTable.folderNameLabel, folder.getName()) {
			public void onItemAction(ActionLabel command, WidgetContract onyxWidget)  {
				if (command == MenuScreen.defaultStyle) {
					String newName = getTitle();
					if (newName != null) {
						folder.setName(newName);
						store.addEntry(folder);
						refreshItems();
					}
					updateDialog();
				}
			}
		};
		nameCommand.applyStyle(null);
	}

	private ListItem folderItem(FolderEntry rec) {
		BitmapImage icon = IconLoader.getIcon("directory.svg");
		String nameAlt = rec.getName();
		// Example: 1 child gives "1 " plus the singular entry text, 3 children give "3 " plus the
		// plural text.
		int fileCount = rec.getChildren().size();
		String sizeAlt = "" + fileCount + " " + (fileCount == 1 ? StringTable.entry
				: StringTable.entries);
		ListItem item = new ListItem(nameAlt, icon, StringTable.folder
				+ ", " + sizeAlt , -1, true);
		item.actions = new ActionLabel[] { renameCommand };
		return item;
	}

	private ListItem locationItem(LocationEntry rec) {
		BitmapImage icon = IconLoader.getIcon("wp.svg");
		String name = rec.getName();
		String coords = " " + CoordFormatter.formatCoords(1,  rec.getCoordinates());
		ListItem item = new ListItem(name, icon, coords, -1, true);
		return item;
	}

	private ListItem tourItem(TourEntry rec) {
		Tour t = rec.getTour();
		BitmapImage icon = TourTypes.makeTypeItem(t.activityIndex, false);
		if (icon == null) {
			icon = IconLoader.getIcon("wp.svg");
		}
		String name = t.name;
		String desc = TourFormatter.describe(t);
		ListItem item = new ListItem(name, icon, desc, t.ascent + 1, true);
		return item;
	}

	private ListItem trackItem(TrackEntry rec) {
		BitmapImage icon = IconLoader.getIcon("track.svg");
		if (icon == null) {
			icon = IconLoader.getIcon("wp.svg");
		}
		TrackPathFormatter formatter = new TrackPathFormatter();
		String name = formatter.normalize(rec.getName());
		String desc = " " + formatter.translate(rec.getTrackKey());
		ListItem item = new ListItem(name, icon, desc, -1, true);
		return item;
	}
	
	public void onItemAction(ActionLabel command, WidgetContract onyxWidget) {
		try
		{
			// Commands are matched by reference against the known labels; anything else counts as
			// choosing the selected row.
			if (command == DisplayController2.titleStyle) {
				invalidate();
			} else if (command == selectCommand) {
				ListItem item = getItem(getSelectedIndex());
				if ((item != null) && ((item.data instanceof Entry))) {
					store.removeEntry((Entry) item.data);
					refreshItems();
				}
			} else if (command == deleteCommand) {
				// The history is cleared only when the alert reports Alerts.cancelCommand; any
				// other reply leaves it untouched.
				Alerts.showAlertWithOk(StringTable.question,  StringTable.deleteAllAlt+"?", new ActionListener() {
					public void onItemAction(ActionLabel command, WidgetContract onyxWidget) {
						if (command == Alerts.cancelCommand) {
							store.clearHistory();
							refreshItems();
						}
					}
				});
			} else if (command == renameCommand) { 
				ListItem item = getItem(getSelectedIndex());
				if ((item != null) && ((item.data instanceof FolderEntry))) {
					FolderEntry rec = (FolderEntry)item.data;
					renameFolder(rec);
				}
			} else {
				ListItem item = getItem(getSelectedIndex());
				if ((item != null) && (item.data != null))	{
					// Reference comparison works because the marker set in refreshItems is the
					// same string literal, which Java interns.
					if (item.data == "GotoParentFolder") {
						store.setCurrentFolder(store.getRootFolder());
						refreshItems();
						return;
					}
					if ((item.data instanceof Entry)) {
						Entry rec = (Entry)item.data;
						// A folder row makes that folder current instead of opening it.
						if (rec.isFolder()) {
							store.setCurrentFolder((FolderEntry)rec);
							refreshItems();
							return;
						}
						try
						{
							// An entry that throws while opening is dropped from the store, but
							// its row stays until the next refresh.
							rec.open();
						} catch(Exception ex) {
							store.removeEntry(rec);
						}
					}
				}
				invalidate();
			}
		} catch (Exception ex) {
			Logger2.error(ex.getMessage(), ex);
		}
	}

}
