/*
 * Turns Session commands into toggle buttons on two menu bars inside one MenuGroup and keeps each
 * command's Level across runs. handle admits visible commands into itemsById, keyed by their order
 * value. It restores a Level saved under "prop.hotbuttonstate" or taken from the command already
 * held under that order, then flush rebuilds both bars. addButtons takes the commands sorted by
 * order, drops LOW ones, puts MEDIUM ones on the left bar and the rest on the right. Pressing a
 * button reaches runCommand, and register sets a command's Level and writes the changed Levels
 * back to the property.
 */
package app.map4;

import java.util.Collection;
import java.util.HashMap;

import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu.Level;
import app.core.IconLoader;
import app.core.PropertyManager;
import geom.Point2d;
import app.ui2.Alerts;
import app.ui2.ImageItem;
import app.ui2.MenuBar;
import app.ui2.MenuGroup;
import app.ui2.ToggleItem;
import app.ui2.Widget;
import app.util.BackgroundStyle;
import app.util.DataException;
import app.util.Filter;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.PropertyMap;
import app.util.Session;
import app.util.TextUtils2;
import app.util.ValueComparator;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppCommandView;
import fendelor.apps.common.AppContext;

public class HotButtonManager implements Filter
{
    /**
     * Height of the waypoint icon, loaded on the first build and reused as every button's height;
     * 0 means not loaded yet.
     */
    private int wpIconId;
    /**
     * Saved Levels read once at construction, keyed by order as text with the Level code as text.
     */
    private PropertyMap visibilityStates;
    /**
     * Keyed by order, so a second command with the same order replaces the first.
     */
    private HashMap<Integer, Session> itemsById;
    private MenuGroup menu;
    private MenuBar primaryGroup;
    private MenuBar secondaryGroup;
    
    public HotButtonManager(final MenuGroup g) {
        this.visibilityStates = new PropertyMap();
        this.itemsById =new HashMap<>();
        final String v = PropertyManager.getInstance().getValue("prop.hotbuttonstate");
        if (!TextUtils2.isNullOrEmpty(v)) {
            this.visibilityStates.load(v);
        }
        this.menu = g;
        // Both bars pass a selection to runCommand, which always returns 0.
        this.primaryGroup = new MenuBar(null, MenuBar.alignLeft) {
            @Override
            public int onItemSelected(final Widget w) {
                return runCommand(w);
            }
        };
        this.secondaryGroup = new MenuBar(null, MenuBar.alignRight) {
            @Override
            public int onItemSelected(final Widget w) {
                return runCommand(w);
            }
        };
        this.menu.add(this.primaryGroup);
        this.menu.add(this.secondaryGroup);
        this.primaryGroup.setEnabled(true);
        this.secondaryGroup.setEnabled(true);
    }
    
    private void addButtons(final Collection<Session> commands) throws Exception {
        // The icon is loaded only while the cached height is 0, so an icon of height 0 is reloaded
        // on each build.
        if (this.wpIconId == 0) {
            this.wpIconId = IconLoader.loadIconFor(IconLoader.defaults.icon, BackgroundStyle.WHITE, "wp.svg").getHeight();
            IconLoader.loadIconFor(IconLoader.defaults.icon, BackgroundStyle.WHITE, "wp.svg").getWidth();
        }
        // Both bars are emptied and refilled on every flush, so the buttons mirror itemsById.
        this.primaryGroup.clearItems();
        this.secondaryGroup.clearItems();
        for (final Session session : commands) {
            final Level level = session.getConnection();
            if (level == Level.LOW) {
                continue;
            }
            // Each button carries its session as content, which runCommand reads back; focus
            // follows the session's progress-tracker override when one is set.
            final ImageItem newItem = new ToggleItem(session.getPreferences().getOrder(), session.getPreferences().getIcon(), session.getPreferences().getIcon(), true, session, true) {
                @Override
                public boolean isFocused() {
                    if (session.getProgressTracker().hasOverride()) {
                        return session.getProgressTracker().overrideValue();
                    }
                    return super.isFocused();
                }
                
                @Override
                public void onTimeout() {
                    // Opens a command view for just this session; failures are logged and go no
                    // further.
                    try {
                        new AppCommandView(new Session[] { session }, true).showAll();
                    }
                    catch (Exception e3) {
                        Logger2.error("#onItemLongPressed", e3);
                    }
                }
            };
            newItem.setSize(0, this.wpIconId);
            // Any Level other than LOW or MEDIUM, null included, lands on the right-hand bar.
            if (level == Level.MEDIUM) {
                this.primaryGroup.addItem(newItem);
            }
            else {
                this.secondaryGroup.addItem(newItem);
            }
        }
    }
    
    private static Collection<Session> sortedByOrder(final Collection<Session> c) {
        final ObjectList res = new ObjectList(c);
        res.sort(new ValueComparator() {
            @Override
            public int compare(final Object i_A, final Object i_Z) {
                final Session a = (Session)i_A;
                final Session z = (Session)i_Z;
                // Subtracting a's order from z's sorts descending: orders 3 and 7 come out as 7
                // then 3.
                return z.getPreferences().getOrder() - a.getPreferences().getOrder();
            }
        });
        return res;
    }
    
    /**
     * Invokes the command stored as the widget's content with the app context. A DataException
     * also shows its detail in an alert, any other failure is only logged, and the bars always get
     * 0.
     */
    private static int runCommand(final Widget w) {
        Session command = null;
        try {
            final Object tag = w.getContent();
            if (!(tag instanceof Session)) {
                throw new Exception("#Tag is not IAppCommand: " + tag);
            }
            command = (Session)tag;
            command.invoke(new KeyValuePair(AppContext.getApp(), null), command);
        }
        catch (DataException e) {
            Alerts.showAlert("Info", e.getDetail());
            Logger2.logErrorDetail(TextUtils2.substitute(StringTable.commandFailedFormat, new String[] { command.getPreferences().getName() }), e);
        }
        catch (Exception e2) {
            // the command is still unset when the widget tag was not a command
            final String name = command != null ? command.getPreferences().getName() : "";
            Logger2.error(TextUtils2.substitute(StringTable.commandFailedFormat, new String[] { name }), e2);
        }
        return 0;
    }
    
    private void saveVisibilityStates() {
        try {
            final PropertyMap map = new PropertyMap();
            // An entry is written only for items whose Level is set and differs from their initial
            // Level, so items back at their starting Level drop out of the stored map.
            for (final Session i_Item : this.itemsById.values()) {
                Level initialConnection = null;
                if (i_Item instanceof AbstractMenuItem) {
                    initialConnection = ((AbstractMenuItem)i_Item).getInitialType();
                }
                final Level connection = i_Item.getConnection();
                if (connection != null) {
                    if (connection == initialConnection) {
                        continue;
                    }
                    map.put(String.valueOf(i_Item.getPreferences().getOrder()), String.valueOf(connection.getCode()));
                }
            }
            PropertyManager.getInstance().putValue("prop.hotbuttonstate", map.toString());
        }
        catch (Exception i_E) {
            Logger2.logErrorDetail("#storeVisibilityStates()", i_E);
        }
    }
    
    @Override
    public Session handle(final Session command) throws Exception {
        // Invisible commands are rejected with null and never stored.
        if (!command.getPreferences().isVisible()) {
            return null;
        }
        if (command instanceof AbstractMenuItem) {
            // A saved Level for this order is applied first; an item already held under the same
            // order then overrides it, so a re-added command keeps its current Level.
            final String v = (String)this.visibilityStates.get(String.valueOf(command.getPreferences().getOrder()));
            if (v != null) {
                final Level connectState = Level.fromCode(Integer.valueOf(v));
                if (connectState != null) {
                    ((AbstractMenuItem)command).setType(connectState);
                }
            }
            final Session current = this.itemsById.get(command.getPreferences().getOrder());
            if (current != null) {
                ((AbstractMenuItem)command).setType(current.getConnection());
            }
        }
        final int i = command.getPreferences().getOrder();
        this.itemsById.put(i, command);
        // Each accepted command triggers a full rebuild of both bars.
        this.flush();
        return command;
    }
    
    @Override
    public void flush() throws Exception {
        this.addButtons(sortedByOrder(this.itemsById.values()));
        this.menu.relayout();
        // The refresh runs only when an app is present, so a flush before that only rebuilds the
        // bars.
        if (AppContext.getApp() != null) {
            AppContext.createRefreshTask().run();
        }
    }
    
    @Override
    public void register(final Session command, final Level initialType) {
        // Only AbstractMenuItem commands get the Level; saving reads itemsById, so a command that
        // handle has not stored yet is not written.
        if (command instanceof AbstractMenuItem) {
            ((AbstractMenuItem)command).setType(initialType);
            this.saveVisibilityStates();
        }
    }
    
    @Override
    public Session[] getChildren() {
        // Entries follow HashMap iteration order, not the button order.
        final Session[] res = new Session[this.itemsById.size()];
        int i = 0;
        for (final Session command : this.itemsById.values()) {
            res[i++] = command;
        }
        return res;
    }
    
    /**
     * The bars' buttons are icons drawn on the display's own colours, which the theme's fill and
     * border colours are, so nothing needs applying.
     */
    public void setColors(final int fill, final int border) {
    }

    public void setGroupSources(final Point2d i_Src1, final Point2d i_Src2) {
        this.primaryGroup.setBackground(i_Src1);
        this.secondaryGroup.setBackground(i_Src2);
    }
}
