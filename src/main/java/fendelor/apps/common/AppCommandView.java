/*
 * Dialog that lists sessions as rows, each pairing an icon with a selectable Level list, and saves
 * a changed selection to the app's track storage. The constructor fills rows through showItems.
 * One session gives a single row; several are grouped by parent category into collapsible groups,
 * root categories first. Each row's list is recorded in itemsByCommand so that onScreenChanged can
 * map it back to its session and register the chosen level. Hiding the dialog flushes track
 * storage, and the optional show-all widget reloads every child of that storage.
 */
package fendelor.apps.common;

import app.core.IconLoader;
import app.menu.Level;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ImageTextItem;
import app.ui.ItemCommandListener;
import app.ui.ListItem;
import app.ui.ScreenListener;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.ObjectList;
import app.util.Session;

import java.util.Enumeration;
import java.util.Hashtable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.WeightedItem;

public class AppCommandView extends ActionDialog implements ActionListener,
		ScreenListener {

	/**
	 * Pairs a category with the sessions whose preferences name it as parent; tracks stays null
	 * when no session belongs to it.
	 */
	static class CategoryGroup {
		public MenuItem2 category;
		ObjectList<Session> tracks;
	}

	/**
	 * Buckets sessions by parent, then emits one group per root item in rootMenuItems order,
	 * including empty ones with null tracks, then the remaining parents in Hashtable enumeration
	 * order, which is not fixed. Example: parents A, B, X with roots [A, B, C] yields A, B,
	 * C(null), X.
	 */
	private static ObjectList<CategoryGroup> groupByCategory(Session[] tracks) {
		Hashtable<MenuItem2, ObjectList<Session>> map = new Hashtable<MenuItem2, ObjectList<Session>>();
		for (int i = 0; i < tracks.length; i++) {
			Session track = tracks[i];
			// Hashtable throws NullPointerException on a null key, so every session needs a
			// non-null parent.
			MenuItem2 group = track.getPreferences().getParent();
			ObjectList<Session> list = map.get(group);
			if (list == null) {
				list = new ObjectList<Session>();
				map.put(group, list);
			}
			list.add(track);
		}

		ObjectList<CategoryGroup> result = new ObjectList<CategoryGroup>();
		MenuItem2[] roots = MenuItem2.rootMenuItems;
		for (int i = 0; i < roots.length; i++) {
			CategoryGroup g = new CategoryGroup();
			g.category = roots[i];
			g.tracks = map.get(roots[i]);
			// Removing each root here leaves only non-root parents for the second loop, so no
			// category appears twice.
			map.remove(roots[i]);
			result.add(g);
		}
		for (Enumeration<MenuItem2> e = map.keys(); e.hasMoreElements();) {
			MenuItem2 elem = e.nextElement();
			CategoryGroup g = new CategoryGroup();
			g.category = elem;
			g.tracks = map.get(elem);
			result.add(g);
		}

		return result;
	}

	private static final ActionLabel unknownCommand = new ActionLabel("?",
			5, 0);
	/**
	 * Maps each row's Level list widget to its session, so onScreenChanged can tell which session
	 * a changed list belongs to.
	 */
	private Hashtable<ListItem, Session> itemsByCommand = new Hashtable<ListItem, Session>();

	public AppCommandView(Session[] apps, boolean createAll) {
		super(StringTable.titleAppCommands);
		addCommand(DisplayController2.titleStyle);
		setCommandListener(this);
		showItems(apps);
		if (createAll) {
			// Replaces the rows passed to the constructor with every child session of the track
			// storage.
			addItem(new ActionWidget("Alle anzeigen") {

				@Override
				protected void onAction() {
					Session[] apps = AppContext.getApp().getTrackStorage()
							.getChildren();
					AppCommandView.this.showItems(apps);
				}
			});
		}
	}

	/**
	 * Builds one row: an icon beside a list of all Level values with the session's current
	 * connection preselected and the shared unknown entry appended. Any command on the list shows
	 * the session's help notice.
	 */
	private ItemGroup buildRow(Session e) {
		final Session session = e;

		// Liste der Aktionen
		shared.onyx.microedition.lcdui.ObjectList commands = new shared.onyx.microedition.lcdui.ObjectList(
				e.getPreferences().getName(), Level.VALUES);
		commands.setClickListener(this);
		commands.selectItem(e.getConnection());
		commands.addItem(unknownCommand);
		commands.setItemListener(new ItemCommandListener() {

			@Override
			public void onCommand(ActionLabel
					command,
					ListItem item) {
				Alerts.showSimpleNotice(session.getPreferences().getName(),
						session.getPreferences().getHelpKey());
			}
		});

		// Without this entry, onScreenChanged could not store a new selection for this session.
		itemsByCommand.put(commands, e);

		// Symbol
		BitmapImage icon = IconLoader.loadIconFor(IconLoader.defaults.icon,
				BackgroundStyle.WHITE, e.getPreferences().getIcon());
		ImageTextItem button = new ImageTextItem(null, icon, 32, null);

		ItemGroup g = new ItemGroup(new WeightedItem[] {
				new WeightedItem(button, 1, 1),
				new WeightedItem(commands, 100) });

		return g;
	}

	/**
	 * Clearing first makes repeated calls replace the rows; a null array leaves the dialog empty.
	 */
	private void showItems(Session[] apps) {
		clearItems();
		if (apps == null) {
			return;
		}

		// A single session skips grouping and is shown as a plain row.
		if (apps.length == 1) {
			ItemGroup g = buildRow(apps[0]);
			g.attachTo(this);
		} else {
			ObjectList<CategoryGroup> groups = groupByCategory(apps);
			for (int i = 0; i < groups.size(); i++) {
				CategoryGroup category = groups.elementAt(i);
				// Categories with no sessions, such as unused roots, get no group.
				if (category.tracks != null && category.tracks.size() > 0) {
					CollapsibleGroup collapsibleGroup = new CollapsibleGroup(
							category.category.getName(), new ListItem[] {});
					collapsibleGroup.attachTo(this);

					for (Session e : category.tracks) {
						collapsibleGroup.addItem(buildRow(e));
					}
				}
			}
		}

	}

	public void showAll() {
		applyStyle(null);
	}

	@Override
	public void onItemAction(ActionLabel command, WidgetContract source) {
		if (command == DisplayController2.titleStyle) {
			hide();
		}
	}

	@Override
	public void hide() {
		// Flush errors are logged rather than thrown, and updateDialog is skipped when flush
		// fails.
		try {
			AppContext.getApp().getTrackStorage().flush();
			updateDialog();
		} catch (Exception e) {
			Logger2.error("AppCommandView-hide", e);
		}
	}

	@Override
	public void onScreenChanged(ListItem title) {
		// Only list widgets registered by buildRow resolve to a session; anything else is ignored.
		if (title instanceof shared.onyx.microedition.lcdui.ObjectList) {
			shared.onyx.microedition.lcdui.ObjectList list = (shared.onyx.microedition.lcdui.ObjectList) title;
			Session app = itemsByCommand.get(title);
			if (app != null) {
				Level level = (Level) list.getSelectedItem();
				AppContext.getApp().getTrackStorage().register(app, level);
			}
		}
	}

}
