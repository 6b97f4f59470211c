/*
 * Browses file URLs in a FileDialog list and runs file commands on the chosen entry. buildList
 * sets the commands that the flag bits allow, loads the current directory in a Task through
 * loadDirSync2, and shows the list when that task completes. User commands arrive through
 * onItemAction and go to dispatch, which navigates by changing currentDir and reloading, keeps a
 * clipboard entry for copy or cut, and starts paste, rename, new-folder and delete work in
 * background tasks that reload the list when they finish. Subclasses supply onDirSelected,
 * onCustomCommand and onExit, and may override deleteFile.
 */
package app.ui2;

import app.archive.FileList;
import app.archive.FileOperation;
import app.archive.SortOrders;
import app.archive.Typed;
import app.core.IconLoader;
import app.core.PropertyManager;
import app.core.ThreadLight;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.WidgetContract;
import app.util.Logger2;
import app.util.MessageException;
import app.util.OrderMode;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;
import java.util.Enumeration;
import lombok.SneakyThrows;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.HeaderItem;
import fendelor.apps.common.AppContext;

/**
 * Implements a browser for the file structure, based on a list screen, with
 * commands to open, copy, move, rename and delete files and directories.
 */
public abstract class FileBrowser implements ActionListener
    {
    /**
     * This is the same object as DisplayController2.titleStyle. The input dialogs below treat that
     * object as their cancel command, and dispatch matches commands by identity.
     */
    private static final ActionLabel cmdExit = DisplayController2.titleStyle;
    private static final ActionLabel cmdOpen = new ActionLabel(StringTable.selectionLabel, 4, 2);
    /**
     * Despite its name, this command leads to showInfo, which asks for confirmation to delete the
     * entry.
     */
    private static final ActionLabel cmdInfo = new HeaderItem(StringTable.delete);
    private static final ActionLabel cmdRename = new ActionLabel(StringTable.renameAlt, 8, 12);
    /**
     * Despite its name, this command is the copy command: dispatch stores the entry in the
     * clipboard with moveMode false.
     */
    private static final ActionLabel cmdNextOrder = new ActionLabel(StringTable.copy, 8, 13);

    private static final ActionLabel cmdMove = new ActionLabel(StringTable.cut, 8, 14);

    private static final ActionLabel cmdPaste = new ActionLabel(StringTable.insert, 1, 15);
    /**
     * The add-root and clear-roots commands are only attached while the top-level drive list is
     * shown; loadDirSync2 removes them again on every load.
     */
    private static final ActionLabel cmdAddRoot = new ActionLabel("Root hinzufügen", 1, 16);
    private static final ActionLabel cmdClearRoots = new ActionLabel("Alle Roots entfernen", 1, 17);
    /**
     * This command is only added when RENAME_MODE is set.
     */
    private static final ActionLabel cmdNewFolder = new ActionLabel(StringTable.newFolder, 1, 99);

    //entry types of a FileItem
    private static final int FC_PARENT = 1;
    private static final int FC_FOLDER = 2;
    /**
     * FC_FOLDER_LINK marks files, extra root entries and the "choose this directory" entry.
     * Opening one calls onDirSelected, while FC_FOLDER entries are navigated into.
     */
    private static final int FC_FOLDER_LINK = 3;

    //flags of the browser
    private static final int EXPLORER_MODE = 1;
    /**
     * These are bits tested with & against flags. SORT_MODE enables the delete-confirm command,
     * EDIT_MODE enables copy, cut and paste, RENAME_MODE enables rename and new folder, and
     * ALT_MODE adds the choose-directory entry and hides files. EXPLORER_MODE (value 1) enables
     * the parent and folder entries.
     */
    private static final int SORT_MODE = 2;
    private static final int EDIT_MODE = 4;
    private static final int RENAME_MODE = 0x10;
    private static final int ALT_MODE = 0x20;

    private String title = null;
    /**
     * The list is created by the first buildList call; later calls clear it and reuse it.
     */
    FileDialog list = null;     //the screen to display
    /**
     * The constructor ends this path with '/'. Parent navigation and newFolder build paths on that
     * assumption.
     */
    private String currentDir = null;   //the path of the directory that is currently opened
    /**
     * This is the normalized starting path. Entries from setRoots are only listed while currentDir
     * equals it.
     */
    private String rootDir = null;
    private ThreadLight loadThread = null;
    /**
     * This is set while loadDirAsync waits for the previous load thread. loadDirSync2 checks it
     * after each entry and stops early.
     */
    private boolean loading = false;

    private int flags = 0;      //combination of mode & properties flags
    private String rootEntries[]; //the list of additional roots, if desired
    private String[] fileFilters = null;
    private String selectedPath = null; //used for storing the currently selected path
    /**
     * Anonymous classes and the helper classes go through this field to reach the browser, for
     * example to call refresh.
     */
    FileBrowser owner = this;  //if you call owner.xxx, i want to access the outer class
    /**
     * Copy and cut set this entry, and paste reads it. It is cleared only after a move has deleted
     * its source.
     */
    private FileItem clipboard = null;
    private boolean moveMode = false;
    /**
     * This resolver is optional (null when none is given). It normalizes displayed names for
     * showInfo and rename and formats new names in NameInputTask.
     */
    TextResolver pathMapper;
    /**
     * These commands come first in itemCommands. dispatch hands them to onCustomCommand, for file
     * entries only.
     */
    private ActionLabel extraCommands[]; //the list of additional commands



    /**
     * Both sort commands are rebuilt on each update. The previous instance is removed by identity
     * before the new one is added.
     */
    private ActionLabel orderCommand;
    private ActionLabel ascendingCommand;

    /**
     * These per-entry command arrays are passed to postItem: itemCommands for file entries,
     * dirCommands for folder entries.
     */
    private ActionLabel itemCommands[];
    private ActionLabel dirCommands[];
    private ActionLabel upCommands[];

    /**
     * This is the active sort order. It is loaded in the constructor and saved under
     * "FileDialog.OrderBy" whenever either sort command switches it.
     */
    private OrderMode orderMode;

    /**
     * class for holding the information about files.
     */
        class FileItem
        {
        /**
         * Holds one of FC_PARENT, FC_FOLDER or FC_FOLDER_LINK.
         */
        public int type; //parent, folder or file entry
        /**
         * For parent entries this is the directory currently shown, not its parent; openItem
         * strips the last segment.
         */
        public String path;
        /**
         * This is null for parent and drive entries, so code that reads the name only runs for
         * other types.
         */
        public String name;

        public FileItem(int type, String path, String name)
            {
            this.type = type;
            this.path = path;
            this.name = name;
            }
        }

    /**
     * Creates a new file browser.
     * @param title the title to use
     * @param path      the starting path
     * @param flags     the flag mask
     * @param filters   a list of valid filenames (extension based).
     */
    public FileBrowser(String title, String path, int flags, String[] filters)
        {
        // Delegates with no TextResolver and no extra commands.
        this(title, path, flags, filters, null, null);
        }

    /**
     * Creates a new file browser.
     * @param title the title to use
     * @param path      the starting path
     * @param flags     the flag mask
     * @param filters   a list of valid filenames (extension based).
     * @param names     the TextResolver instance for resolving strings.
     * @param commands  the list of additional commands for files.
     */
    public FileBrowser(String title, String path, int flags, String[] filters, TextResolver names, ActionLabel[] commands)
        {
        this.title = title;
        if (!path.endsWith("/"))
            {
            path += '/';
            }
        this.currentDir = path;

        this.rootDir = path;

        this.flags = flags;
        this.fileFilters = filters;
        this.pathMapper = names;
        this.extraCommands = commands;
        // The default order is by date with the descending flag off. It is used when nothing is
        // stored or the stored value cannot be read.
        var orderDef = SortOrders.byDate.withFlag(false);
        try
            {
            // Any exception while reading or parsing the stored order is logged, and the default
            // is used instead.
            orderMode = SortOrders.fromName(PropertyManager.getInstance().getItemOrDefault("FileDialog.OrderBy", orderDef.serialize()));
            }
        catch (Exception e)
            {
            Logger2.logErrorDetail("FileDialog.mOrderMode", e);
            orderMode = orderDef;
            }
        }

    /**
     * Pastes the clipboard entry into the given folder or into the current dir.
     *
     * @param item the selected item
     */
    private void pasteItem(FileItem item)
        {
        String path;

        // Pasting onto a folder entry puts the file inside that folder. Any other entry, or none,
        // pastes into currentDir under the clipboard's name.
        if (item != null && item.type == FC_FOLDER)
            {
            path = FileOperation.joinPath(item.path, clipboard.name);
            }
        else
            {
            path = FileOperation.joinPath(currentDir, clipboard.name);
            }
        FileItem ci;

        ci = clipboard;
        final String target = path;
        //在粘贴之前首先检查文件是否存在,如果没有,则开始加粘贴的任务
        if (ci == null || ci.path == null)
            {
            return;
            }
        else if (path.toLowerCase().equals(ci.path.toLowerCase()))
            {
            Logger2.warn(StringTable.sameSourceTarget);
            }
        else
            {
            // This listener answers the overwrite alert, and is also called directly when there is
            // nothing to overwrite. Alerts.cancelCommand starts the copy; any other command only
            // refreshes.
            ActionListener listTmp=new ActionListener()
                {
                public void onItemAction(ActionLabel cmd, WidgetContract displayable)
                    {
                    if (cmd == Alerts.cancelCommand)
                        {
                        TaskExecutor.executeDefault(new Task()
                            {
                            @Override
                            public void init()
                                {
                                // A move is a copy followed by deleteFile on the source. If the
                                // copy throws, the source is kept. After a plain copy the
                                // clipboard stays set, so the same file can be pasted again.
                                FileOperation.copyFile(clipboard.path, target);
                                if (moveMode)
                                    {
                                    FileBrowser.this.deleteFile(clipboard.path);
                                    clipboard = null;
                                    moveMode = false;
                                    }
                                }

                            @Override
                            public void complete()
                                {
                                if (error == null)
                                    {
                                    // The list is reloaded so the pasted file appears, and so the
                                    // paste command disappears after a move has cleared the
                                    // clipboard.
                                    owner.refresh(true);
                                    }
                                else
                                    {
                                    Logger2.error(StringTable.errPaste, error);
                                    }
                                }
                            });
                        }
                    else
                        {
                        owner.refresh(true);
                        }
                    }
                };
            // An existing directory or file at the target path triggers the overwrite question.
            // Otherwise the paste runs at once, by calling the listener with the confirming
            // command.
            if (FileOperation.exists(path))
                {
                // The question shows the app's display form of the target, not the raw URL.
                String p=AppContext.getApp().toDisplayPath(path);
                String text=TextUtils2.substitute(StringTable.fileOverwriteQuestion,new String[]{p});
                Alerts.showAlertWithOk(StringTable.question,text,listTmp);
                }
            else
                {
                //没必要询问
                listTmp.onItemAction(Alerts.cancelCommand,null);
                }
            }
        }

    /**
     * Works in two passes: it counts the nulls, returns the input array itself when there are
     * none, and otherwise copies the non-null commands in order. For example, [a, null, b] becomes
     * [a, b].
     */
    private static ActionLabel[] removeNulls(ActionLabel[] cl)
        {
        int n=0;
        for (int i=0;i<cl.length;i++)
            {
            if ( cl[i]==null)
                {
                n++;
                }
            }
        if (n==0)
            {
            //没有空命令的情形，直接返回
            return cl;
            }
        //有null,就重新构造数组
        ActionLabel[] result=new ActionLabel[cl.length-n];
        for ( int i=0,j=0;i<cl.length;i++)
            {
            if ( cl[i]!=null)
                {
                result[j]=cl[i];
                j++;
                }
            }
        return result;
        }

    /**
     * Opens NameInputDialog with the base name only. The extension is split off here and appended
     * again by NameInputTask, so the user cannot accidentally drop it.
     */
    private void renameItem(FileItem item)
        {
        final FileBrowser owner = this;
        String nameToEdit;
        if (pathMapper != null)
            {
            // With a resolver, the user edits the normalized name rather than the stored name.
            nameToEdit = pathMapper.normalize(item.name);
            }
        else
            {
            nameToEdit = item.name;
            }
        final String extension = FileOperation.extension(nameToEdit);
        nameToEdit = FileOperation.stripExtension(nameToEdit);

        MenuScreen mr = new NameInputDialog(owner, StringTable.rename, StringTable.newName, nameToEdit, item, extension);
        mr.saveState();
        }

    /**
     * Called when an Item of the directory list was clicked.
     *
     * @param item the selected item.
     */
    private void openItem(FileItem item)
        {
        boolean load = false;
        try
            {
            // A parent or folder entry only navigates in explorer mode; otherwise load stays false
            // and nothing happens.
            switch (item.type)
                {
                case FC_PARENT:
                    if ((flags & EXPLORER_MODE) != 0)
                        {
                        String temp = item.path;
                        int j = temp.lastIndexOf('/', temp.length() - 2);
                        if (j != -1)
                            {
                            currentDir = temp.substring(0, j + 1);
                            load = true;
                            }
                        else
                            {
                            Logger2.errorLine("Parent: load null!");
                            load = false;
                            }
                        }
                    break;
                case FC_FOLDER:
                    if ((flags & EXPLORER_MODE) != 0)
                        {
                        currentDir = item.path;
                        load = true;
                        }
                    break;
                case FC_FOLDER_LINK:
                    // This records the chosen path and passes it to the subclass; the list is not
                    // reloaded.
                    onDirSelected(selectedPath = item.path);
                    break;
                }
            if (load)
                {
                refresh(true);
                }
            }
        catch (Exception e)
            {
            // Failures while navigating are logged only, so the current list stays on screen.
            Logger2.logErrorDetail("onItemSelected", e);
            }
        }

    /**
     * Reloads the current dir of the browser.
     */
    final void refresh(boolean displayProgress)
        {
        // -1 keeps the list's current selection, as explained in buildList.
        buildList(displayProgress, -1);
        }

    /**
     * Builds the list and, if required, shows the list.
     *
     * @param enable
     */
    final void buildList(boolean enable, int selectedIndex)
        {
        if (enable)
            {
            // A null title falls back to StringTable.explorer before the dialog is first created.
            if (title == null)
                {
                title = StringTable.explorer;
                }

            int currentIndex = selectedIndex;
            // -1 means "keep the selection the existing list has". Any other value is restored as
            // it is given.
            if (list != null && selectedIndex == -1)
                {
                currentIndex = list.getSelectedIndex();
                }
            if (list == null)
                {
                list = new FileDialog(title, 227);
                }
            else
                {
                list.clear();
                }

            // The sort commands are recreated without switching the mode; each update removes its
            // previous instance, so commands are not duplicated.
            updateOrderCommand(false);
            updateAscendingCommand(false);
            list.addCommand(cmdExit);
            // Paste is offered only while the clipboard is set. That is why copy and cut in
            // dispatch rebuild the list right after filling it.
            dirCommands = removeNulls(new ActionLabel[]{
                    (flags & SORT_MODE) != 0 ? cmdInfo : null,
                    (flags & RENAME_MODE) != 0 ? cmdRename : null,
                    (flags & EDIT_MODE) != 0 ? cmdNextOrder : null,
                    (flags & EDIT_MODE) != 0 ? cmdMove : null,
                    (flags & EDIT_MODE) != 0 && clipboard != null ? cmdPaste : null
            });
            // Extra commands are listed before the built-in ones, and only file entries get them.
            itemCommands = removeNulls(concat(extraCommands, new ActionLabel[]{
                    (flags & SORT_MODE) != 0 ? cmdInfo : null,
                    (flags & RENAME_MODE) != 0 ? cmdRename : null,
                    (flags & EDIT_MODE) != 0 ? cmdNextOrder : null,
                    (flags & EDIT_MODE) != 0 ? cmdMove : null,
                    (flags & EDIT_MODE) != 0 && clipboard != null ? cmdPaste : null
            }));

            if ((flags & RENAME_MODE) != 0)
                {
                list.addCommand(cmdNewFolder);
                }

            list.setDefaultCommand(cmdOpen);
            list.setListener(this);
            final int selectIndex = currentIndex;
            // The entries are loaded off the UI path in a Task. complete then shows the list and
            // restores the selection.
            TaskExecutor.executeDefault(new Task()
                {
                public void init()
                    {
                    loadDirSync2(selectIndex);
                    }

                public void complete()
                    {
                    if (error == null)
                        {
                        DisplayController2.getScreen().setCurrent(list);
                        // Index 0 is never set explicitly, and an index past the end is ignored.
                        // For example, after deleting the last of 5 rows, index 5 is skipped.
                        if (selectIndex > 0&&list.size()>selectIndex)
                            {
                            list.setSelected(selectIndex, true);
                            }
                        }
                    else
                        {
                        Logger2.error("File Error", error);
                        }
                    }
                });
            }
        else if (list != null)
            {
            // With enable false, the existing list is only shown again, without reloading; before
            // the first build there is nothing to show.
            DisplayController2.getScreen().setCurrent(list);
            }
        }

    //ascending
    private void updateAscendingCommand(boolean switchMode)
        {
        try
            {
            if (ascendingCommand != null)
                {
                list.removeCommand(ascendingCommand);
                }

            // Switching flips only the descending flag, saves the new mode and reloads the
            // directory on a background thread.
            if (switchMode)
                {
                orderMode = orderMode.withFlag(!orderMode.isDescending());
                PropertyManager.getInstance().putValue("FileDialog.OrderBy", orderMode.serialize());
                list.clear();
                loadDirAsync();
                }

            // The label shows the direction that is currently active.
            String ordermode = !orderMode.isDescending() ? shared.onyx.lang.StringTable.orderAscending : shared.onyx.lang.StringTable.orderDescending;
            ascendingCommand = new ActionLabel(ordermode, 1, 16);
            list.addCommand(ascendingCommand);
            }
        catch (Exception e)
            {
            // Any failure, such as list still being null, is logged and the commands stay as they
            // were.
            Logger2.logErrorDetail("#updateAscendingCommand", e);
            }
        }

    //Order
    private void updateOrderCommand(boolean switchMode)
        {
        try
            {
            if (orderCommand != null)
                {
                list.removeCommand(orderCommand);
                }
            // The label names the order the command would switch to, not the current one.
            OrderMode orderModeNext = SortOrders.next(orderMode);
            orderCommand = new ActionLabel(orderModeNext.getLabel(), 1, 17);
            list.addCommand(orderCommand);
            if (switchMode)
                {
                // The next order keeps the current direction. The recursive call with false then
                // relabels the command with the order after that one, so if next cycles A to B to
                // C, clicking while in A switches to B and relabels to C.
                orderMode = orderModeNext.withFlag(orderMode.isDescending());
                PropertyManager.getInstance().putValue("FileDialog.OrderBy", orderMode.serialize());
                list.clear();
                loadDirAsync();
                updateOrderCommand(false);
                }
            }
        catch (Exception e)
            {
            Logger2.logErrorDetail("#updateNextOrderModeCommand", e);
            }
        }

    private static void addRoot(String root)
        {
        try
            {
            // Writability is checked by creating and deleting a "testdir" entry under the root. If
            // either step fails, an error is shown and the root is not stored.
            String x = FileOperation.joinPath(root, "testdir");
            FileOperation.createFile(x);
            FileOperation.delete(x);
            }
        catch (Exception e)
            {
            try
                {
                Logger2.error("Auf \"" + root + "\" kann nicht geschrieben werden!", e);
                return;
                }
            catch (Exception e1)
                {
                Logger2.logErrorDetail("cleanAdditionalRoots", e1);
                return;
                }
            }
        try
            {
            PropertyManager pm = PropertyManager.getInstance();
            String oldRoots = pm.getValue("AdditionalRoots");
            if (oldRoots != null && (oldRoots.contains(root)))
                {
                }
            else
                {
                pm.putValue("AdditionalRoots", (oldRoots != null ? oldRoots : "") + root + "@");
                }
            }
        catch (Exception e2)
            {
            Logger2.logErrorDetail("cleanAdditionalRoots", e2);
            }
        }

    private static void clearRoots()
        {
        try
            {
            // An empty string leaves no usable root, since addDrives skips short pieces.
            PropertyManager.getInstance().putValue("AdditionalRoots", "");
            }
        catch (Exception e2)
            {
            Logger2.logErrorDetail("cleanAdditionalRoots", e2);
            }
        }

    /////////////////////////////////////////////////////////////////////
    /**
     * Handler for the menu.
     *
     * @param s the command
     */
    private void dispatch(ActionLabel s, WidgetContract d)
        {
        // The selected index is read once, before the branches. Commands that do not need an entry
        // are checked first; the rest look up the FileItem at that index.
        int index = list.getSelectedIndex();
        if (s == cmdExit)
            {
            onExit();
            }
        else if (s == orderCommand)
            {
            updateOrderCommand(true);
            }
        else if (s == ascendingCommand)
            {
            updateAscendingCommand(true);
            }
        else if (s == cmdClearRoots)
            {
            clearRoots();
            FileBrowser.this.list.clear();
            loadDirAsync();
            }
        else if (s == cmdAddRoot)
            {
            // The dialog's getTitle() value is taken as the entered path. Any command other than
            // titleStyle confirms it.
            MenuScreen mr = new MenuScreen("Root hinzufügen", "Pfad", "", 255, 0)
                {
                public void onItemAction(ActionLabel cmd, WidgetContract displayable)
                    {
                    String e = ((MenuScreen) displayable).getTitle();
                    dismiss();
                    if (cmd != DisplayController2.titleStyle)
                        {
                        addRoot(e.startsWith("file:") ? e : ("file:///" + e));
                        FileBrowser.this.list.clear();
                        FileBrowser.this.loadDirAsync();
                        }
                    }
                };
            mr.saveState();
            }
        else if (s == cmdNewFolder)
            {
            newFolder();
            }
        else
            {
            Object c = list.getPathInfo(index);
            // A selected row that holds no FileItem makes every entry command do nothing.
            if (c instanceof FileItem)
                {
                FileItem item = (FileItem) c;
                if (s == cmdOpen)
                    {
                    openItem(item);
                    }
                else if (s == cmdInfo)
                    {
                    showInfo(item);
                    }
                else if (s == cmdNextOrder || (s == cmdMove))
                    {
                    boolean m = s == cmdMove;
                    // Copy and cut reject folders with a warning and ignore parent entries. Only
                    // FC_FOLDER_LINK entries reach the clipboard.
                    if (item.type == FC_FOLDER)
                        {
                        Logger2.warn(StringTable.errDirectoriesUnsupported);
                        }
                    else if (item.type == FC_FOLDER_LINK)
                        {
                        clipboard = item;
                        moveMode = m;
                        refresh(true);
                        }
                    }
                else if (s == cmdPaste)
                    {
                    pasteItem(item);
                    }
                else if (s == cmdRename)
                    {
                    renameItem(item);
                    }
                else if (extraCommands != null)
                    {
                    for (int i = 0; i < extraCommands.length; i++)
                        {
                        // Custom commands run only on file-type entries and receive the entry's
                        // path.
                        if ((s == extraCommands[i]) && (item.type == FC_FOLDER_LINK))
                            {
                            onCustomCommand(s, item.path);
                            }
                        }
                    }
                }
            }
        }

    /**
     * Null-tolerant: if one array is null, the other array itself is returned. Otherwise a new
     * array holds a and then b, so lengths 2 and 5 give 7.
     */
    private static ActionLabel[] concat(ActionLabel[] a, ActionLabel[] b)
        {
        if (b == null)
            {
            return a;
            }
        else if (a == null)
            {
            return b;
            }

        ActionLabel[] ra = new ActionLabel[a.length + b.length];
        int i;
        for (i = 0; i < a.length; i++)
            {
            ra[i] = a[i];
            }
        for (i = 0; i < b.length; i++)
            {
            ra[a.length + i] = b[i];
            }
        return ra;
        }

    private void newFolder()
        {
        // This captures the browser for the anonymous dialog and task below.
        final FileBrowser owner = this;
        MenuScreen mr = new MenuScreen(StringTable.createDirectory, StringTable.name, "")
            {
            public void onItemAction(ActionLabel cmd, WidgetContract displayable)
                {
                final MenuScreen input = (MenuScreen) displayable;
                if (cmd == DisplayController2.titleStyle)
                    {
                    // Cancel shows the list again without reloading.
                    owner.refresh(false);
                    }
                else
                    {
                    TaskExecutor.executeDefault(new Task()
                        {
                        public void init()
                            {
                            // The dialog's getTitle() value is the entered folder name. A null
                            // value creates nothing, but the list is still refreshed.
                            String temp = input.getTitle();
                            if (temp != null)
                                {
                                FileOperation.createFile(currentDir + temp + '/');
                                }
                            }

                        public void complete()
                            {
                            if (error == null)
                                {
                                owner.refresh(true);
                                }
                            else
                                {
                                Logger2.error(StringTable.errCreateDirectory, error);
                                }
                            }
                        });
                    }
                }
            };
        mr.saveState();
        }

    private void showInfo(FileItem item)
        {
        String name = item.name;
        if (pathMapper != null)
            {
            name = pathMapper.normalize(name);
            }
        // Only folder and file entries get a delete confirmation; parent entries do nothing.
        // DeleteListener carries out the answer.
        switch (item.type)
            {
            case FC_FOLDER:
            case FC_FOLDER_LINK:
                Alerts.showAlertWithOk(StringTable.question, TextUtils2.substitute(StringTable.confirmDeleteQuestion, new String[]{name}), new DeleteListener(this, item));
                break;
            }
        }

    private boolean matchesFilter(String target)
        {
        //Attention: the list is relative short...
        if (fileFilters == null)
            return true;
        else
            {
            for (int i = 0; i < fileFilters.length; i++)
                {
                // Only the file name is lowercased, not the filters, so a filter must be lowercase
                // to match. For example, "Track.GPX" matches ".gpx" but not ".GPX".
                if (target.toLowerCase().endsWith(fileFilters[i]))
                    return true;
                }
            return false;
            }
        }

    private static String[] getAdditionalRoots()
        {
        try
            {
            String t = PropertyManager.getInstance().getValue("AdditionalRoots");
            if (t != null)
                {
                // The result holds the pieces of the stored '@'-separated string. addDrives
                // filters out the short or empty pieces.
                return TextUtils2.splitString(t, '@', 99);
                }
            else
                {
                return new String[0];
                }
            }
        catch (Exception e)
            {
            Logger2.logErrorDetail("getAdditionalRoots", e);
            }
        // A read failure is logged and gives no extra roots rather than an error.
        return new String[0];
        }

    /*
     * gets the icon for a filename.
     */
    private BitmapImage iconFor(String name)
        {
        // The checks are case-sensitive, and ".trk" and ".gpx" share one icon, so "A.GPX" gets the
        // generic file icon.
        if (name.endsWith(".trk"))
            {
            return IconLoader.getIcon("track.svg");
            }

        else if (name.endsWith(".gpx"))
            {
            return IconLoader.getIcon("track.svg");
            }

        return IconLoader.getIcon("file.svg");
        }

    /*
     * load the current directory asynchronously.
     * this is used to avoid blocking the ui if a large
     * directory is reloaded.
     */
    private void loadDirAsync()
        {
        boolean running = false;
        // A previous load thread exists: loading is set so it stops after its current entry, the
        // thread is joined, and the flag is reset before the next load starts.
        if (loadThread != null)
            {
            running = true;
            }

        if (running)
            {
            loading = true;
            if (loadThread.isAlive())
                {
                try
                    {
                    loadThread.join();
                    }
                catch (Exception e)
                    {
                    }
                }
            loading = false;
            }

        // A new load always starts with selection index 0 and runs on its own thread rather than
        // in a Task.
        loadThread = new ThreadLight("loadDirAsync: " + currentDir, true)
            {
            public void execute()
                {
                loadDirSync2(0);
                }
            };
        loadThread.start();
        }

    /**
     * Private util for loading a directory from a FC mapped
     * filesystem.
     */
    @SneakyThrows
    private void loadDirSync2(final int selectedIndex)
        {
        // The directory is read once, so a change to currentDir during the load does not mix two
        // directories.
        final String dir = this.currentDir;
        try
            {
            //if dir is empty, we load the root
            list.removeCommand(cmdAddRoot);
            list.removeCommand(cmdClearRoots);
            if (dir == null || dir.equals("file:///") || dir.equals("file://") || (dir.length() == 0))
                {
                list.addCommand(cmdAddRoot);
                list.addCommand(cmdClearRoots);
                addDrives();
                return;
                }
            //if backwards is enabled...
            if ((flags & EXPLORER_MODE) != 0)
                {
                // The parent entry carries the current directory; openItem derives the parent from
                // it.
                list.postItem
                        ("..",
                                IconLoader.getIcon("up.svg"),
                                new FileItem(FC_PARENT, dir, null), false, null, upCommands);
                }

            // The index becomes 1 when the choose-directory entry is added. A non-zero index hides
            // all files below.
            int index = 0;
            //offer a link for choosing the current directory
            if ((flags & ALT_MODE) != 0)
                {
                list.postItem
                        ("Verzeichnis wählen \"" + dir + "\"",
                                IconLoader.getIcon("dummy.svg"),
                                new FileItem(FC_FOLDER_LINK, dir, dir), true, pathMapper, null);
                index++;
                }

            if (rootEntries != null)
                {
                if (rootDir.equals(currentDir))
                    {
                    for (int i = 0; i < rootEntries.length; i++)
                        {
                        final String rootName = rootEntries[i];
                        list.postItem(rootName,
                                iconFor(rootName),
                                new FileItem(FC_FOLDER_LINK, rootName, rootName),
                                true, pathMapper, null);
                        }
                    }
                }

            // This local FileList shadows the field list, so the dialog is reached as this.list in
            // the loop.
            FileList list = new FileList(0, new String[]{dir}, 1).withoutRemoved();
            FileList.FileEntry[] entries = list.toArray(orderMode);
            FileList.FileEntry fe;
            for (int i = 0; i < entries.length; i++)
                {
                fe = entries[i];
                if (fe.isDirectory)
                    {
                    // Directories are skipped outside explorer mode, and so is any directory whose
                    // name contains a '.'.
                    if ((flags & EXPLORER_MODE) == 0 || fe.shortName().contains("."))
                        {
                        continue;
                        }
                    this.list.postItem
                            (fe.shortName(),
                                    IconLoader.getIcon("directory.svg"),
                                    new FileItem(FC_FOLDER, fe.getUrl(), fe.shortName()), true, null, dirCommands);
                    }
                else
                    {
                    //files are only listed when no directory link is offered
                    if (index != 0 || !matchesFilter(fe.shortName()))
                        {
                        continue;
                        }
                    this.list.postItem
                            (fe.shortName(),
                                    iconFor(fe.shortName()),
                                    new FileItem(FC_FOLDER_LINK, fe.getUrl(), fe.shortName()), true, pathMapper, itemCommands);
                    }
                if (loading) //if we have to abort load
                    {
                    return;
                    }
                }
            }
        catch (Exception e)
            {
            Logger2.logErrorDetail("loadDirSync() ", e);
            e.printStackTrace();
            // The failure is logged, then rethrown as a MessageException naming the directory. In
            // buildList, complete then finds error set and logs "File Error".
            throw new MessageException(StringTable.errOpeningDirectory, dir);
            }
        }

    @SuppressWarnings("unchecked")
    private void addDrives()
        {
        Enumeration<Typed> e = javax.microedition.io.file.FileRoots.getRoots();
        while (e.hasMoreElements())
            {
            String root = e.nextElement().toString();
            list.postItem(root, IconLoader.getIcon("drive.png"), new FileItem(FC_FOLDER, "file:///" + root, null), false, null, null);
            }

        //Add additional Roots
        String[] additional = getAdditionalRoots();
        for (int i = 0; i < additional.length; i++)
            {
            String root = additional[i];
            // Pieces of 8 characters or fewer after trimming are skipped, which includes the empty
            // piece after the final '@'.
            if (root.trim().length() > 8)
                {
                if (!root.endsWith("/"))
                    {
                    root += "/";
                    }

                list.postItem(root.substring(8), IconLoader.getIcon("drive.png"), new FileItem(FC_FOLDER, root, null), false, null, null);
                }
            }
        }

    //-------------------------------------------------------------------------

    /**
     * Renames the file by copying it to the new name and deleting the original.
     */
    protected void renameFile(String path, String name)
        {
        // The copy goes into the same parent folder. If it throws, deleteFile is never reached and
        // the original is kept. Because deleteFile is used here, an override of it also applies to
        // renames.
        FileOperation.copyFile(path, FileOperation.joinPath(FileOperation.parentPath(path), name));
        deleteFile(path);
        }

    /**
     * Sets additional entries that are shown while the starting directory is displayed.
     *
     * @param list the list of paths
     */
    public void setRoots(String[] list)
        {
        // Stores the given array reference itself; it takes effect on the next load of the
        // starting directory.
        rootEntries = list;
        }

    /**
     * This method may be used to reload the current dir.
     */
    public void reload()
        {
        // Keeps the current selection, since refresh passes -1.
        refresh(true);
        }

    /**
     * This method is called on notification events that were issued by the UI
     *
     * @param cmd The issued cmd
     * @param d   The Displayable
     */
    public void onItemAction(ActionLabel cmd, WidgetContract d)
        {
        try
            {
            dispatch(cmd, d);
            }
        catch (Exception e)
            {
            // Any exception from dispatch is only reported as a warning with the command's text;
            // the browser stays usable.
            Logger2.warn("Error executing command '" + cmd.getText() + "' e:'" + e.getMessage() + "'");
            }
        }

    //-------------------------------------------------------------------------
    //Callback methods
    //-------------------------------------------------------------------------
    /**
     * This method will be called when the dir was selected.
     * It must be implemented be the instantiated caller class.
     *
     * @param s the selected path
     */
    public abstract void onDirSelected(String s);

    /**
     * Called from dispatch for an extra command on a file entry. The name argument receives the
     * entry's full path.
     */
    public abstract void onCustomCommand(ActionLabel cmd, String name);

    /**
     * Called when the exit command was chosen.
     */
    public abstract void onExit();

    /**
     * Used by DeleteTask, by renameFile, and by paste in move mode, so an override changes all
     * three.
     */
    protected void deleteFile(String path)
        {
        FileOperation.delete(path);
        }
    }
