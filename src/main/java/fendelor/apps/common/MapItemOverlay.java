/*
 * List widget that shows sessions from two sources, an item array followed by a SourceProvider's
 * sources, each as a row with name, icon and version. itemMap ties each appended row index to its
 * session, and refreshItems uses it to resubmit every row's name and icon at that index. On the
 * select command the chosen session is invoked with the listener and the rows are refreshed.
 * updateTracks rebuilds all rows only when either source differs; otherwise it just refreshes
 * them.
 */
package fendelor.apps.common;

import app.core.IconLoader;
import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ListScreen;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import app.util.CollectionUtils;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.Session;

import java.util.HashMap;
import java.util.Iterator;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;

import app.map4.SourceProvider;

public class MapItemOverlay extends ItemWidget implements ActionListener {

	private KeyValuePair listener;
	private AbstractMenuItem[] tracks;
	private SourceProvider mapTracks;
	/**
	 * Keys are the row indexes returned by appendItem; setItems clears and refills this map
	 * together with the rows.
	 */
	private HashMap<Integer, Session> itemMap = new HashMap<Integer, Session>();
	private BoxSpec labelStyle = IconLoader.defaults.icon;
	private BackgroundStyle selectedIcon = BackgroundStyle.GREY_GREEN_SMALL;
	private BackgroundStyle normalIcon = BackgroundStyle.GREY_SMALL;

	public MapItemOverlay(String title, AbstractMenuItem[] x,
			SourceProvider mapTracks) {
		super(title, 1);
		addCommand(DisplayController2.titleStyle);
		setListener(this);

		// With both sources null, no rows are built and tracks and mapTracks stay null.
		if (x != null || mapTracks != null) {
			setItems(x, mapTracks);
		}
	}

	public MapItemOverlay(String title) {
		this(title, null, null);
	}

	/**
	 * A true flag picks selectedIcon and false picks normalIcon; callers pass !isDebug(), so
	 * non-debug sessions get the selected background.
	 */
	private BitmapImage createLabel(String label, boolean x) {
		return IconLoader.loadIconFor(labelStyle, x ? selectedIcon
				: normalIcon, label);
	}

	public void refreshView() {
		refreshViews();
	}

	protected void onItemChanged(Session source) {
		refreshItems();
	}

	/**
	 * Replaces the current list of tracks with the given one if it differs,
	 * otherwise refreshes the existing entries.
	 * 
	 * @param x
	 *            the new tracks
	 */
	public void updateTracks(AbstractMenuItem[] x, SourceProvider mapTracks) {
		// Compares the array, and the provider's current sources, against what setItems last
		// stored. If the same provider object is passed again, both sides read its current
		// sources, so changes inside it do not trigger a rebuild.
		if (!CollectionUtils.sameElements(x, this.tracks)
				|| !sameTrackSet(mapTracks, this.mapTracks)) {
			// Set the new list of tracks...
			setItems(x, mapTracks);
		} else {
			// catch modifications...
			refreshItems();
		}
	}

	public MapItemOverlay setListener(KeyValuePair listener) {
		this.listener = listener;
		return this;
	}

	public MapItemOverlay setStyles(BoxSpec labelStyle, BackgroundStyle normal,
			BackgroundStyle selected) {
		this.labelStyle = labelStyle;
		this.normalIcon = normal;
		this.selectedIcon = selected;
		return this;
	}

	/**
	 * Resubmits each mapped row at its stored index with the session's current name and icon.
	 */
	private void refreshItems() {
		Session e;
		Integer key;
		for (Iterator it = itemMap.keySet().iterator(); it.hasNext();) {
			key = (Integer) it.next();
			e = itemMap.get(key);
			if (e != null) {
				boolean x = !e.isDebug();
				MenuItem2 pref = e.getPreferences();
				String label = pref.getIcon();
				insertItem(key.intValue(), e.getAppName(), createLabel(label, x));
			}
		}
	}

	private static boolean sameTrackSet(SourceProvider newTracks,
			SourceProvider oldTracks) {
		// Two nulls count as equal and one null as different; otherwise the providers' sources are
		// compared with CollectionUtils.sameElements.
		if (newTracks == null && oldTracks == null) {
			return true;
		}
		if (newTracks == null || oldTracks == null) {
			return false;
		}

		return CollectionUtils.sameElements(newTracks.getSources(), oldTracks
				.getSources());
	}

	private ListItem buildItem(Session source) {
		MenuItem2 pref = source.getPreferences();
		boolean disabled = !source.isDebug();
		BitmapImage icon = createLabel(pref.getIcon(), disabled);
		return new ListItem(source.getAppName(), icon, source.getAppVersion(),
				-1, false, true);
	}

	@Override
	public void onItemAction(ActionLabel command, WidgetContract source) {
		try {
			// Only the select command invokes a session, but every command ends in refreshView.
			// Failures, including those from invoke, are logged under the operation-failed text.
			if (command == ListScreen.SELECT_COMMAND) {
				// The selected index is boxed to Integer for the lookup, so it must match an index
				// returned by appendItem.
				Session e = itemMap.get(getSelectedIndex());
				e.invoke(listener, e);
				onItemChanged(e);
			}
			refreshView();
		} catch (Exception e) {
			Logger2.error(StringTable.errOperationFailed, e);
		}
	}

	public MapItemOverlay setItems(AbstractMenuItem[] x,
			SourceProvider mapTracks) {
		try {
			// Rows and map are cleared together so the indexes start over. Array items are
			// appended first and provider sources after them.
			clear();
			itemMap.clear();
			if (x != null) {
				int index;
				for (int i = 0; i < x.length; i++) {
					Session elem = x[i];
					index = appendItem(buildItem(elem));
					itemMap.put(Integer.valueOf(index), elem);
				}
			}
			Session[] sources = (mapTracks != null) ? mapTracks.getSources()
					: null;
			if (sources != null && sources.length > 0) {
				int index;
				for (int i = 0; i < sources.length; i++) {
					index = appendItem(buildItem(sources[i]));
					itemMap.put(Integer.valueOf(index), sources[i]);
				}
			}
			// These are stored only after both loops succeed; if building throws, the old
			// references stay, the error is only logged, and the next updateTracks compares
			// against the previous lists.
			this.tracks = x;
			this.mapTracks = mapTracks;
		} catch (Exception e) {
			Logger2.logErrorDetail(e.getMessage(), e);
		}

		return this;
	}

}
