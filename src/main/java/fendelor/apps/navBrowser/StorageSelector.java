/*
 * Drives moving the app's storage folder. createMoveAction returns a "..." command whose action
 * runs showStorageSelection. That goes through selectStorage (a list or an automatic pick) and
 * StorageConfirmCallback (skip when unchanged, else ask). It then either switches the app path
 * directly or offers to copy maps through askMoveMaps, handled by MapCopyListener. Each pick
 * clears the maps_hash property first. askConfirm separately offers a new directory or the map
 * command when the work directory is unavailable.
 */
package fendelor.apps.navBrowser;

import app.archive.FileOperation;
import app.core.MapFileRef;
import app.core.MapRegistry;
import app.core.PropertyManager;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.ListItem;
import app.ui.TextButton;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.Callback;
import app.util.Logger2;
import app.util.Observer;
import app.util.Receiver;
import onyx.microedition.lcdui.AlertPresenter;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public final class StorageSelector {

	/**
	 * Single shared instance; the constructor is private.
	 */
	public static StorageSelector INSTANCE = new StorageSelector();
	
	private StorageSelector() {
	}

	private void showStorageSelection(final FolderPaths folders) {
		try {
	        chooseStorage(folders, false, 
	        	StringTable.confirmRestartQuestion + "\n\n" + StringTable.confirmResetQuestion, 
	        	new ItemPairListener() {
					public void onPairReady(MapFileRef oldStorage, MapFileRef newStorage) {
						// A null new storage means cancelled or unchanged, and nothing happens.
						// With no old storage, or when the new navbr folder already exists, the
						// path is switched without copying. Otherwise the user is asked about
						// moving maps from the old appPath.
						if(newStorage == null) {
							
						} else if(oldStorage == null || FileOperation.exists(newStorage.getNavbrPath())) {
					        try {
								// The new navbr folder is created before it becomes the app path.
								// Failures are logged and tracking is still disabled below.
								FileOperation.createFile(newStorage.getNavbrPath());
								folders.setAppPath(newStorage.getNavbrPath());
							} catch (Exception ex) {
								Logger2.logErrorDetail("Change dir failed! " + ex.getMessage(), ex);
							}
					        AppContext.getApp().setTrackingEnabled(false);
						} else
							askMoveMaps(folders, oldStorage.appPath, newStorage.getNavbrPath());
					}
					
				});
        } catch (Exception ex) {		        	
			Alerts.showNotice(StringTable.error, " - " + ex.getMessage());
        }     
	}

	/**
	 * findOrCreateNew is passed on as selectStorage's autoSetDefaultLocation flag.
	 */
	private void chooseStorage(FolderPaths folders, boolean findOrCreateNew, String confirmMessage, ItemPairListener listener) {
		StorageConfirmCallback confirmCallback = new StorageConfirmCallback(this, listener, folders, confirmMessage);
        selectStorage(folders, findOrCreateNew, confirmCallback);
	}

	/**
	 * Returns the first storage in array order that is not the ignored one (by identity), has an
	 * appPath, matches exactPath when one is given, and exists on disk. Otherwise it returns null.
	 */
	private static MapFileRef findMatchingStorage(MapFileRef[] storages, MapFileRef ignore, String exactPath) {
		for (MapFileRef storage : storages) {
			if(storage == ignore)
				continue;
			String storagePath = storage.appPath;
			if(storagePath == null) 
				continue;
			if(exactPath == null || storagePath.equals(exactPath))
				if(FileOperation.exists(storage.appPath))
					return storage;
		}
		return null;
	}

	/**
	 * Prefers the storage at exactPath and otherwise takes any other existing storage. For
	 * example, if the chosen storage is the one at the home path, that entry is ignored and the
	 * first other existing storage becomes the old storage.
	 */
	private static MapFileRef findStorageOrAny(MapFileRef[] storages, MapFileRef ignore, String exactPath) {
		MapFileRef suggestion = findMatchingStorage(storages, ignore, exactPath);
		if(suggestion != null) 
			return suggestion;
		return findMatchingStorage(storages, ignore, null); 
	}

    private void resetMapsHash() {
        try {
            // Clears the property to an empty string; a failure is only logged.
            PropertyManager.getInstance().putValue("maps_hash", "");            
        } catch(Exception ex) {
            Logger2.logErrorDetail("resetMapsHash" + ex.getMessage(), ex);
        }
    }
           
	public void askMoveMaps(final FolderPaths folders, final String oldPath, final String newPath) {
        // Index 0 chooses a full copy over maps only, and index 1 deletes the old folder. Both
        // start checked, so the default copies everything and deletes the old folder.
        ChoiceItem choices = new ChoiceItem(StringTable.copyOptions, 2);
        choices.appendItem(StringTable.copyOrDeleteOptions[0], null);
        choices.appendItem(StringTable.copyOrDeleteOptions[1], null);
        choices.setSelected(0, true);
        choices.setSelected(1, true);
        MapCopyListener copyListener = new MapCopyListener(this, choices, oldPath, newPath, folders);
        ListItem[] items = {
        		new TextButton(StringTable.directoryMessageParts[0], oldPath + " " + StringTable.directoryMessageParts[1] + " " + newPath + " " + StringTable.directoryMessageParts[2]),
        		choices, //CHECKBOXES
        		new TextButton(StringTable.attention, StringTable.copyDeleteMapsHint)
        };
        // Only the yes command is added; any other action reaches MapCopyListener's rollback
        // branch.
        Alerts.showScreen(StringTable.directoryMessageParts[0] + " " + StringTable.directoryMessageParts[2], items, null, copyListener, null,
                new ActionLabel[] { Alerts.yesCommand });
	}

	public void selectStorage(final FolderPaths folders, final boolean autoSetDefaultLocation, final ItemPairListener listener) {
		// The home path is used both to mark the current entry in the list and to look up the old
		// storage.
		final String homePath = folders.getHomePath();
        final MapFileRef[] storages = MapRegistry.getEntries(false);
		// With a single storage and the auto flag, no dialog is shown. Because storages[0] is also
		// the ignored entry, the old storage comes out null.
		if(storages.length == 1 && autoSetDefaultLocation) {
	        resetMapsHash();
			listener.onPairReady(findStorageOrAny(storages, storages[0], homePath), storages[0]);
		} else {
	        new StorageChooser(storages, homePath, new Receiver<MapFileRef>() {
				public void accept(MapFileRef selected) {
	                resetMapsHash();
					// A null selection from the back command is passed through, and
					// StorageConfirmCallback then reports (null, null).
					listener.onPairReady(findStorageOrAny(storages, selected, homePath), selected);
				}
			}).show();
		}
	}

	/**
	 * The "..." command of the app-folder setting: it asks for another storage and moves the maps.
	 */
	public Observer createMoveAction(final FolderPaths folders) {
		// The command is created once for each observer.
		final ActionLabel command = new ActionLabel("...", 8, 3);
		return new Observer() {
			public ActionLabel getCommand() {
				return command;
			}

			public Runnable getAction() {
				return new Runnable() {
					public void run() {
						showStorageSelection(folders);
					}
				};
			}
		};
	}

	public void askConfirm(final Callback something) {
		ActionLabel createNewDirCommand = new ActionLabel(StringTable.newDirectory, 4, 1);
		AlertPresenter.getInstance().onRouteFound(StringTable.infoHeader, StringTable.workDirUnavailable,
				null, new ActionLabel[] { createNewDirCommand, Alerts.mapCommand }, new ActionListener() {
			public void onItemAction(ActionLabel command, WidgetContract item) {
				// The map command disables tracking and does nothing else. Any other command,
				// including the new-directory command, runs the callback.
				if(command == Alerts.mapCommand) {
					AppContext.getApp().setTrackingEnabled(false);
					return;
				}
				something.run2();
			}
		});
	}
	
}
