/*
 * An ActionLabel that carries only its text, with fixed codes 8 and 0.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ActionLabel;

public class HeaderItem extends ActionLabel {

	public HeaderItem(String text) {
		super(text, 8, 0);
	}
}
