/*
 * Deletes the entry held by its DeleteListener through the browser's deleteFile in init. In
 * complete it rebuilds the list with the selection moved one row up, or refreshes when no list
 * exists yet; failures are logged with errDeleteFile.
 */
package app.ui2;

import app.util.Logger2;
import app.util.Task;
import shared.onyx.lang.StringTable;

/**
 * Runnable for the deletion process.
 */
class DeleteTask extends Task
    {
    final DeleteListener listener;

    DeleteTask(DeleteListener listener)
        {
        this.listener = listener;
        }

    public void init()
        {
        listener.browser.deleteFile(listener.item.path);
        }

    public void complete()
        {
        if (error == null)
            {
            if (listener.browser.list != null)
                {
                // A selected index of 0 gives -1, which buildList reads as "keep the list's
                // current selection", so the first row stays selected.
                listener.browser.owner.buildList(true, listener.browser.list.getSelectedIndex() - 1);
                }
            else
                {
                listener.browser.owner.refresh(true);
                }
            }
        else
            {
            Logger2.error(StringTable.errDeleteFile, error);
            }
        }
    }
