/*
 * A tappable, underlined, title-styled row that opens its command string as a URL when selected,
 * with an optional image to the left of the text.
 */
package shared.onyx.microedition.lcdui;

import android.graphics.drawable.BitmapDrawable;

import app.platform.AppInitializer;
import app.ui.BitmapImage;
import app.ui.ActionLabel;
import app.ui.ListItem;
import app.ui.ListScreen;

public class ButtonWidget extends ActionWidget {
	private String command;

	@Override
	public void setText2(String text) {
		setContentText(text);
	}

	@Override
	protected void onAction() {
		// With no command set, selecting the button does nothing.
		if (command != null) {
			AppInitializer.getSettings().getMidlet().openUrl(command);
		}
	}

	public ButtonWidget(String text) {
		super(text);
		setCount(0);
		applyTitleStyle();
		underline();
	}

	/**
	 * Shows the image left of the button text; null removes it.
	 */
	public void setImage(BitmapImage image) {
		getContentView().setCompoundDrawablesWithIntrinsicBounds(image == null ? null : new BitmapDrawable(image.mBitmap), null, null, null);
	}

	/**
	 * Returns this so creation and command setting can be chained.
	 */
	public ButtonWidget setCommand(String command) {
		this.command = command;
		return this;
	}

	@Override
	public void onCommand(ActionLabel command, ListItem screen) {
		if (command == ListScreen.SELECT_COMMAND) {
			onAction();
		}
	}
}
