/*
 * Shows a clickable header row in a parent dialog and inserts or removes its child rows directly
 * after it. The children are in the list only while the expanded flag is false. Clicking the
 * header flips the flag, moves the rows, updates the arrow text and writes the flag to an optional
 * property store. attachTo must run first, since row operations need the parent and find the
 * header in it.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ActionDialog;
import app.ui.ListItem;
import app.ui.SeparatorWidget;
import app.util.CollectionUtils;
import app.util.ObjectList;
import app.util.IntExtractor;
import device.info.DeviceInfo;

public class CollapsibleGroup implements IntExtractor<ListItem> {
	private ActionDialog parent;
	private java.lang.String title;
	private boolean expanded = true;
	private PropertyStore store;
	private ObjectList<ListItem> items = new ObjectList<ListItem>();
	private ActionWidget header;
	private String storeKey;

	public CollapsibleGroup(String title, ListItem[] children) {
		this(title, children, true);
	}

	/**
	 * Reinserts children right after the header in list order; null children are skipped and take
	 * no row.
	 */
	private void expandItems() {
		if (parent == null) {
			return;
		}
		int index = indexOfItem(parent, header);
		if (index < 0) {
			return;
		}
		int insertAt = index + 1;
		for (int i = 0; i < items.size(); i++) {
			ListItem widget = items.elementAt(i);
			if (widget == null) {
				continue;
			}
			parent.insertItem(insertAt++, widget);
		}
	}

	private ActionWidget createHeader(final Runnable onTitleClicked) {
		ActionWidget widget = new ActionWidget(titleText(title)) {
			@Override
			protected void onAction() {
				onTitleClicked.run();
				setContentText(titleText(CollapsibleGroup.this.title));
			}

		};
		widget.applyHeaderStyle();
		return widget;
	}

	private String titleText(String title) {
		if (expanded) {
			return "\u25bc " + title;
		} else {
			return "\u25b2 " + title;
		}
	}

	/**
	 * Matches by identity, not equals, and returns -1 when the header is not in the list.
	 */
	private int indexOfItem(ActionDialog list, ListItem header) {
		for (int i = 0; i < list.itemCount(); i++) {
			ListItem item = list.getItem2(i);
			if (header == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes one row after the header per non-null child, assuming they are exactly the children.
	 */
	private void collapseItems() {
		if (parent == null) {
			return;
		}
		int index = indexOfItem(parent, header);
		if (index < 0) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) != null) {
				// Each removal shifts the next child to index + 1; with the header at 4 and
				// children A, null, B, row 5 is removed twice.
				parent.removeItem(index + 1);
			}
		}
	}

	private void toggleItems() {
		if (expanded) {
			collapseItems();
		} else {
			expandItems();
		}
	}

	public void attachTo(ActionDialog parent) {
		if (store != null) {
			String propValue = store.getValue(storeKey + ".collapsed");
			if (propValue != null) {
				// A stored "true" makes the flag false, the state in which children are shown.
				this.expanded = !"true".equals(propValue);
			}
		}
		this.parent = parent;
		if (DeviceInfo.instance.isSupported()) {
			this.parent.addItem(new SeparatorWidget(""));
		}
		this.parent.addItem(header);
		if (!expanded) {
			expandItems();
		
			header.setContentText(titleText(title));
		}
	}

	@Override
	public int addItem(ListItem item) {
		if (!expanded && parent != null) {
			// When the children are shown, the new row goes after the last of them: a header at 3
			// with two non-null children puts it at 6.
			int index = indexOfItem(parent, header);
			if (index >= 0) {
				int at = index + 1;
				for (int i = 0; i < items.size(); i++) {
					if (items.elementAt(i) != null) at++;
				}
				parent.insertItem(at, item);
			}
		}
		items.append(item);
		return items.size() - 1;
	}

	public void clearItems() {
		// Shown rows are removed from the parent before the list is dropped, so none stay in the
		// dialog untracked.
		if (!expanded) {
			collapseItems();
		}
		items.clear();
	}

	protected void saveState(boolean state) {
		if (store != null) {
			// Writes "true" under key + ".collapsed" when the flag is false, the exact inverse of
			// what attachTo reads back.
			store.putValue(storeKey + ".collapsed", !state ? "true" : "false");
		}
	}

	public void setCollapsed(boolean expanded) {
		// The argument becomes the expanded flag; an unchanged value skips both the row update and
		// the save.
		if (this.expanded != expanded) {
			this.expanded = expanded;
			if (parent != null) {
				toggleItems();
			}
			saveState(this.expanded);
		}
	}

	public void setStorage(String key, PropertyStore store) {
		this.storeKey = key;
		this.store = store;
	}

	public void setTitle(String title) {
		this.title = title;
		if (header != null) {
			header.setContentText(titleText(title));
		}
	}

	protected CollapsibleGroup(String title, ListItem[] children, boolean expanded) {
		this.expanded = expanded;
		this.items = CollectionUtils.toList(children);
		this.title = title;
		// The click handler flips the flag, moves the rows, then saves; the header refreshes its
		// arrow afterwards in onAction.
		header = createHeader(new Runnable() {
			@Override
			public void run() {
				CollapsibleGroup.this.expanded = !CollapsibleGroup.this.expanded;
				toggleItems();
				saveState(CollapsibleGroup.this.expanded);
			}

		});
	}
}
