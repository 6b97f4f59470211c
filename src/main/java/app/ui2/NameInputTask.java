/*
 * Runs a rename in the background. init formats the entered name with the browser's pathMapper if
 * one is set, appends the saved extension unless the name already ends with it, and calls
 * renameFile. complete reloads the list or logs errRename.
 */
package app.ui2;

import app.util.Logger2;
import app.util.Task;
import shared.onyx.lang.StringTable;

/**
 * The implementation of the task to run.
 */
class NameInputTask extends Task
    {
    final NameInputDialog dialog;
    final MenuScreen screen;

    NameInputTask(NameInputDialog dialog, MenuScreen screen)
        {
        this.dialog = dialog;
        this.screen = screen;
        }

    public void init()
        {
        String newTitle = screen.getTitle();
        if (newTitle != null)
            {
            if (dialog.owner.pathMapper != null)
                {
                newTitle = dialog.owner.pathMapper.format(newTitle, dialog.item.name);
                }
            // Only the entered name is lowercased. With extension ".gpx", "trip" becomes
            // "trip.gpx", while "TRIP.GPX" is kept unchanged.
            if (!newTitle.toLowerCase().endsWith(dialog.extension))
                {
                newTitle += dialog.extension;
                }
            dialog.owner.renameFile(dialog.item.path, newTitle);
            }
        }

    public void complete()
        {
        if (error == null)
            {
            dialog.owner.owner.refresh(true);
            }
        else
            {
            Logger2.error(StringTable.errRename, error);
            }
        }
    }
