/*
 * Static helpers that build and show dialogs, alerts, menus and progress screens. Screen-building
 * helpers post their work through DisplayController2.runOnUiThread and do nothing when no screen
 * exists. Popup alerts go to the AlertPresenter singleton with shared static ActionLabels, and
 * their listeners match the chosen command against those constants by identity. NavSession and
 * TextPrompt together let a long file operation show a progress ticker, update its text from
 * another thread and find out whether the user dismissed it.
 */
package app.ui2;

import app.archive.ServiceUrls;
import app.archive.FileOperation;
import k.a.service.BaseServiceManager;
import app.core.IconLoader;
import app.core.PropertyManager;
import app.geo.Coordinate;
import k.a.service.RouteListener;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ListItem;
import app.ui.ListScreen;
import app.ui.MessageDialog;
import app.ui.Policy;
import app.ui.ProgressToast;
import app.ui.ScreenListener;
import app.ui.TextButton;
import app.ui.WidgetContract;
import app.util.BackgroundStyle;
import app.util.Logger2;
import app.util.ObjectList;

import device.info.DeviceInfo;

import onyx.microedition.lcdui.AlertPresenter;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;

public class Alerts
{
	public static final ActionLabel okCommand = new ActionLabel(
			StringTable.m, 3, 2);
	public static final ActionLabel cancelCommand = new ActionLabel(
			StringTable.l, 4, 1);
	public static final ActionLabel menuCommand = new ActionLabel(
			StringTable.v0, 8, 4);
	public static final ActionLabel mapCommand = new ActionLabel(
			StringTable.F, 7, 3);
	public static final ActionLabel exitCommand = new ActionLabel(
			StringTable.j, 8, 3);
	public static final ActionLabel yesCommand = new ActionLabel(
			StringTable.X1, 4, 1);
	public static final ActionLabel closeCommand = new ActionLabel(
			StringTable.k, 4, 1);
	public static final ActionLabel dontShowAgainCommand;

	static {
		String unusedLabel = StringTable.n;
		dontShowAgainCommand = new ActionLabel(StringTable.o, 1, 5);
	}

	/**
	 * Each call returns a new session with its own TextPrompt, so separate operations do not share
	 * a cancel flag.
	 */
	public static FileOperation.ProgressListener newNavSession() {
		return new Alerts.NavSession();
	}

	/**
	 * Logs the error, then shows a notice whose body holds the message, the throwable's message
	 * and its stack trace text. throwable must not be null, because its message is read directly.
	 */
	public static void reportError(final String errorMessage,
			final Throwable throwable) {
		Logger2.logErrorDetail(errorMessage, throwable);

		String msg = errorMessage + " " + throwable.getMessage();
		msg += "\n" + DeviceInfo.instance.stackTraceToString(throwable);

		Alerts.showNotice(StringTable.q, msg);
	}

	public static void openMessage(final ServiceUrls.Endpoint id) {
		Alerts.openUrl(ServiceUrls.getInstance().buildUrl(id));
	}

	/**
	 * Progress listener behind a ticker screen. onStart remembers the active widget and shows the
	 * ticker, onProgress updates the ticker text, isCancelled reports the dismiss flag, and
	 * onFinish puts the remembered widget back.
	 */
	static class NavSession implements FileOperation.ProgressListener
	{
		private TextPrompt prompt;
		private WidgetContract activeWidget;

		NavSession() {
			prompt = new TextPrompt();
		}

		@Override
		public void onFinish() {
			// If onFinish runs without a prior onStart, activeWidget is still null and nothing is
			// restored.
			if (activeWidget != null) {
				DisplayController2.getScreen().setCurrent(activeWidget);
			}
		}


		@Override
		public void onProgress(String message) {
			prompt.updateText(message);
		}

		@Override
		public void onStart(String title, String message) {
			// The current widget is saved so that onFinish() can return to it.
			activeWidget = DisplayController2.getScreen().getActiveScreen();
			Alerts.showTickerWithDismiss(title, message, prompt);
		}

		@Override
		public boolean isCancelled() {
			// Becomes true once the ticker's dismiss listener sets confirmed, which happens when
			// any command on the ticker screen is chosen.
			return prompt.confirmed;
		}
	}

	/**
	 * Carries text from a worker thread to the ticker's button. showTicker assigns the button
	 * later on the UI thread, so updates that arrive before it exists are stored but not shown.
	 */
	public static class TextPrompt implements Runnable {
		public boolean confirmed;
		
		private String text;
		private TextButton button;

		public void updateText(final String data) {
			text = data;

			DisplayController2.runOnUiThread(this);
		}

		@Override
		public void run() {
			if (button != null) {
				button.setContentText(text);
			}
		}
	}

	/**
	 * Shows a screen with the given items. The default command is added if
	 * commands is null.
	 */
	public static void showScreen(final String pTitle,
			final ListItem[] pItems, final BitmapImage entryIcon,
			final ActionListener clickListener, final ScreenListener listStyle,
			final ActionLabel[] commands) {
		// The dialog is built on the UI thread. If no display screen exists yet, the null check
		// drops the request silently.
		DisplayController2.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (DisplayController2.getScreen()!= null) {
					ActionDialog menu = new ActionDialog(pTitle);
					if (commands != null) {
						for (int i = 0; i < commands.length; i++) {
							menu.addCommand(commands[i]);
						}
					} else {
						// When no commands are given, DisplayController2.titleStyle is the
						// dialog's only command.
						menu.addCommand(DisplayController2.titleStyle);
					}

					if (clickListener != null) {
						menu.setCommandListener(clickListener);
					}
					if (listStyle != null) {
						menu.setItemConfig(listStyle);
					}
					if (entryIcon != null) {
						menu.setIconImage(entryIcon);
					}

					// pItems must not be null. An empty array gives a dialog with no items.
					for (int i = 0; i < pItems.length; i++) {
						menu.addItem(pItems[i]);
					}

					DisplayController2.getScreen().setCurrent(menu);
				}
			}
		});
	}

	/**
	 * Shows an info alert with the app icon.
	 * 
	 * @param title
	 *            Title of the alert.
	 * @param message
	 *            The message to display.
	 */
	public static void showInfoAlert(String title, String message) {
		AlertPresenter.getInstance().onRouteFound(title, message,
				IconLoader.loadIconFor(IconLoader.defaults.tileCentered,
						BackgroundStyle.WHITE, "ape.svg"),
				new ActionLabel[]{closeCommand}, null);
	}

	public static void showAlert(final String title, final String message) {
		showAlertOrNav(title, message, false);
	}


	/**
	 * Shows an alert, as a toast where the device supports it.
	 * 
	 * @param title
	 *            Title of the alert.
	 * @param message
	 *            The message to display.
	 * @param contextSwitch
	 *            Passed on to the toast.
	 */
	public static void showAlertOrNav(final String title,
			final String message, final boolean contextSwitch) {
		// This check runs on the caller's thread, before anything is posted to the UI thread.
		if (DisplayController2.getScreen() != null) {
			DisplayController2.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Supporting devices get a native toast. Other devices fall back to the info
					// alert with the app icon.
					if (DeviceInfo.instance.isSupported()) {
						DeviceInfo.instance.showToast(title, message, contextSwitch);
					} else {
						showInfoAlert(title, message);
					}
				}
			});
		}
	}

	public static void showNotice(String title, String message) {
		Alerts.showNoticeWith(title, message, false);
	}

	public static void showNoticeWith(String title, String message,
			boolean contextSwitch) {
		// Notices always offer the close and map commands. Choosing map sets tracking to the value
		// of contextSwitch.
		showNavAlert(title, message, contextSwitch, true);
	}

	private static void showNavAlert(String title, String message,
			final boolean contextSwitch, final boolean multipleOpts) {
		AlertPresenter.getInstance().onRouteFound(title, message, null,
				new ActionLabel[]{closeCommand, mapCommand},
				new ActionListener() {
					@Override
					public void onItemAction(ActionLabel command,
							WidgetContract sourceScreen) {
						// Prefers the AppContext application and falls back to the NavBrowser
						// instance. If neither exists, the map command does nothing.
						if(command == mapCommand){
							if(AppContext.getApp() != null) {
								AppContext.getApp().setTrackingEnabled(contextSwitch);
							} else if(NavBrowser.instance != null) {
								NavBrowser.instance.setTrackingEnabled(contextSwitch);
							}
						}
					}
				});
	}

	public static void showSimpleAlert(String title, String message) {
		showInfoAlert(title, message);
	}

	public static void showSimpleNotice(String title, String message) {
		showInfoAlert(title, message);
	}

	public static void showPromptAlert(final String title,
									   final String label, final String infoText, final BitmapImage img) {
		AlertPresenter.getInstance().onRouteFound(title, label, infoText,
				IconLoader.loadIconFor(IconLoader.defaults.tileCentered,
						BackgroundStyle.WHITE, "ape.svg"),
				img, new ActionLabel[]{closeCommand}, null);
	}

	public static void showHelpPrompt(final String title, final String hintText,
			final String titleHelp, final String url) {
		// The title is also the property key for the "don't show again" choice. If the property is
		// missing or cannot be read, the prompt is shown.
		boolean show = true;
		try {
			show = PropertyManager.getInstance().getBoolean(title, true);
		} catch (Exception e) {
		}

		if (show) {
			// A new label is created on each call, so the listener's identity check matches only
			// this prompt's help command.
			final ActionLabel helpCommand = new ActionLabel(titleHelp, 4, 99);
			AlertPresenter.getInstance().onRouteFound(title, hintText, null,
					new ActionLabel[]{helpCommand, dontShowAgainCommand, closeCommand},
					new ActionListener() {
						@Override
						public void onItemAction(ActionLabel command,
								WidgetContract sourceScreen) {
							if(command == helpCommand) {
								try {
									AppContext.getApp().getMidlet().openUrl(url);
								} catch (Exception e) {
									Logger2.error(
										"Fehler beim \u00d6ffnen der Hilfe!", e);
								}
							} else if(command == dontShowAgainCommand) {
								// Stores "false" under the same title key that the getBoolean read
								// above consults.
								try {
									PropertyManager.getInstance().putValue(title,
										"false");
								} catch (Exception e) {
									Logger2.error(
										"Fehler beim Schreiben von " + title,
										e);
								}
							}
						}
					});
		}
	}

	/**
	 * Opens the given URL through the platform.
	 * 
	 * @param uri
	 *            The URL to open.
	 */
	public static void openUrl(String uri) {
		// Any failure, including a missing app context, is logged and otherwise ignored.
		try {
			AppContext.getApp().getMidlet()
					.openUrl(uri);
		} catch (Exception e) {
			Logger2.logErrorDetail("platformRequest", e);
		}
	}
	
	public static void requestNavigation(Coordinate start, Coordinate dest) {
		try {
			// A null listener is turned into an exception, so the unsupported case and a failing
			// onRouteChanged end in the same log entry.
			RouteListener listener = BaseServiceManager.getInstance().getSettings();
			if( listener == null) {
				throw new Exception("Navigation wird nicht unterst\u00fctzt!");
			} else {
				listener.onRouteChanged(start, dest);
			}
		} catch (Exception e) {
			Logger2.logErrorDetail("platformRequestGeo", e);
		}
	}

	public static void showMenu(final String title, final ObjectList<String> options,
			final ActionListener commandlistener, final BitmapImage logo) {
		DisplayController2.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (DisplayController2.getScreen() != null) {
					ListScreen menu = new ListScreen(title, 3);
					menu.addCommand(DisplayController2.titleStyle);

					// Each option becomes one list entry, and every entry shows the same logo.
					for (String str : options) {
						menu.appendItem(str, logo);
					}

					if (commandlistener != null) {
						menu.setListener(commandlistener);
					}

					DisplayController2.getScreen().setCurrent(menu);
				}
			}
		});
	}

	/**
	 * Display an Alert with a close command.
	 */
	public static void showAlertWithListener(final String title, final String message,
			final ActionListener listener) {
		AlertPresenter.getInstance().onRouteFound(title, message, null,
				new ActionLabel[]{closeCommand}, listener);
	}

	public static void showTicker(final String title, final String infotext,
			final ActionListener dismiss, final TextPrompt prompt) {

		DisplayController2.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (DisplayController2.getScreen() != null) {
					ActionDialog screen = new ActionDialog("");
					// The ticker is cleared before the screen becomes current, and the progress
					// ticker is attached only after setCurrent.
					screen.setTicker(null);

					screen.addCommand(exitCommand);
					// The new button is handed to the prompt, so later updateText calls change
					// this button's content. It starts with the title as its heading and empty
					// text.
					prompt.button = new TextButton(title, "");
					screen.addItem(prompt.button);

					if (dismiss != null) {
						screen.setCommandListener(dismiss);
					}
					DisplayController2.getScreen().setCurrent(screen);

					screen.setTicker(new ProgressToast(infotext));
				}
			}
		});
	}

	public static void showTickerWithDismiss(final String text,
			final String updateText, final TextPrompt ret) {
		showTicker(text, updateText, new ActionListener() {
			@Override
			public void onItemAction(ActionLabel command, WidgetContract sourceScreen) {
				// Any command on the ticker screen, exit included, marks the prompt as confirmed
				// and removes the progress ticker.
				ret.confirmed = true;
				sourceScreen.setTicker(null);
			}
		}, ret);
	}

	/**
	 * Shows a message dialog with the given commands.
	 */
	public static void showCommandsForm(final String text,
			final String text2, final ActionLabel[] labels,
			final ActionListener listener) {
		// Unlike the other screen helpers here, this builds the dialog on the calling thread.
		// labels must not be null.
		if (DisplayController2.getScreen() != null) {
			MessageDialog screen = new MessageDialog(
					text, text2, null, Policy.FOURTH);
			for (int i = 0; i < labels.length; i++) {
				screen.addButton(labels[i]);
			}
			if (listener != null) {
				screen.setListener(listener);
			}
			screen.setTimeout(-2);
			DisplayController2.getScreen().showScreen(screen,
					DisplayController2.getScreen().getActiveScreen());
		}
	}
	
	public static void showAlertWithOk(final String title, final String message,
			final ActionListener listener) {
		// Cancel comes before OK. The listener receives whichever label was chosen and can compare
		// it with the public constants.
		AlertPresenter.getInstance().onRouteFound(
				title,
				message,
				IconLoader.loadIconFor(IconLoader.defaults.tileCentered,
						BackgroundStyle.WHITE, "ape.svg"),
				new ActionLabel[]{cancelCommand, okCommand}, listener);
	}

	public static void showAlertThenRun(final String title, final String message,
			final Runnable then) {
		showAlertWithOk(title, message, new ActionListener() {
			@Override
			public void onItemAction(ActionLabel command, WidgetContract sourceScreen) {
				// then runs only when the chosen command is cancelCommand. Choosing OK runs
				// nothing.
				if(command == cancelCommand) {
					if(then != null) {
						then.run();
					}
				}
			}			
		});
	}
}
