/*
 * Lists every sound as a checkbox, a title line and a separator, with configByItem linking each of
 * those widgets to its sound. Ticking or unticking a checkbox sets enabled, saves through
 * SoundManager, and plays the sound when it is switched on. When any edit feature is available,
 * each checkbox also carries an arrow command that opens a SoundEditView for that sound, and back
 * returns to the screen that was active when this view was built.
 */
package app.sound2;

import k.a.service.BaseServiceManager;
import k.a.service.ServiceRegistry;
import app.sound.NotificationSound;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.ListItem;
import app.ui.ItemCommandListener;
import app.ui.ScreenListener;
import app.ui.SeparatorWidget;
import app.ui.TextButton;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;

import java.util.Hashtable;

import shared.onyx.lang.StringTable;

public class SoundSettingsView extends ActionDialog implements ActionListener,
		ScreenListener, ItemCommandListener {

	/**
	 * One label object is shared by every row; onCommand matches it by identity and finds the row
	 * from the widget that sent it.
	 */
	private static final ActionLabel arrowCommand = new ActionLabel(">", 4, 0);
	private Hashtable configByItem;
	private WidgetContract returnScreen;
	private SoundEditView editView;

	public SoundSettingsView(NotificationSound[] configs) {
		super(StringTable.tones);
		configByItem = new Hashtable();
		returnScreen = DisplayController2.getScreen().getActiveScreen();
		addCommand(DisplayController2.titleStyle);
		setCommandListener(this);
		setItemConfig(this);
		ServiceRegistry registry = BaseServiceManager.getInstance().getNetworkState();
		boolean canRecord = registry != null && registry.isConnected();
		boolean canSelectFile = registry != null && registry.isRunning();
		boolean canVibrate = registry != null && registry.isEmpty();
		// The arrow is shown only if the edit view would offer at least one of recording, file
		// selection or vibrate.
		boolean showDetails = canRecord || canSelectFile || canVibrate;
		int i = 0;
		for (; i < configs.length; i = i + 1) {
			ListItem[] items = createItems(showDetails,
					configs[i]);
			int j = 0;
			for (; j < items.length; j = j + 1) {
				this.addItem(items[j]);
				// All three widgets of a row map to the same sound, but only the checkbox is ever
				// looked up.
				configByItem.put(items[j], configs[i]);
			}
		}
	}

	private ListItem[] createItems(boolean showArrow, NotificationSound notificationSound) {
		ChoiceItem configButton = new ChoiceItem("",
				2, new String[] {notificationSound.name}, null);
		configButton.setItemListener(this);
		if (notificationSound.enabled) {
			configButton.setSelected(0, true);
		}
		TextButton label = new TextButton("",
				notificationSound.title);
		if (showArrow) {
			configButton.addChild(arrowCommand);
		}

		return new ListItem[] {configButton, label,
				new SeparatorWidget(5, 5)};
	}

	@Override
	public void onItemAction(ActionLabel cmd, WidgetContract d) {
		if (cmd == DisplayController2.titleStyle) {
			DisplayController2.getScreen().setCurrent(returnScreen);
		}
	}

	@Override
	public void onCommand(ActionLabel c, ListItem item) {
		if (c == arrowCommand) {
			NotificationSound sound = (NotificationSound) configByItem
					.get(item);
			if (sound != null) {
				// A new edit view is built on every open, and it returns to this view when closed.
				editView = new SoundEditView(this, sound);
				DisplayController2.getScreen().setCurrent(editView);
			}
		}
	}

	// Checkbox state changes
	@Override
	public void onScreenChanged(ListItem item) {
		// Title labels and separators also reach this method, and the type check ignores them.
		if (item instanceof ChoiceItem) {
			ChoiceItem choice = (ChoiceItem) item;
			NotificationSound sound = (NotificationSound) configByItem
					.get(item);
			if (sound != null) {
				sound.enabled = choice.isSelected(0);
				SoundManager.instance.save();
				// The sound plays only when it has just been enabled, to confirm the choice.
				if (sound.enabled)
					sound.play();
			}
		}
	}
}
