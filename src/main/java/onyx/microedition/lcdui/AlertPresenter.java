package onyx.microedition.lcdui;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.MessageDialog;
import app.ui.Policy;
import app.ui2.DisplayController;
import app.ui2.DisplayController2;
import k.a.geo.callback.GeoCallback;

/**
 * Shows alerts as Android dialogs over the current screen; the screen shown before comes back when
 * the dialog closes.
 */
public class AlertPresenter implements GeoCallback {
	/**
	 * Created on first use and shared from then on.
	 */
	private static AlertPresenter instance;

	/**
	 * Synchronized so simultaneous first calls still create one instance.
	 */
	public static synchronized AlertPresenter getInstance() {
		if (instance == null) {
			instance = new AlertPresenter();
		}
		return instance;
	}

	public void onRouteFound(String title, String message, BitmapImage icon, ActionLabel[] labels,
			ActionListener listener) {
		show(new MessageDialog(title, message, icon, Policy.FOURTH), labels, listener);
	}

	/**
	 * Alert with a link below the message (link text StringTable.moreInfo) and an image.
	 */
	public void onRouteFound(String title, String message, String link, BitmapImage icon,
			BitmapImage image, ActionLabel[] labels, ActionListener listener) {
		show(new MessageDialog(title, message, link, icon, image, Policy.FOURTH), labels, listener);
	}

	private void show(MessageDialog dialog, ActionLabel[] labels, ActionListener listener) {
		// With null labels the dialog gets no added buttons.
		if (labels != null) {
			for (ActionLabel label : labels) {
				dialog.addButton(label);
			}
		}
		dialog.setListener(listener);
		DisplayController screen = DisplayController2.getScreen();
		// Without a current screen the alert is dropped and nothing is shown.
		if (screen != null) {
			// The active screen is handed over as the one to return to.
			screen.showScreen(dialog, screen.getActiveScreen());
		}
	}
}
