package onyx.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ItemCommandListener;
import app.ui.ListItem;
import app.ui.ScreenListener;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.WeightedItem;

/**
 * List row that lays its items side by side, each as wide as its share of the counts; listeners
 * and styling go to every item.
 */
public class ButtonRow extends ListItem {
	/**
	 * Read when the view is first built; replacing items afterwards leaves the row unchanged.
	 */
	public WeightedItem[] items;
	private LinearLayout row;
	private ItemCommandListener listener;
	private final Vector<ActionLabel> children = new Vector<ActionLabel>();

	public ButtonRow(WeightedItem[] items) {
		this.items = items;
	}

	/**
	 * Adds the row at the end of the dialog.
	 */
	public void attachTo(ActionDialog dialog) {
		dialog.addItem(this);
	}

	@Override
	public View getView() {
		// Built once and cached; later calls return the same layout.
		if (row == null) {
			row = new LinearLayout(MIDlet.getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (WeightedItem w : items) {
				// Zero width plus weight splits the row by count, e.g. counts 1 and 2 give one
				// third and two thirds.
				row.addView(w.item.getView(),
						new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, w.count));
			}
		}
		return row;
	}

	@Override
	public boolean isSelectable() {
		// The row is selectable when at least one item is.
		for (WeightedItem w : items) {
			if (w.item.isSelectable()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setHighlighted(boolean b) {
		for (WeightedItem w : items) {
			w.item.setHighlighted(b);
		}
	}

	@Override
	public ItemCommandListener getListener() {
		return listener;
	}

	/**
	 * The row has no action of its own; its items handle their clicks.
	 */
	@Override
	public void onClick2() {
	}

	@Override
	public void setClickListener(ScreenListener sc) {
		for (WeightedItem w : items) {
			w.item.setClickListener(sc);
		}
	}

	@Override
	public void setItemListener(ItemCommandListener i) {
		// Kept for getListener and also handed to every item.
		listener = i;
		for (WeightedItem w : items) {
			w.item.setItemListener(i);
		}
	}

	@Override
	public void addChild(ActionLabel action) {
		// Children are only stored here and returned by getChildren.
		children.add(action);
	}

	@Override
	public void setIndent(int indent) {
		for (WeightedItem w : items) {
			w.item.setIndent(indent);
		}
	}

	@Override
	public Vector<ActionLabel> getChildren() {
		return children;
	}

	@Override
	public void setStyle(ActionDialog style) {
		for (WeightedItem w : items) {
			w.item.setStyle(style);
		}
	}
}
