/*
 * Image widget that flips its focused state and arms the shared timer when released inside its
 * bounds; contains then asks to clear the selection.
 */
package app.ui2;

public class ToggleItem extends ImageItem {

	public ToggleItem(int id, String name, String name2, boolean focusable, Object data, boolean primary) throws Exception {
		super(id, name, name2, focusable, data, primary);
	}

	public void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
		if (canFocus(x, y)) {
			startTimer();
			setSelected(!isFocused(), true);
		}
	}

	public boolean contains(int x, int y) {
		boolean ret = super.contains(x, y);
		setSelected(false, true);
		return ret;
	}
}
