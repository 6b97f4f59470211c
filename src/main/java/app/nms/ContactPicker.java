/*
 * Shows the address list from NmsRecord as a multi-select list in pages of at most 1000 entries,
 * lets the user jump to the first name that starts with a typed prefix, and gathers the chosen
 * entries for a caller. open resets the shared picker and ties it to a TaggedItem callback. reload
 * or a search goes through requestLoad to loadContacts, whose task fetches the list and then calls
 * showNextPage. Each command first copies the marked rows of the current page into the selected
 * vector, then pages, opens the search form or closes through the callback, so selections build up
 * across pages until the next open.
 */
package app.nms;

import java.util.Enumeration;
import java.util.Vector;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.ui2.TaggedItem;
import app.util.ElementId;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import app.core.IconLoader;
import device.info.DeviceInfo;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;

public class ContactPicker extends ItemWidget implements ActionListener, Runnable {
    private static final ActionLabel backCommand3 = DisplayController2.titleStyle;
    private static final ActionLabel searchCommand = new ActionLabel(StringTable.search, 8, 3);
    private static final ActionLabel nextCommand = new ActionLabel(StringTable.next, 1, 1);
    private static final ActionLabel prevCommand = new ActionLabel(StringTable.previous, 1, 1);
    /**
     * Single shared picker. open reuses it and the constructor also sets it, so after
     * clearInstance the next open builds a fresh one.
     */
    private static ContactPicker instance = null;
    /**
     * Receives the picker as its tag in open and is notified through onClose when the pick ends or
     * the list can't be loaded.
     */
    private TaggedItem callback;
    /**
     * Index in contacts of the first name matching searchText, set by loadContacts; showNextPage
     * starts the page there once and then resets it to 0.
     */
    private int matchIndex;
    private Vector contacts;
    /**
     * Entries gathered from every page since the last open, each at most once.
     */
    private Vector selected;
    /**
     * pageStart and pageEnd bound the shown slice of contacts, with the start inclusive and the
     * end exclusive.
     */
    private int pageStart;
    private int pageEnd;
    /**
     * Trimmed, lower-cased query from the search form; loadContacts uses it once and then clears
     * it.
     */
    private String searchText;
    private int pendingAction; // 2 = loadContacts

    /**
     * Total is the list size, so the final contact is shown by this method; with 5 contacts
     * the page ends at index 5 exclusive.
     */
    private void showNextPage() {
        int total;
        // Nothing to do when the current page already reaches the end; the screen is left as it
        // is.
        if (pageEnd >= (total = this.contacts.size())) {
            return;
        }
        this.clear();
        // A search hit starts the page at the match. For example, matchIndex 1500 with 4000
        // contacts gives pageStart 1500 and pageEnd 2500, while a match at 300 gives 300 to 1000;
        // both are clamped to the list size below.
        if (this.matchIndex > 0) {
            this.pageEnd = this.pageStart = this.matchIndex;
            if (this.pageStart <= 1000) {
                this.pageEnd = 1000;
            } else {
                this.pageEnd = this.pageStart + 1000;
            }
            this.matchIndex = 0;
        } else if (total <= 1000) {
            this.pageEnd = 1000;
        } else {
            this.pageStart = this.pageEnd;
            this.pageEnd += 1000;
        }
        // Clamping keeps the loop inside the vector; with 2300 contacts the third page runs from
        // 2000 to 2300.
        if (this.pageEnd > total) {
            this.pageEnd = total;
        }
        // Previous and next are offered only when entries exist before pageStart or after pageEnd.
        if (this.pageStart > 0) {
            this.addCommand(prevCommand);
        } else {
            this.removeCommand(prevCommand);
        }
        NmsRecord.AddressEntry entry = null;
        for (int i = this.pageStart; i < this.pageEnd; ++i) {
            entry = (NmsRecord.AddressEntry) this.contacts.elementAt(i);
            // Row position equals i minus pageStart, the same offset onItemAction uses to map
            // marked rows back to contacts.
            this.addModel(new ListItem(entry.name, IconLoader.getIconOrDefault("dot.png"), entry.address));
        }
        if (this.pageEnd < total) {
            this.addCommand(nextCommand);
        } else {
            this.removeCommand(nextCommand);
        }
        DisplayController2.getScreen().setCurrent(this);
    }

    private void showPrevPage() {
        // Already on the first page.
        if (this.pageStart <= 0) {
            return;
        }
        this.clear();
        // Steps one window back from the current start and clamps at 0: a start of 2500 gives 1500
        // to 2500, and a start of 300 gives 0 to 300.
        this.pageEnd = this.pageStart;
        this.pageStart -= 1000;
        if (this.pageStart < 0) {
            this.pageStart = 0;
        }
        if (this.pageStart > 0) {
            this.addCommand(prevCommand);
        } else {
            this.removeCommand(prevCommand);
        }
        NmsRecord.AddressEntry entry = null;
        for (int i = this.pageStart; i < this.pageEnd; ++i) {
            entry = (NmsRecord.AddressEntry) this.contacts.elementAt(i);
            this.addModel(new ListItem(entry.name, IconLoader.getIconOrDefault("dot.png"), entry.address));
        }
        // This compares against the full size, as showNextPage does.
        if (this.pageEnd < this.contacts.size()) {
            this.addCommand(nextCommand);
        } else {
            this.removeCommand(nextCommand);
        }
        DisplayController2.getScreen().setCurrent(this);
    }

    /**
     * Reuses or creates the picker and resets selections, page start and match index for a new
     * pick. The loaded contacts and pageEnd stay until the next load.
     */
    public static ContactPicker open(TaggedItem callback) {
        if (ContactPicker.instance == null) {
            ContactPicker.instance = new ContactPicker();
        }
        ContactPicker.instance.callback = callback;
        callback.setTag(ContactPicker.instance);
        ContactPicker.instance.selected = new Vector();
        ContactPicker.instance.pageStart = 0;
        ContactPicker.instance.matchIndex = 0;
        return instance;
    }

    public static void clearInstance() {
        ContactPicker.instance = null;
    }

    /**
     * Starts with the back and search commands; next and previous are added or removed per page.
     */
    private ContactPicker() {
        super(StringTable.contactsTitle, 2);
        setTicker(null);
        ContactPicker.instance = this;
        this.addCommand(ContactPicker.backCommand3);
        this.addCommand(ContactPicker.searchCommand);
        this.setListener(this);
    }

    public Vector getSelected() {
        return this.selected;
    }

    /**
     * Runs a task on WORKER_A whose init stores the address list in contacts. complete then shows
     * the first page, shows a no-match alert, or closes through the callback when the list is null
     * or loading failed.
     */
    public void loadContacts() {
        TaskExecutor.executeOn(new Task() {
            @Override
            public void init() {
                ContactPicker.this.contacts = NmsRecord.getAddressList();
            }

            @Override
            public void complete() {
                Throwable err = this.error;
                if (err == null) {
                    ContactPicker.this.matchIndex = 0;
                    ContactPicker.this.pageStart = 0;
                    if (ContactPicker.this.contacts != null) {
                        // Scans for the first entry whose lower-cased name starts with the query,
                        // counting and skipping entries with a null name. For names Anna, Bob and
                        // Bea with query b, matchIndex ends at 1; with no hit it ends at the list
                        // size.
                        boolean doSearch = (ContactPicker.this.searchText != null && ContactPicker.this.searchText.length() != 0);
                        if (doSearch) {
                            Enumeration en = ContactPicker.this.contacts.elements();
                            while (en.hasMoreElements()) {
                                NmsRecord.AddressEntry e = (NmsRecord.AddressEntry) en.nextElement();
                                if (e.name == null) {
                                    ++ContactPicker.this.matchIndex;
                                    continue;
                                }
                                if (e.name.toLowerCase().startsWith(ContactPicker.this.searchText)) {
                                    break;
                                }
                                ++ContactPicker.this.matchIndex;
                            }
                            // Clearing the query makes a later reload show the whole list from the
                            // top.
                            ContactPicker.this.searchText = null;
                        }
                        // This alert fires for an empty list and for a search without a hit.
                        if (ContactPicker.this.contacts.size() == ContactPicker.this.matchIndex) {
                            Alerts.showInfoAlert("Kontaktsuche", "Kein Kontakt gefunden!");
                        } else {
                            // Setting pageEnd to pageStart (0) lets showNextPage's guard pass for
                            // any non-empty list, so it starts from the top or from matchIndex.
                            ContactPicker.this.pageEnd = ContactPicker.this.pageStart;
                            ContactPicker.this.showNextPage();
                        }
                    } else {
                        ContactPicker.instance.setTicker(null);
                        ContactPicker.this.callback.onClose();
                    }
                } else {
                    Logger2.logErrorDetail("can't load PIM", err);
                    ContactPicker.instance.setTicker(null);
                    ContactPicker.this.callback.onClose();
                }
            }
        }, ElementId.WORKER_A);
    }

    /**
     * Loads the contacts again through requestLoad.
     */
    public void reload() {
        this.loadWhenReady(true, 0);
    }

    @Override
    public void onItemAction(ActionLabel cmd, WidgetContract item) {
        NmsRecord.cancel();
        // Before any command runs, rows marked on the current page are copied into selected. idx
        // counts rows from 0 at pageStart, so i and idx move in step; rows past the list size and
        // entries already selected are skipped.
        if (NmsRecord.hasAddresses() && this.contacts != null) {
            int size = this.contacts.size();
            int idx = 0;
            for (int i = this.pageStart; i < this.pageEnd; ++i, ++idx) {
                if (!this.isSelected(idx) || i >= size) {
                    continue;
                }
                Object e = this.contacts.elementAt(i);
                if (this.selected.contains(e)) {
                    continue;
                }
                this.selected.addElement(e);
            }
        }
        if (cmd == ContactPicker.searchCommand) {
            DisplayController2.getScreen().setCurrent(new ContactSearchForm());
        } else if (cmd == ContactPicker.nextCommand) {
            this.showNextPage();
        } else if (cmd == ContactPicker.prevCommand) {
            this.showPrevPage();
        } else {
            this.callback.onClose();
        }
    }

    /**
     * Form for a name prefix. Any command on it, back included, stores the trimmed, lower-cased
     * text and reloads the contacts, which then open at the first match.
     */
    class ContactSearchForm extends ActionDialog implements ActionListener {
        private TextInputItem queryField;

        public ContactSearchForm() {
            super(StringTable.contactSearchTitle);
            this.setTicker(null);
            this.addCommand(backCommand3);
            this.setCommandListener(this);
            this.queryField = new TextInputItem(StringTable.nameLabel, "", 32, 1);
            this.addItem(this.queryField);
        }

        @Override
        public void onItemAction(ActionLabel cmd, WidgetContract item) {
            ContactPicker.instance.searchText = this.queryField.getEditText().trim().toLowerCase();
            ContactPicker.instance.loadWhenReady(true, 0);
        }
    }

    /**
     * Runs the action queued by requestLoad and clears it first, so a repeated run does nothing.
     */
    @Override
    public void run() {
        int a = pendingAction; pendingAction = 0;
        if (a == 2) loadContacts();
    }
    /**
     * When needLoad is set the contacts are loaded again; otherwise the picker is shown again.
     */
    private void loadWhenReady(boolean needLoad, int ms) { if (needLoad) requestLoad(); else DisplayController2.getScreen().setCurrent(this); }
    /**
     * Marks a pending load. When DeviceInfo reports support, the load starts at once; otherwise
     * run is handed to the default executor, which performs the load there.
     */
    private void requestLoad() { pendingAction = 2; if (DeviceInfo.instance.isSupported()) loadContacts(); else TaskExecutor.executeDefault(this); }
}
