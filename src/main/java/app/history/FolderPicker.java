/*
 * Dialog that lets the user either type a new folder name or pick the root or an existing folder,
 * then hands the result to onFolderChosen. entries mirrors the choice list position for position,
 * so a selected index maps straight to a folder.
 */
package app.history;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ChoiceItem;
import app.ui.LabeledItem;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.util.ObjectList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;

public abstract class FolderPicker extends LabeledItem {

	private ObjectList<Entry> entries = new ObjectList<Entry>();
	private TextInputItem nameField;
	private ChoiceItem folderList;

	public FolderPicker(final EntryStore store) {
		super(StringTable.favorites, Visualisation.EMPTY);
		final ActionLabel cancelCommand = new ActionLabel(StringTable.cancel, 2, 0);
		final ActionLabel okCommand = new ActionLabel(StringTable.ok, 4, 0);
		addCommand(okCommand);
		addCommand(cancelCommand);

		nameField = new TextInputItem(StringTable.newFolder, "", 35, 1);
		this.addItem(nameField);

		folderList = new ChoiceItem(StringTable.existingFolder, 4, new String[] {}, new BitmapImage[]{});
		addItem(folderList);
		FolderEntry[] folders = store.getFolders();
		FolderEntry current = store.getCurrentFolder();
		int currentIndex = -1;
		FolderEntry[] folderArray = folders;
		// Root is always row 0, so each folder's row is its index in getFolders plus one.
		folderList.appendItem(store.getRootFolder().getName(), null);
		entries.add(store.getRootFolder());
		int m = folderArray.length;
		for (int i = 0; i < m; i++) 
		{
			FolderEntry file = folderArray[i];
			// Read before the add, size() equals this folder's future row. When root is current,
			// nothing matches and no row is preselected.
			if (file == current) currentIndex  = entries.size();
			folderList.appendItem(file.getName(), null);
			entries.add(file);
		}
		if (currentIndex >= 0) {
			folderList.setSelected(currentIndex, true);
		}

		setCommandListener(new ActionListener(){
			public void onItemAction(ActionLabel command, WidgetContract onyxWidget) 
			{
				if (command == okCommand) 
				{
					FolderEntry folderEntry = chooseFolder(store);
					onFolderChosen(folderEntry);
				}
				// Every command, OK or cancel, ends with updateDialog.
				updateDialog();
			}
		});
	}

	private FolderEntry chooseFolder(EntryStore store) {
		FolderEntry folderEntry = null;
		final String newFolderName = nameField.getEditText().trim();
		// A typed name wins over the list: a new folder is created and saved to the store's root.
		// With an empty name and no valid selection the result is null.
		if (newFolderName.length() > 0) {
			folderEntry = new FolderEntry(newFolderName);
			store.addEntry(folderEntry);
		} else {
			int selectedIndex = folderList.getSelectedIndex();
			if (selectedIndex >= 0 && selectedIndex < entries.size()) {
				folderEntry = (FolderEntry)entries.elementAt(selectedIndex );
			}
		}
		return folderEntry;
	}

	protected abstract void onFolderChosen(FolderEntry folderEntry);
}
