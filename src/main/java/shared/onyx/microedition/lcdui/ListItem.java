/*
 * Plain data record for one list row: text, icons, second line, flags, order, nesting level, and
 * bold and selectable marks, all public. Each constructor funnels into init, which fills
 * unspecified numbers with -1.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ActionLabel;
import app.ui.BitmapImage;

public class ListItem {
	public BitmapImage icon;
	public BitmapImage secondaryIcon;
	public ActionLabel[] actions;
	public int flags;
	/**
	 * Not set by any constructor, so it stays 0 until assigned.
	 */
	public int index;
	public Object data;
	public String subtext;
	public String text;
	public boolean bold;
	public ActionLabel action;
	public int order;
	public int level;
	public ListItem parent;
	public boolean selectable;

	public ListItem(String text, BitmapImage icon) {
		init(text, icon, "", -1, null, -1, false, -1, false);
	}

	private void init(String text, BitmapImage icon, String secondLine,
			int flags, BitmapImage secondaryIcon, int order, boolean bold,
			int level, boolean selectable) {
		this.text = text;
		this.icon = icon;
		this.subtext = secondLine;
		this.flags = flags;
		this.secondaryIcon = secondaryIcon;
		this.order = order;
		this.bold = bold;
		this.level = level;
		this.selectable = selectable;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return text;
	}

	public ListItem(String text, BitmapImage icon, String secondLine) {
		init(text, icon, secondLine, -1, null, -1, false, -1, false);
	}

	public ListItem(String text, BitmapImage icon, String secondLine, int flags, int level) {
		// This form always marks the row bold.
		init(text, icon, secondLine, flags, null, -1, true, level, false);
	}

	public ListItem(String text, BitmapImage icon, String secondLine, int flags, boolean bold) {
		init(text, icon, secondLine, flags, null, -1, bold, -1, false);
	}

	public ListItem(String text, BitmapImage icon, String secondLine, int flags, boolean bold, boolean selectable) {
		// The only constructor that can make a row selectable; the others leave it false.
		init(text, icon, secondLine, flags, null, -1, bold, -1, selectable);
	}
}
