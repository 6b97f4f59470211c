package shared.onyx.microedition.lcdui;

import app.ui.ItemCommandListener;
import app.ui.ListScreen;
import app.ui.TextButton;

/**
 * Text button that selects on the list select command and handles its own item commands.
 */
public class TextItem extends TextButton implements ItemCommandListener {	
	public TextItem(String text) {
		this("", text);
	}
	public void setText2(String text) { setContentText(text); }
	public TextItem(String title, String text) {
		// The literal 2 is passed straight to the base button constructor.
		super(title, text, 2);
		addChild(ListScreen.SELECT_COMMAND);
		setItemListener(this);
	}
}
