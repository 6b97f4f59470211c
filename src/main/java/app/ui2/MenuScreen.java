/*
 * Abstract dialog built around one text input field. The constructors add two fixed commands, the
 * field and an optional text item, then register the dialog as its own command listener. Any
 * command and the extra item both call onSubmit, which subclasses override.
 */
package app.ui2;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ItemCommandListener;
import app.ui.ListItem;
import app.ui.TextInputItem;
import app.ui.WidgetContract;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.TextItem;

public abstract class MenuScreen extends ActionDialog implements ActionListener, ItemCommandListener {

	public static final ActionLabel defaultFont = DisplayController2.titleStyle;
	public static final ActionLabel defaultStyle = new ActionLabel(StringTable.ok, 4, 0);
	private WidgetContract savedState;
	private TextInputItem titleBar = null;

	public MenuScreen(String title, String button0, String button1, int type, int force) {
		// button0 becomes the field label and button1 its hint; no extra text item is added.
		this(title, button0, button1,
				null, type, force);
	}

	public String getTitle() {
		// Returns the field's current text, not the dialog title.
		return titleBar.getEditText();
	}

	/**
	 * Remembers the active screen before showing this dialog; updateDialog returns to it once
	 * instead of running the default update.
	 */
	public void saveState() {
		savedState = DisplayController2.getScreen().getActiveScreen();
		DisplayController2.getScreen().setCurrent(this);
	}

	public void updateDialog() {
		if (savedState != null) {
			DisplayController2.getScreen().setCurrent(savedState);
			savedState = null;
		} else {
			super.updateDialog();
		}
	}
	
	public void onCommand(ActionLabel actionLabel, ListItem item) {
		onSubmit();
	}	
	
	public void onSubmit() {
	}

	public MenuScreen(String title, String label, String hint) {
		this(title, label, hint, null, 128, 1);
	}

	public MenuScreen(String title, String label, String hint, String button, int type, int force) {
		super(title);
		addCommand(defaultFont);
		addCommand(defaultStyle);
		addItem(this.titleBar = new TextInputItem(label, hint, type, force));
		if (button != null) addItem(new TextItem(button){
			public void onCommand(ActionLabel actionLabel, ListItem item) {
				MenuScreen.this.onSubmit();
			}
		});
		setCommandListener(this);
	}
}
