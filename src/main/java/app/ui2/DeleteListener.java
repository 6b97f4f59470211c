/*
 * Confirmation listener for deleting one FileBrowser entry. When the alert answers with
 * Alerts.cancelCommand, it starts a DeleteTask for the stored browser and entry; any other command
 * only rebuilds the browser list, without deleting anything.
 */
package app.ui2;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.util.TaskExecutor;

/**
 * Listener class for deleting a file.
 */
class DeleteListener implements ActionListener
    {
    final FileBrowser browser;
    final FileBrowser.FileItem item;

    DeleteListener(FileBrowser browser, FileBrowser.FileItem fileItem)
        {
        this.browser = browser;
        this.item = fileItem;
        }

    public void onItemAction(ActionLabel cmd, WidgetContract successor)
        {
        if (cmd == Alerts.cancelCommand)
            {
            TaskExecutor.executeDefault(new DeleteTask(this));
            }
        else
            {
            browser.owner.refresh(true);
            }
        }
    }
