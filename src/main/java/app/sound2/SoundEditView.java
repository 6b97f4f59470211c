/*
 * Edits one NotificationSound: its source file, which can be picked in a file browser or recorded
 * anew, its vibrate flag, and a preview button. Each change is written into the shared
 * NotificationSound and saved at once through SoundManager.instance.save(), so leaving the dialog
 * needs no extra save step. Which widgets appear depends on three flags read from the registry
 * that BaseServiceManager returns. The file browser and the recorder are built on first use and
 * then reused, and both report the chosen or recorded file back through applyFile.
 */
package app.sound2;

import java.util.Hashtable;

import k.a.service.BaseServiceManager;
import k.a.service.ServiceRegistry;
import app.sound.NotificationSound;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.ListItem;
import app.ui.ScreenListener;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.ui2.FileBrowser;
import app.util.Logger2;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;

import fendelor.apps.common.AppContext;

public class SoundEditView extends ActionDialog implements ScreenListener,
		ActionListener {

	private NotificationSound config;
	private WidgetContract parentScreen;
	private TextInputItem fileNameItem;
	private ChoiceItem muteItem;
	/**
	 * Holds the index returned by addItem for the reset action, or -1 while that action is not
	 * shown.
	 */
	private int fileCommandIndex = -1;
	private SoundRecordView recordView;
	private FileBrowser fileChooser;

	public SoundEditView(WidgetContract returnTo,
			NotificationSound notificationSound) {
		super(notificationSound.name);
		new Hashtable();
		config = notificationSound;
		parentScreen = returnTo;
		addCommand(DisplayController2.titleStyle);
		setCommandListener(this);
		setItemConfig(this);
		// A null registry turns all three flags off, which leaves only the play button.
		ServiceRegistry registry = BaseServiceManager.getInstance().getNetworkState();
		boolean canRecord = registry != null && registry.isConnected();
		boolean canSelectFile = registry != null && registry.isRunning();
		boolean canVibrate = registry != null && registry.isEmpty();
		// The file name field is created when a file can be selected or recorded, because
		// applyFile writes into it.
		if ((canRecord || canSelectFile)) {
			fileNameItem = new TextInputItem(StringTable.sourceLabel,
					"", 100, 0);
			addItem(fileNameItem);
		}
		if (canVibrate) {
			muteItem = new ChoiceItem("",
					2, new String[] {StringTable.vibrate},
					null);
			muteItem.setSelected(0, notificationSound.vibrate);
			addItem(muteItem);
		}
		if (canSelectFile) {
			addItem(new ActionWidget(StringTable.select) {
				@Override
				protected void onAction() {
					showFileChooser();
				}
			});
		}
		if (canRecord) {
			addItem(new ActionWidget(
					StringTable.recordAlt) {
				@Override
				protected void onAction() {
					openRecorder();
				}
			});
		}
		addItem(new ActionWidget(StringTable.play) {
			@Override
			protected void onAction() {
				// Forces enabled to true only while play() runs and then restores the earlier
				// value, so previewing never changes the stored on/off setting.
				boolean wasEnabled = config.enabled;
				config.enabled = true;
				config.play();
				config.enabled = wasEnabled;
			}
		});
		// The same condition that created fileNameItem guards this call, since applyFile writes
		// into that field; it also saves once when the dialog opens.
		if (canSelectFile || canRecord) {
			applyFile(notificationSound.soundFile);
		}
	}

	private void showFileChooser() {
		// Playback is stopped before the browser takes over the screen.
		config.stop();
		if (fileChooser == null) {
			try {
				final SoundEditView selectMp3Form = this;
				// The third extension is the registry's default name, the same suffix
				// SoundRecordView appends to new recordings, so recorded files appear in the
				// listing.
				String extensions[] = new String[3];
				extensions[0] = "mp3";
				extensions[1] = "wav";
				extensions[2] = BaseServiceManager.getInstance().getNetworkState()
						.getDefaultName();
				fileChooser = new FileBrowser(
						StringTable.chooseAudioFile,
						AppContext.getApp().resolveName("sounds"),
						31, extensions) {
					@Override
					public void onDirSelected(String urlString) {
						// Applies the picked file, then returns to this dialog through onExit.
						applyFile(urlString);
						onExit();
					}

					@Override
					public void onExit() {
						DisplayController2.getScreen().setCurrent(selectMp3Form);
					}

					@Override
					public void onCustomCommand(ActionLabel c, String fileName) {
					}

				};

				fileChooser.setRoots(new String[] {"Keine"});
			} catch (Exception e) {
				Logger2.error("Datei wählen", e);
			}
		}
		// Reload runs on every opening, not just the first, so files recorded since the last visit
		// show up.
		fileChooser.reload();
	}

	// Builds a CamelCase file name, transliterating German umlauts
	private static String toFileName(String name) {
		// Letters and digits are lowercased, umlauts and ß are spelled out, space, '-', ':' and
		// '.' are dropped and capitalise the next output, and any other character is dropped
		// without affecting case. Example: "Grüße an: Max-1" gives "GruesseAnMax1", and an empty
		// name gives "".
		int length = name.length();
		StringBuffer b = new StringBuffer();
		boolean upperCase = true;
		for (int index = 0; index < length; index = index + 1) {
			char c = name.charAt(index);
			String s = "";
			switch (c) {
				case 'ä': // ä
					s = "ae";
					break;
				case 'ü': // ü
					s = "ue";
					break;
				case 'ö': // ö
					s = "oe";
					break;
				case 'ß': // ß
					s = "ss";
					break;
				case 'Ä': // Ä
					s = "ae";
					break;
				case 'Ü': // Ü
					s = "ue";
					break;
				case ' ':
					s = "";
					upperCase = true;
					break;
				case '-':
					s = "";
					upperCase = true;
					break;
				case ':':
					s = "";
					upperCase = true;
					break;
				case '.':
					s = "";
					upperCase = true;
					break;
				case 'Ö': // Ö
					s = "oe";
					break;
				default:
					if ((('A' <= c) && (c <= 'Z')) || (('a' <= c) && (c <= 'z'))
							|| (('0' <= c) && (c <= '9'))) {
						s = "" + Character.toLowerCase(c);
					}
			}
			// While s is empty, upperCase stays pending, so a capital carries over dropped
			// characters. For a two-letter transliteration only the first letter is raised, so
			// "Übung" gives "Uebung".
			if (upperCase) {
				if (s.length() >= 2) {
					s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
					upperCase = false;
				} else if (s.length() >= 1) {
					s = s.toUpperCase();
					upperCase = false;
				}
			}
			b.append(s);
		}
		return b.toString();
	}

	/**
	 * Shows the reset action when b is true and hides it when b is false. The reset action
	 * reapplies the file currently selected in config.soundNames, and fileCommandIndex keeps the
	 * action from being added twice.
	 */
	private void toggleFileCommand(boolean b) {
		if (b) {
			if (fileCommandIndex < 0) {
				fileCommandIndex = addItem(new ActionWidget(
						StringTable.reset) {
					@Override
					protected void onAction() {
						applyFile(config.soundNames.getSelectedName());
					}
				});
			}
		} else {
			if (fileCommandIndex >= 0) {
				removeItem(fileCommandIndex);
				fileCommandIndex = -1;
			}
		}
	}

	/**
	 * Reacts only to the vibrate choice, copying its state into the sound and saving at once.
	 */
	@Override
	public void onScreenChanged(ListItem item) {
		if (item == muteItem) {
			config.vibrate = muteItem.isSelected(0);
			SoundManager.instance.save();
		}
	}

	private void openRecorder() {
		config.stop();
		// The name is derived when the recorder is opened, but the recorder is built only once, so
		// later calls keep the first file name in its text field.
		final String fileName = toFileName(config.name);
		if (recordView == null) {
			recordView = new SoundRecordView(this, fileName) {
				@Override
				protected void onRecordingFinished(final String theFileName) {
					// The finish callback can arrive from the recorder's timer thread, so
					// applyFile is moved to the UI thread.
					DisplayController2.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							applyFile(theFileName);
						}
					});
				}
			};
		}
		DisplayController2.getScreen().setCurrent(recordView);
	}

	/**
	 * Shortens a file URL for display. When the stripped path starts with the app folder (compared
	 * case-insensitively), that prefix is cut off, along with a following "/sounds/" or "sounds/",
	 * so "<app>/sounds/beep.mp3" becomes "beep.mp3". Paths outside the folder come back stripped
	 * but otherwise unchanged. If an exception occurs, it is logged and s is returned as far as it
	 * had been processed.
	 */
	private static String stripAppFolder(String s) {
		try {
			String t = TextUtils2
					.stripFileUrl(
							AppContext.getApp().resolveName("app"))
					.toLowerCase();
			s = TextUtils2.stripFileUrl(s);
			if (s.toLowerCase().startsWith(t)) {
				s = s.substring(t.length());
				if (s.startsWith("/sounds/")) {
					s = s.substring(8);
				} else if (s.startsWith("sounds/")) {
					s = s.substring(7);
				}
			}
		} catch (Exception e) {
			Logger2.errorLine("removeFolderFromFile "
					+ e);
		}
		return s;
	}

	/**
	 * The field shows the short name while soundFile keeps the full URL. The reset action appears
	 * only when the file differs from the selected name, and the settings are saved right away.
	 */
	private void applyFile(String fileUrl) {
		config.stop();
		fileNameItem.setText(stripAppFolder(fileUrl));
		config.soundFile = fileUrl;
		toggleFileCommand(!fileUrl.equals(config.soundNames.getSelectedName()));
		SoundManager.instance.save();
	}

	@Override
	public void onItemAction(ActionLabel cmd, WidgetContract d) {
		// Returns to the caller without saving, because every edit has already been saved.
		if (cmd == DisplayController2.titleStyle) {
			DisplayController2.getScreen().setCurrent(parentScreen);
		}
	}
}
