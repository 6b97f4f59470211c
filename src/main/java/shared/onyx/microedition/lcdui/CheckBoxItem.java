/*
 * Wraps a choice control holding a single entry, so the checked state is the selection of entry 0;
 * it listens to itself and reports changes through two overridable hooks.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ChoiceItem;
import app.ui.ListItem;
import app.ui.ScreenListener;

public class CheckBoxItem extends ChoiceItem implements ScreenListener {
	public Object data;

	public CheckBoxItem(String label) {
		this(label, null);
	}

	public boolean isChecked() {
		return isSelected(0);
	}

	public void setChecked(boolean checked) {
		setSelected(0, checked);
	}

	protected void onCheckChanged(boolean state) {
	}

	protected void onSelectStart() {
	}

	@Override
	public void onScreenChanged(ListItem screen) {
		// Only events for this item run the hooks, first onSelectStart and then onCheckChanged
		// with the current state.
		if (screen == this) {
			onSelectStart();
			onCheckChanged(isChecked());
		}
	}

	public CheckBoxItem(String label, boolean checked) {
		this(label, null);
		setChecked(checked);
	}

	public CheckBoxItem(String label, Object data) {
		this(label, data, false);
	}

	public CheckBoxItem(String label, Object userData, boolean checked) {
		super("", 2, true, checked);
		appendItem(label, null);
		this.data = userData;
		setClickListener(this);
	}

}
