/*
 * Lists stored NMS records on a screen whose commands open, create, delete and clear messages,
 * show details of temporary ones, and attach a chosen map to a message that has a valid location.
 * loadMessagesFor fills the list from a task: it loads a folder's records or keeps the current
 * array, inserts a placeholder record when there are none, and builds one row per record with an
 * icon for its state. Dialog and task callbacks refresh the screen through the shared instance.
 * The loading flag blocks every command except the type-2 one while the hourglass row is shown.
 */
package app.nms;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;

import app.core.IconLoader;
import app.geo.Coordinate;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.ui2.TaggedItem;
import app.util.ElementId;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import app.map4.MapListChooser;
import fendelor.map.descriptor.MapDescriptor2;

public abstract class MessageListScreen extends ItemWidget implements ActionListener {
    private static final ActionLabel detailsCommand = new ActionLabel(StringTable.details, 4, 2);
    private static final ActionLabel backCommand4 = DisplayController2.titleStyle;
    private static final ActionLabel openCommand = new ActionLabel(StringTable.open, 8, 10);
    private static final ActionLabel newCommand = new ActionLabel(StringTable.newMessage, 1, 11);
    private static final ActionLabel deleteCommand = new ActionLabel(StringTable.delete, 8, 14);
    private static final ActionLabel refreshCommand = new ActionLabel(StringTable.clearAll, 1, 15);
    /**
     * Set by each constructor call; the callbacks below reach the screen through it.
     */
    private static MessageListScreen instance = null;
    /**
     * Passed to NmsEditDialog.openFor for temporary messages. When it is null, closing the dialog
     * reloads the list; otherwise closing calls returnToList.
     */
    private Coordinate session;
    /**
     * Records backing the rows index for index, so the selected row index addresses this array
     * directly.
     */
    private NmsRecord[] messages;
    /**
     * Dialog handed to loadMessagesFor. The next details action on a temporary message reuses it
     * instead of opening a new one, then clears it.
     */
    private NmsEditDialog pendingForm;
    /**
     * True while showLoading's hourglass row is up; onItemAction then ignores every command except
     * type 2 until a load finishes.
     */
    private boolean loading = false;

    /**
     * Rewrites the first four underscores of a name in turn to '.', '.', '_' and ':', leaving any
     * later ones unchanged. For example, a_b_c_d_e becomes a.b.c_d:e.
     */
    private String decodeName(String encoded) {
        StringBuffer decoded = new StringBuffer(encoded);
        int count = 0;
        for (int i = 0; i < decoded.length(); ++i) {
            if (decoded.charAt(i) != '_') {
                continue;
            }
            switch (count) {
                case 0: {
                    decoded.setCharAt(i, '.');
                    break;
                }
                case 1: {
                    decoded.setCharAt(i, '.');
                    break;
                }
                case 2: {
                    decoded.setCharAt(i, '_');
                    break;
                }
                case 3: {
                    decoded.setCharAt(i, ':');
                    break;
                }
            }
            ++count;
        }
        return decoded.toString();
    }

    public MessageListScreen() {
        super(StringTable.messagesTitle, 3);
        this.setTicker(null);
        MessageListScreen.instance = this;
        this.setListener(this);
        this.addCommand(backCommand4);
        this.addCommand(openCommand);
        this.addCommand(detailsCommand);
        this.addCommand(newCommand);
        this.addCommand(deleteCommand);
        this.addCommand(refreshCommand);
    }

    public static MessageListScreen getInstance() {
        return instance;
    }

    public static void clearInstance() {
        MessageListScreen.instance = null;
    }

    public void setSession(Coordinate session) {
        this.session = session;
    }

    /**
     * Loads without a dialog to reuse.
     */
    public void loadMessages(final int folder, boolean reload) {
        this.loadMessagesFor(folder, reload, null);
    }

    /**
     * A folder above 0 clears the rows and loads in a task. A folder of 0 or less only shows the
     * screen and clears loading, which showLoading uses to display its hourglass row.
     */
    public void loadMessagesFor(final int folder, final boolean reload, NmsEditDialog form) {
        if (folder > 0) {
            this.clear();
            this.pendingForm = form;
            TaskExecutor.executeDefault(new Task() {
                @Override
                public void init() {
                    // With reload false the existing array is kept; the delete command relies on
                    // this after shortening it.
                    if (reload) {
                        MessageListScreen.this.messages = NmsRecord.loadRecords(folder);
                    }
                    // A missing or empty result is replaced by a single placeholder record, so the
                    // list always has at least one row.
                    if (MessageListScreen.this.messages == null || MessageListScreen.this.messages.length == 0) {
                        MessageListScreen.this.messages = new NmsRecord[]{new NmsRecord(257, "ape@map", "", "Meine erste NMS!", null)};
                    }
                }

                @Override
                public void complete() {
                    if (this.error == null) {
                        for (int i = 0; i < MessageListScreen.this.messages.length; ++i) {
                            BitmapImage iconEnvelope = null;
                            // Temporary records get a play icon, or its hidden variant when
                            // hidden; anonymous records get an opened envelope; all others get a
                            // sent one. Because of this, setAnonymous(true) on open changes the
                            // icon at the next load.
                            if (MessageListScreen.this.messages[i].isTemporary()) {
                                iconEnvelope = IconLoader.getIcon(MessageListScreen.this.messages[i].isHidden() ? "nms_sos_play.svg" : "nms_play.svg");
                            } else if (MessageListScreen.this.messages[i].isAnonymous()) {
                                iconEnvelope = IconLoader.getIcon("nms_open.svg");
                            } else {
                                iconEnvelope = IconLoader.getIcon("nms_send.svg");
                            }
                            // A non-empty file name is decoded and shown after a space as the
                            // row's extra text.
                            String extra = MessageListScreen.this.messages[i].getFileName();
                            if (extra.length() > 0) {
                                extra = " " + MessageListScreen.this.decodeName(extra);
                            }
                            // A row shows the record's name, or its address when the name is null.
                            String sender = MessageListScreen.this.messages[i].name != null ? MessageListScreen.this.messages[i].name : MessageListScreen.this.messages[i].address;
                            MessageListScreen.this.addModel(new ListItem(sender, iconEnvelope, extra, -1, true));
                        }
                        // The first row is preselected only when there is more than one row.
                        if (MessageListScreen.this.size() > 1) {
                            MessageListScreen.this.setSelected(0, true);
                        }
                        // When no addresses are known and the file limit flag is set, the flag is
                        // reset first so this runs once, and a WORKER_A task loads the address
                        // list. If that succeeds while this screen is still active, the messages
                        // are reloaded.
                        if (!NmsRecord.hasAddresses() && NmsRecord.fileLimitReached) {
                            NmsRecord.fileLimitReached = false;
                            TaskExecutor.executeOn(new Task() {
                                boolean loaded = false;

                                @Override
                                public void init() {
                                    this.loaded = NmsRecord.getAddressList() != null;
                                }

                                @Override
                                public void complete() {
                                    if (this.error == null) {
                                        if (this.loaded && DisplayController2.getScreen().getActiveScreen() == MessageListScreen.instance) {
                                            MessageListScreen.instance.loadMessages(36863, true);
                                        }
                                    } else {
                                        Logger2.error(StringTable.loadError, this.error);
                                    }
                                }
                            }, ElementId.WORKER_A);
                        }
                        // Both outcomes end loading and show the screen; an error is also logged.
                        MessageListScreen.this.loading = false;
                        DisplayController2.getScreen().setCurrent(MessageListScreen.instance);
                    } else {
                        MessageListScreen.this.loading = false;
                        DisplayController2.getScreen().setCurrent(MessageListScreen.instance);
                        Logger2.error(StringTable.loadError, this.error);
                    }
                }
            });
        } else {
            DisplayController2.getScreen().setCurrent(this);
            this.loading = false;
        }
    }

    /**
     * Restores the title and reloads the records from storage.
     */
    public void refreshList() {
        this.setTitle(StringTable.messagesTitle);
        this.loadMessages(36863, true);
    }

    /**
     * loading is set only after loadMessages(0, true), because that call clears it.
     */
    public void showLoading() {
        this.clear();
        this.appendItem(StringTable.loading, IconLoader.getIcon("hourglass.svg"));
        this.loadMessages(0, true);
        this.loading = true;
    }

    @Override
    public void onItemAction(ActionLabel cmd, WidgetContract item) {
        // The command's getWidth value serves as its type. Type 2 leaves the screen at any time,
        // and types 4 and 1 lead to details or map attachment below.
        int idx = this.getSelectedIndex();
        int type = cmd.getWidth();

        // Leaving drops the records and the session, so the next load starts afresh.
        if (type == 2) {
            this.messages = null;
            this.session = null;
            this.setTicker(null);
            this.returnToList();
        } else if (!this.loading) {
            // Opening marks the record anonymous and edits it in a dialog; closing the dialog
            // reloads the list.
            if (this.messages != null && idx != -1 && cmd == MessageListScreen.openCommand) {
                this.messages[idx].setAnonymous(true);
                NmsEditDialog dlg = NmsEditDialog.open(new TaggedItem() {
                    @Override
                    public void onClose() {
                        MessageListScreen.instance.refreshList();
                    }
                });
                dlg.load(this.messages[idx]);
                dlg.refresh();
            } else if (cmd == MessageListScreen.newCommand) {
                NmsEditDialog.open(new TaggedItem() {
                    @Override
                    public void onClose() {
                        MessageListScreen.instance.refreshList();
                    }
                }).refresh();
            } else if (cmd == MessageListScreen.refreshCommand) {
                // Clear all deletes every stored record and then reloads from storage.
                for (int j = 0; this.messages != null && j < this.messages.length; ++j) {
                    this.messages[j].delete();
                }
                this.refreshList();
            } else if (this.messages != null && idx != -1 && (type == 4 || type == 1) && this.messages[idx].isTemporary()) {
                NmsEditDialog dialog = this.pendingForm;
                if (dialog == null) {
                    dialog = NmsEditDialog.openFor(new TaggedItem() {
                        @Override
                        public void onClose() {
                            if (MessageListScreen.this.session == null) {
                                MessageListScreen.instance.refreshList();
                            } else {
                                MessageListScreen.instance.returnToList();
                            }
                        }
                    }, this.session);
                }
                dialog.load(this.messages[idx]);
                dialog.refresh();
                this.pendingForm = null;
            } else if (type != 4 && type != 1) {
                // Removes the record from storage, the array and the list; the list is then
                // rebuilt from the shortened array without reloading.
                if (cmd == MessageListScreen.deleteCommand && this.messages != null && idx != -1 && this.messages.length > idx) {
                    this.messages[idx].delete();
                    this.messages[idx] = null;
                    // Example: deleting index 1 of [m0, m1, m2] copies m0 and m2 into a two-slot
                    // array.
                    NmsRecord[] newMessages = new NmsRecord[this.messages.length - 1];
                    int count = 0;
                    for (int i = 0; i < this.messages.length; ++i) {
                        if (i == idx) continue;
                        newMessages[count++] = this.messages[i];
                    }
                    this.messages = newMessages;
                    this.scrollTo(idx);
                    this.loadMessages(36863, false);
                }
            } else if (this.messages != null && idx != -1 && this.messages.length > idx && this.messages[idx].getLocation() != null && this.messages[idx].getLocation().isValid()) {
                // The hourglass blocks other commands while the candidate maps are computed.
                MessageListScreen.instance.showLoading();
                final MapListChooser mapChooser = new MapListChooser() {

                    public void backToList() {
                        MessageListScreen.instance.refreshList();
                    }

                    @Override
                    public void onChoiceSelected(int flag, final MapDescriptor2 map) {
                        if (map != null) {
                            MessageListScreen.instance.showLoading();
                            TaskExecutor.executeDefault(new Task() {
                                @Override
                                public void init() {
                                    MessageListScreen.instance.attachMapTo(map, messages[idx]);
                                    messages[idx].setAnonymous(true);
                                }

                                @Override
                                public void complete() {
                                    if (this.error == null) {
                                        MessageListScreen.instance.returnToList();
                                    } else {
                                        Logger2.error(StringTable.attachError, this.error);
                                    }
                                }
                            });
                        } else {
                            this.backToList();
                        }
                    }
                };
                // Computes candidate maps from the message location and the current map in a task,
                // then shows the choices.
                TaskExecutor.executeDefault(new Task() {
                    @Override
                    public void init() {
                        mapChooser.setCandidate(messages[idx].getLocation(), MessageListScreen.this.getMap());
                    }

                    @Override
                    public void complete() {
                        if (this.error == null) {
                            mapChooser.showChoices();
                        } else {
                            Logger2.error(StringTable.mapError, this.error);
                        }
                    }
                });
            }
        }
    }

    /**
     * Leaves this screen; it is called on the type-2 command, after an attachment, and when a
     * session dialog closes.
     */
    public abstract void returnToList();

    /**
     * Attaches the map to the message; it is called from inside a task.
     */
    public abstract boolean attachMapTo(MapDescriptor2 map, NmsRecord message);

    /**
     * Current map, handed to the chooser together with the message location.
     */
    public abstract MapDescriptor2 getMap();
}
