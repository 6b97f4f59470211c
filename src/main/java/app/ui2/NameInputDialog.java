/*
 * Input dialog that asks for a new base name for a FileBrowser entry and keeps the entry and its
 * extension for NameInputTask. DisplayController2.titleStyle acts as cancel and only reshows the
 * browser list; any other command runs the rename in the background.
 */
package app.ui2;

import app.ui.ActionLabel;
import app.ui.WidgetContract;
import app.util.TaskExecutor;

/**
 * This dialog asks the user for the new filename.
 */
class NameInputDialog extends MenuScreen
    {
    final FileBrowser owner;
    final FileBrowser.FileItem item;
    final String extension;

    NameInputDialog(FileBrowser owner, String title, String label, String nameToEdit, FileBrowser.FileItem item, String extension)
        {
        super(title, label, nameToEdit);
        this.owner = owner;
        this.item = item;
        this.extension = extension;
        }

    public void onItemAction(ActionLabel cmd, WidgetContract displayable)
        {
        final MenuScreen dialog = (MenuScreen) displayable;
        if (cmd == DisplayController2.titleStyle)
            {
            owner.owner.refresh(false);
            }
        else
            {
            TaskExecutor.executeDefault(new NameInputTask(this, dialog));
            }
        }
    }
