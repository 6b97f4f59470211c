/*
 * Presents a list of items either inside an AlertDialog-based ScreenDialog or, when the ticker
 * style bit is set, inside a TitleBar widget, and turns taps, long presses and the back key into
 * ActionLabel commands sent to an ActionListener. The constructor decodes the style bits and
 * builds the list. List mode 5 gets an ExpandableMenuList with an ExpandableAdapter; every other
 * mode gets a flat PlainMenuList with a ListItemAdapter. The public item methods forward to
 * whichever of the two adapters exists. Commands passed to addCommand go into items, except
 * back-type labels, and are offered as dialog buttons or through showMenu. The shared
 * selectedIndex and the last recorded touch x-coordinate decide which row and which command a
 * click resolves to.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.scene.ChoiceMenu;
import app.util.LayoutOptions;

import java.util.Iterator;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.TitleBar;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.InputHandler;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Marker;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.items.BaseItem;

public class ListScreen implements WidgetContract, ItemModel, InputHandler {
    /**
     * listStyle packs flags above the low nibble: 0x10 selects the TitleBar widget, 0x20
     * transparency, 0x40 portrait and 0x100 enforced focus. For example, 0x31 gives a transparent
     * TitleBar holding a single-choice list in mode 1.
     */
    public ListScreen(String title, int listStyle) {
        this.title = title;

        boolean ticker = 0 != (listStyle & 0x10);
        boolean compressList = 0 != (listStyle & 0x80);
        boolean transparent = 0 != (listStyle & 0x20);
        boolean portrait = 0 != (listStyle & 0x40);
        boolean enforceFocus = 0 != (listStyle & 0x100);

        // With the ticker bit the list is hosted in a TitleBar whose callbacks forward to the
        // overridable hooks further down; without it a ScreenDialog hosts the list and the
        // visualisation mode is EMPTY.
        if (ticker) {
            visualisationMode = Visualisation.DISPLAY_AS_WIDGET.withFlags(listStyle);
            widgetContainer = new TitleBar(title, transparent, enforceFocus, portrait, this) {
                @Override
                public void setAnchor(Marker item) {
                    ListScreen.this.self.onItemSelected(item);
                }

                @Override
                public String getIconName() {
                    return self.getIconName3();
                }

                @Override
                public boolean openMenu() {
                    // The options menu offers every command whose type is not 8 and opens only
                    // when isEditable() returns false, which is the default; true is returned
                    // either way so the event counts as handled.
                    if (!self.isEditable()) {
                        showMenu(StringTable.OPTION_LABEL, commandsByType(8, true));
                    }
                    return true;
                }

                @Override
                public void onSearchText(String text) {
                    ListScreen.this.self.onSearch(text);
                }
            };
            // Runs after widgetContainer is assigned, so setTicker takes its TitleBar branch and
            // switches the bar's ticker off.
            setTicker(null);
        } else {
            visualisationMode = Visualisation.EMPTY;
            // The ScreenDialog constructor installs its own custom title view.
            dialog = new ScreenDialog(title);
        }

        // the lower four style bits select the list mode
        listMode = listStyle & 0xf;
        // Mode 5 builds an expandable list whose groups can hold children; all other modes use a
        // flat list.
        if (5 == listMode) {
            ExpandableMenuList btnList = new ExpandableMenuList(MIDlet.getContext());
            expandableAdapter = new ExpandableAdapter(MIDlet.getContext(), btnList) {
                @Override
                protected void onItemButtonClick(int position, View view) {
                    // The row index is stored before the menu opens, so a listener that reads
                    // getSelectedIndex sees this row.
                    self.selectedIndex = position;
                    ItemHolder holder = view == null
                            ? null
                            : (ItemHolder) view.getTag();
                    if (holder != null) {
                        self.showMenuFor(holder);
                    }
                }
            };
            btnList.setAdapter(expandableAdapter);
            btnList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ListView.LayoutParams.FILL_PARENT));
            btnList.setItemsCanFocus(false);
            btnList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Passing null hides the default expand and collapse indicator on groups.
            btnList.setGroupIndicator(null);
            listView = btnList;
        } else {
            listView = new PlainMenuList(MIDlet.getContext());
            // With enforced focus the flat list itself does not take focus.
            if (enforceFocus)
                listView.setFocusable(false);
            listAdapter = new ListItemAdapter(MIDlet.getContext(), listView) {
                @Override
                protected void onItemClick(int position, View item) {
                    self.selectedIndex = position;
                    ItemHolder holder = item == null
                            ? null
                            : (ItemHolder) item.getTag();
                    if (holder != null) {
                        self.showMenuFor(holder);
                    }
                }
            };
            listView.setAdapter(listAdapter);     // Set the adapter so that it will render our list
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ListView.LayoutParams.FILL_PARENT));
            listView.setItemsCanFocus(false);
            // Modes without a case here, such as 0 or 4, keep the ListView's default choice mode.
            switch (listMode) {
                case 1:
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    break;
                case 2:
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    break;
                case 3:
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    break;
            }
        }
        listView.setSelector(app.R.drawable.list_selector);
        listView.setBackgroundColor(Color.WHITE);
        // A zero cache colour hint keeps the list from drawing a solid colour behind rows while
        // scrolling.
        listView.setCacheColorHint(0x0);

        defaultCommand = SELECT_COMMAND;
        // In widget mode the onAttach hook runs before the list is added to the container, and
        // context menus are registered with the hosting Activity. In dialog mode the dialog owns
        // both the content view and the context menu registration.
        if (dialog == null) {
            onAttach(widgetContainer);
            widgetContainer.addView(listView);
            ((Activity) MIDlet.getContext()).registerForContextMenu(listView);
        } else {
            dialog.setView(listView);
            dialog.registerForContextMenu(listView);
        }
    }

    private ListView listView = null;
    private ListItemAdapter listAdapter = null;
    private ExpandableAdapter expandableAdapter = null;
    /**
     * Commands added through addCommand, in insertion order; labels of type 2, 3 or 7 are kept in
     * backCommand instead.
     */
    private Vector<ActionLabel> items = new Vector<ActionLabel>();
    /**
     * Holds the vector DialogHelper.setupDialogButtons returns; it is reassigned on each
     * refreshItems and shown as an options chooser when a dialog button reports a null item.
     */
    private Vector<ActionLabel> filteredItems = new Vector<ActionLabel>();

    private ActionLabel defaultCommand = ListScreen.SELECT_COMMAND;
    /**
     * -1 means no row. Clicks and long presses set it, and the dialog resets it on regaining focus
     * when more than one command exists.
     */
    private int selectedIndex = -1;

    /**
     * While true, the dialog's dismiss() override never hides it.
     */
    private boolean keepOpen;
    /**
     * Sent when the back key is pressed in the dialog; addCommand replaces it with any label of
     * type 2, 3 or 7.
     */
    private ActionLabel backCommand = WidgetContract.DEFAULT_ITEM;
    private ViewGroup widgetContainer;
    private ScreenDialog dialog;
    private Visualisation visualisationMode;
    private int listMode;
    private ActionDialog.TitleView tickerView;
    /**
     * Records that tickerView is installed as the dialog's custom title, so setTicker updates that
     * view rather than building a new one.
     */
    private boolean titleSet;

    /**
     * The default listener only reads the selected index; setListener replaces it with the
     * caller's handler.
     */
    private ActionListener listener = new ActionListener() {
        @Override
        public void onItemAction(ActionLabel item, WidgetContract whereEl) {     // Function call when a menu item is selected
            ((ListScreen) whereEl).getSelectedIndex();
        }
    };
    private String title;
    /**
     * Lets ScreenDialog.onCreate call the platform onCreate only on the first creation.
     */
    private boolean firstCreate = true;

    /**
     * Routes a command to the current listener and does nothing when the listener is null.
     * EDIT_COMMAND and DELETE_COMMAND never reach the listener; they close the screen and show a
     * notice instead. Exceptions thrown by the handler are caught here and not passed on.
     */
    private void dispatchCommand(ActionLabel item, WidgetContract whereEl) {
        ActionListener handler = this.listener;
        if (handler != null) {
            try {
                if (item == EDIT_COMMAND) {
                    showReopenNotice();
                } else if (item == DELETE_COMMAND) {
                    showReopenNotice();
                } else {
                    handler.onItemAction(item, whereEl);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds the menu for one row: every command of type 8 first, then the row's own choices in
     * array order. A null holder, item or choices array yields just the type-8 commands.
     */
    private Vector<ActionLabel> commandsOf(ItemHolder holder) {
        Vector<ActionLabel> mainItems = commandsByType(8, false);
        if (null != holder && null != holder.item) {
            MenuItem2 menuItem = holder.item;
            ActionLabel[] choices = menuItem.choices;
            if (null != choices) {
                for (int i = 0, len = choices.length; i < len; ++i) {
                    mainItems.addElement(choices[i]);
                }
            }
        }
        return mainItems;
    }

    /**
     * Uses the row's source ListItem to pick the icon action, falling back to defaultCommand when
     * there is no item or no source.
     */
    private ActionLabel commandFor(MenuItem2 menuItem, int touchX) {
        return null != menuItem && null != menuItem.source
                ? commandOfRow(menuItem.source, touchX)
                : defaultCommand;
    }

    private ActionLabel commandAt(ItemHolder holder, int touchX) {
        return null != holder && null != holder.item
                ? commandFor(holder.item, touchX)
                : defaultCommand;
    }

    /**
     * A touch counts as an icon hit only when the row has both an action and an icon and touchX
     * lies left of the icon's width. For example, with an icon 48 wide, touchX 30 gives the row's
     * action and touchX 60 gives defaultCommand.
     */
    private ActionLabel commandOfRow(ListItem listItem, int touchX) {
        if (null != listItem && listItem.action != null
                && listItem.icon != null && touchX < listItem.icon.getWidth()) {
            return listItem.action;
        } else {
            return defaultCommand;
        }
    }

    /**
     * Serves as the menu caption, which showMenuFor wraps in single quotes; without an item it
     * falls back to empty text.
     */
    private String labelOf(ItemHolder holder) {
        return null != holder && null != holder.item
                ? holder.item.getId()
                : "";
    }

    /**
     * Closes the screen, then shows a long toast telling the user to reopen the view for the
     * change to take effect.
     */
    private void showReopenNotice() {
        close();
        Toast.makeText(MIDlet.currentContext, "Für die Änderung ist die Ansicht erneut zu öffnen.", Toast.LENGTH_LONG).show();
    }

    /**
     * An empty vector does nothing. A single command is dispatched at once without a chooser,
     * except in expandable mode 5, where even one command is shown in ChoiceMenu with the current
     * listener.
     */
    private void showMenu(String dialogCaption, Vector<ActionLabel> mainItems) {
        int count = mainItems.size();
        if (count > 0) {
            if (count <= 1 && listMode != 5)
                dispatchCommand(mainItems.firstElement(), self);
            else {
                ChoiceMenu.show(dialogCaption, mainItems, self, listener);
            }
        } // else ignore
    }

    private void showMenuFor(ItemHolder holder) {
        showMenu("'" + labelOf(holder) + "'", commandsOf(holder));
    }

    /**
     * The overridable hooks below are called by the TitleBar callbacks in the constructor. By
     * default they return no icon name, ignore selections and searches, and report the screen as
     * not editable.
     */
    public String getIconName3() {
        return null;
    }

    public void onItemSelected(Marker item) {
    }

    public boolean isEditable() {
        return false;
    }

    public void onSearch(String text2) {
    }

    @Override
    public void onShow() {
        this.dialog.show();
    }

    /**
     * A null label throws, and a label already in items is ignored. The label's width field acts
     * as the command type: 2, 3 and 7 replace the back command, 8 also marks sticky items so later
     * rows are bold, and every non-back label is appended to items. The dialog then rebuilds its
     * buttons.
     */
    public void addCommand(ActionLabel label) {
        if (label == null) throw new NullPointerException();
        else if (items.contains(label)) {
            // already exists
        } else {
            int cfgIndex = label.width;
            if (3 == cfgIndex || 2 == cfgIndex
                    || 7 == cfgIndex) {
                backCommand = label;
            } else {
                if (8 == cfgIndex)
                    hasStickyItems = true;
                items.add(label);
            }
            if (this.dialog != null)
                dialog.refreshItems();
            this.listView.invalidate();
        }
    }

    /**
     * Set once any type-8 command is added and never cleared; while set, appendItem and insertItem
     * make new rows bold.
     */
    private boolean hasStickyItems;

    /**
     * Clears whichever adapter the list mode created; the commands are untouched.
     */
    @Override
    public void clear() {
        if (null != this.listAdapter)
            this.listAdapter.clearItems();
        else if (null != expandableAdapter)
            expandableAdapter.clearItems();
    }

    /**
     * Returns the adapter's result, or 0 when neither adapter exists.
     */
    public int appendItem(ListItem listItem) {
        if (hasStickyItems)
            listItem.bold = true;
        if (null != this.listAdapter)
            return listAdapter.addWidgetItem(listItem);
        else if (null != expandableAdapter)
            return expandableAdapter.addItem(listItem);
        else return 0;
    }

    public void scrollTo(int value) {
        if (null != this.listAdapter)
            listAdapter.removeItem(value);
        else if (null != this.expandableAdapter)
            expandableAdapter.removeItem(value);
    }

    /**
     * In multiple-choice mode 2 the flat adapter's per-row flag answers; in other modes only the
     * row held in selectedIndex counts as selected.
     */
    @Override
    public boolean isSelected(int index) {
        if (this.listMode == 2)
            return self.listAdapter.items.get(index).selected;
        else
            return this.selectedIndex == index;
    }

    public void updateItem(ListItem listItem) {
        if (null != this.listAdapter) {
            this.listAdapter.removeWidgetItem(listItem);
        }
    }


    public void openMenu() {
        OverlayHolder.dismissForMode(this);
    }

    /**
     * Keeps commands whose width equals whichType when invertTypeCheck is false, and those whose
     * width differs when it is true. For example, type 8 with true returns every non-8 command.
     * The result follows the order of items.
     */
    public Vector<ActionLabel> commandsByType(int whichType, boolean invertTypeCheck) {
        Vector<ActionLabel> selected = new Vector();
        Vector commands = this.items;
        boolean negation = !invertTypeCheck;
        for (Iterator iter = commands.iterator(); iter.hasNext(); ) {
            ActionLabel a = (ActionLabel) iter.next();

            if ((whichType == a.width) == negation)
                selected.addElement(a);
        }

        return selected;
    }

    /**
     * Maps the index to the flat adapter's stored source ListItem or to the expandable adapter's
     * data; returns null when no adapter exists.
     */
    public ListItem getItem(int index) {
        if (null != this.listAdapter) {
            return listAdapter.items.get(index).source;
        } else if (null != expandableAdapter) {
            return expandableAdapter.getItemData(index);
        } else return null;
    }

    public void setItem(int index, String text, BitmapImage icon) {
        if (null != this.listAdapter) {
            listAdapter.insertListItem(index, text, icon);
        } else if (null != expandableAdapter) {
            expandableAdapter.insertItem(index, text, icon);
        }
    }

    @Override
    public void close() {
        // In dialog mode this goes through hideDialog, which bypasses the keepOpen check in
        // ScreenDialog.dismiss.
        if (dialog != null) {
            dialog.hideDialog();
        } else {
            if (widgetContainer instanceof Widget) {
                ((Widget) widgetContainer).show();
            }
        }
    }

    @Override
    public void onHide() {
        dialog.hideDialog();
    }

    public void removeCommand(ActionLabel label) {
        // Only a label that was actually removed triggers a rebuild of the dialog buttons;
        // backCommand is not affected.
        if (items.remove(label)) {
            if (this.dialog != null)
                dialog.refreshItems();
        }
    }

    @Override
    public Object getContentView() {
        return listView;
    }

    @Override
    public int appendItem(String text, BitmapImage image) {
        return appendItem(new ListItem(text, image));
    }

    @Override
    public Object getView() {
        // Matches where the constructor placed the list: the dialog in dialog mode, the container
        // otherwise.
        return dialog == null
                ? widgetContainer
                : dialog;
    }

    @Override
    public Visualisation getVisualisationMode() {
        return visualisationMode;
    }

    @Override
    public Widget getWidget() {
        // Null in dialog mode, where widgetContainer is never assigned.
        return widgetContainer instanceof Widget ? (Widget) widgetContainer : null;
    }

    @Override
    public String getWidgetId() {
        // Every instance of the same class shares this id.
        return this.getClass().getName();
    }

    /**
     * Only the flat adapter supports this; in expandable mode nothing is inserted and 0 is
     * returned.
     */
    public int insertItem(int idx, ListItem listItem) {
        if (hasStickyItems)
            listItem.bold = true;
        if (null != listAdapter) {
            listAdapter.setWidgetItem(idx, listItem);
            return idx;
        } else
            return 0;
    }

    public void onAttach(ViewGroup widgetContainer) {
    }

    public void onTitleChanged(String text) {
    }

    public void onItemChanged(int index, TextPaint canvas) {

    }

    public void onIndexChanged(int index) {
    }

    /**
     * Created lazily by attachTo and reused for later calls; invalidate hides its popup.
     */
    private OverlayHolder dispatcher;

    @Override
    public void attachTo(WidgetContract owner, int i, LayoutOptions layoutOpts) {
        if (dispatcher == null) {
            dispatcher = new OverlayHolder(this);
        }
        dispatcher.showAt(owner, i, layoutOpts);
    }

    public void setListener(ActionListener mainListener) {
        this.listener = mainListener;
    }

    @Override
    public boolean isShown() {
        // Dialog mode reports whether the dialog is showing; widget mode asks the container view.
        return null != dialog
                ? dialog.isShowing()
                : widgetContainer.isShown();
    }

    /**
     * Flat mode calls the adapter's setItem and expandable mode its updateItem, both with the same
     * index; without an adapter nothing happens.
     */
    @Override
    public void insertItem(int index, String text, BitmapImage icon) {
        if (null != listAdapter) {
            listAdapter.setItem(index, text, icon);
        } else if (null != expandableAdapter) {
            expandableAdapter.updateItem(index, text, icon);
        }
    }

    @Override
    public void invalidate() {
        if (null != dispatcher)
            dispatcher.hidePopup();
    }

    /**
     * Gives the anonymous and inner classes one reference to the outer screen. Field initialisers
     * run before the constructor body, so it is already set when the constructor builds them.
     */
    private ListScreen self = this;

    /**
     * Flat list that records the x-coordinate of each touch and turns clicks into commands
     * according to listMode.
     */
    private class PlainMenuList extends ListView {
        public PlainMenuList(Context context) {
            super(context);
            // A long press opens the row's menu; returning true consumes the event so no normal
            // click follows.
            super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ItemHolder holder = view == null
                            ? null
                            : (ItemHolder) view.getTag();
                    self.selectedIndex = i;
                    if (holder != null) {
                        showItemMenu(holder);
                    }
                    return true;
                }
            });
            super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                    // Modes 1 and 3 split the row: the right quarter opens the row's menu, and the
                    // rest dispatches the icon action or defaultCommand. For example, a 480-pixel
                    // row gives minX 360, so a tap at x 400 opens the menu and a tap at x 100
                    // dispatches.
                    if (listMode == 1 || listMode == 3) {
                        int rowWidth = v.getWidth();
                        int minX = rowWidth - rowWidth / 4;
                        self.selectedIndex = index;
                        ItemHolder holder = v == null
                                ? null
                                : (ItemHolder) v.getTag();
                        if (touchX > minX) {
                            // look for button hit
                            if (holder != null) {
                                showItemMenu(holder);
                            }
                        } else {
                            ActionLabel item = commandAt(holder, touchX);
                            dispatchCommand(item, self);
                        }
                    } else if (listMode == 2) {
                        // Mode 2 toggles the row's selected flag and redraws instead of
                        // dispatching any command.
                        self.listAdapter.items.get(index).selected = !self.listAdapter.items.get(index).selected;
                        self.listAdapter.notifyDataSetChanged();
                    } else if (listener != null) {
                        self.selectedIndex = index;
                        dispatchCommand(defaultCommand, self);
                    }
                    // Every branch ends with this row as selectedIndex.
                    self.selectedIndex = index;
                }
            });
        }

        /**
         * X-coordinate of the last touch, read by the click listener that runs after the touch is
         * handled.
         */
        int touchX = 0;

        public void showItemMenu(ItemHolder holder) {
            self.showMenuFor(holder);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Stored before the event is passed on, so a click raised from this touch already sees
            // its x.
            if (null != event)
                touchX = (int) event.getX();
            return super.onTouchEvent(event);
        }
    }

    /**
     * Expandable list for mode 5; its groups and children use the same quarter-width tap zones as
     * the flat list.
     */
    private class ExpandableMenuList extends ExpandableListView {
        public ExpandableMenuList(Context context) {
            super(context);
            super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ItemHolder holder = view == null
                            ? null
                            : (ItemHolder) view.getTag();
                    if (holder != null) {
                        // A holder id of -1 leaves selectedIndex unchanged.
                        int holderIndex = holder.itemId;
                        if (-1 != holderIndex)
                            self.selectedIndex = holderIndex;
                        showItemMenu(holder);
                    }
                    return true;
                }
            });
            super.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View groupView, int indexX, long id) {
                    // A group id of -1 falls back to the group's position.
                    if (-1 == id)
                        id = indexX;
                    self.selectedIndex = (int) id;
                    if (listMode == 5) {
                        int rowWidth = groupView.getWidth();
                        int minX = rowWidth - rowWidth / 4;
                        ItemHolder holder = groupView == null
                                ? null
                                : (ItemHolder) groupView.getTag();
                        if (touchX > minX) {
                            // look for button hit
                            if (holder != null) {
                                showItemMenu(holder);
                            }
                            // Returning true for a menu hit stops the group from expanding or
                            // collapsing.
                            return true;
                        } else {
                            // Only a group without children runs its command directly and consumes
                            // the click. Groups with children fall through to false, so the list
                            // expands or collapses them.
                            if (self.expandableAdapter.getGroupCount() > indexX) {
                                MenuItem2 menuItem = (MenuItem2) self.expandableAdapter.getGroup(indexX);
                                if (null == menuItem.children) {
                                    // standardaktion
                                    ActionLabel cmd = commandFor(menuItem, touchX);
                                    dispatchCommand(cmd, self);
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            super.setOnChildClickListener(new OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View groupView, int index, int indexX, long id) {
                    // A valid child id replaces the child position as selectedIndex.
                    if (-1 != id)
                        indexX = (int) id;
                    self.selectedIndex = indexX;
                    if (listMode == 5) {
                        int rowWidth = groupView.getWidth();
                        int minX = rowWidth - rowWidth / 4;
                        ItemHolder holder = groupView == null
                                ? null
                                : (ItemHolder) groupView.getTag();
                        if (touchX > minX) {
                            // look for button hit
                            if (holder != null) {
                                showItemMenu(holder);
                            }
                        } else {
                            ActionLabel item = commandAt(holder, touchX);
                            dispatchCommand(item, self);
                        }
                    }
                    // Returning false leaves the click to the list's default handling.
                    return false;
                }
            });
        }

        int touchX = 0;

        public void showItemMenu(ItemHolder holder) {
            self.showMenuFor(holder);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (null != event)
                touchX = (int) event.getX();
            return super.onTouchEvent(event);
        }
    }

    public void showPopup(BaseItem item) {
        OverlayHolder.showForMode(this, item);
    }

    /**
     * In widget mode only whether a ticker is given matters, and the TitleBar's ticker is switched
     * on or off. In dialog mode the first call builds a TitleView and installs it as the custom
     * title; later calls pass the ticker to that view.
     */
    @Override
    public void setTicker(ProgressToast darkTicker) {
        if (widgetContainer instanceof TitleBar)
            ((TitleBar) widgetContainer).setTicker(darkTicker != null);
        else {
            if (titleSet) {
                tickerView.setTicker(darkTicker);
            } else {
                tickerView = new ActionDialog.TitleView(title);
                if (dialog != null) {
                    dialog.setCustomTitle(tickerView);
                    titleSet = true;
                }
            }
        }
    }

    public ProgressToast getTicker() {
        return null;
    }

    @Override
    public int size() {
        // Counts the rows the ListView reports from its adapter, not the commands.
        return this.listView.getCount();
    }

    public void refreshViews() {
        listView.invalidateViews();
    }

    @Override
    public void setSelected(int position, boolean b) {
        // selectedIndex changes only when b is true and at most one command exists. The row is
        // scrolled to in every case, without expanding a group.
        if (b) {
            if (items.size() <= 1) {
                self.selectedIndex = position;
            }
        }
        selectItem(position, false);
    }

    public void selectItem(int listIndex, boolean bool) {
        // Flat mode scrolls straight to the index. Expandable mode asks findIndices for the
        // position and uses its first element as the group index. It skips the scroll when that
        // element is -1 and expands the group first when bool is true.
        if (null != this.listAdapter) {
            this.listView.setSelection(listIndex);
        } else if (null != expandableAdapter) {
            ExpandableListView expandableListView = (ExpandableMenuList) this.listView;
            int[] localXY = expandableAdapter.findIndices(listIndex);
            if (localXY[0] != -1) {
                if (bool)
                    expandableListView.expandGroup(localXY[0]);
                this.listView.setSelection(localXY[0]);
            }
        }
        // postInvalidate schedules the redraw through the UI thread's message queue.
        listView.postInvalidate();
    }

    @Override
    public String getLabel(int index) {
        // Returns the flat adapter entry's id or the expandable adapter's title, and null without
        // an adapter.
        if (null != listAdapter) {
            return listAdapter.items.get(index).id;
        } else if (null != expandableAdapter) {
            return expandableAdapter.getItemTitle(index);
        }
        return null;
    }

    public void setTitle(String pageTitle) {
        // In widget mode the TitleBar's title stays unchanged.
        if (dialog != null)
            this.dialog.setTitle(pageTitle);
    }

    public void setVisualisationMode(Visualisation visualisationMode) {
        this.visualisationMode = visualisationMode;
    }

    /**
     * Sets the list mode that the lower four style bits give (1 single, 2 multiple, 3 none).
     */
    public void setLayoutMode(int mode) {
        // Only the field changes; the choice mode and adapter chosen in the constructor stay as
        // they are, while isSelected, isMultiSelect and click handling follow the new value.
        this.listMode = mode;
    }

    public boolean isMultiSelect() {
        return listMode == 2;
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Replaces the command used for plain taps and as the fallback of icon-action lookups.
     */
    public void setDefaultCommand(ActionLabel item) {
        this.defaultCommand = item;
    }

    /**
     * AlertDialog that hosts the list in dialog mode, turns the commands into buttons and maps the
     * back key to backCommand.
     */
    private class ScreenDialog extends AlertDialog {
        public ScreenDialog(String title) {
            super(MIDlet.getContext());
            setInverseBackgroundForced(true);
            setIcon(0);
            tickerView = new ActionDialog.TitleView(ListScreen.this.title);
            setCustomTitle(tickerView);
            // Set before setTicker(null), so that call updates the title view just installed
            // instead of building another.
            titleSet = true;
            setTicker(null);
            setCancelable(true);
        }

        /**
         * Rebuilds the dialog buttons from all commands and backCommand. A null item from a button
         * opens an options chooser over the returned filteredItems; any other item is dispatched
         * as a command.
         */
        private void refreshItems() {
            ActionListener listener = new ActionListener() {
                @Override
                public void onItemAction(ActionLabel item, WidgetContract whereEl) {
                    if (null == item) {
                        self.showMenu(StringTable.OPTION_LABEL, filteredItems);
                    } else {
                        ListScreen.this.dispatchCommand(item, self);
                    }
                }
            };
            ListScreen.this.filteredItems = DialogHelper.setupDialogButtons(this, items, backCommand, listener);
        }

        /**
         * Clears the title ticker, then calls the platform dismiss directly, skipping the override
         * below.
         */
        public void hideDialog() {
            if (tickerView != null)
                tickerView.setTicker(null);
            super.dismiss();
        }

        @Override
        public void dismiss() {
            // Ignores dismiss requests while keepOpen is set or any command exists; only a dialog
            // with no commands closes this way.
            if (!keepOpen && items.size() == 0)
                hideDialog();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The platform onCreate runs only on the first creation of this screen's dialog, but
            // the buttons are rebuilt every time.
            if (firstCreate) {
                firstCreate = false;
                super.onCreate(savedInstanceState);
            }
            refreshItems();
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            // Reports context menu selections as handled without acting on them.
            return true;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // Lets a view that implements ContextMenuAware fill the context menu itself.
            if (v instanceof ContextMenuAware)
                ((ContextMenuAware) v).onCreateContextMenu(menu, v, menuInfo);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            // Reports menu selections as handled without acting on them.
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // backCommand is dispatched first, and then the default key handling still runs
                // for the back key.
                dispatchCommand(backCommand, self);
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // When the dialog regains focus with more than one command, the selection is reset to
            // -1.
            if (hasFocus && items.size() > 1)
                self.selectedIndex = -1;
        }
    }

    /**
     * SELECT_COMMAND is the default for plain taps. EDIT_COMMAND and DELETE_COMMAND are caught by
     * dispatchCommand and never reach the listener.
     */
    public static final ActionLabel SELECT_COMMAND = new ActionLabel("Select", 1, 0);
    public static final ActionLabel EDIT_COMMAND = new ActionLabel(StringTable.viewDialog, 1, 122);
    public static final ActionLabel DELETE_COMMAND = new ActionLabel(StringTable.viewFunctionBar, 1, 123);
}
