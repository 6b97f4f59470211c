/*
 * Returns the first row whose label equals the text by linear scan, or -1.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ChoiceItem;

public class ListUtil {
	public static int indexOfItem(ChoiceItem list, String label) {
		int count = list.size();
		for (int i = 0; i < count; i++) {
			if (list.getLabel(i).equals(label)) {
				return i;
			}
		}
		return -1;
	}
}
