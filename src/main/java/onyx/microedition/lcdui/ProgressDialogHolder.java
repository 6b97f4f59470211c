package onyx.microedition.lcdui;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.ContentHolder;
import shared.onyx.microedition.lcdui.MenuController;

/**
 * Horizontal Android progress dialog.
 */
public class ProgressDialogHolder implements MenuController {
	/**
	 * Built on construction, so the MIDlet context must be set first.
	 */
	private final ProgressDialog dialog = new ProgressDialog(MIDlet.getContext());

	public ProgressDialogHolder(String title, String message, boolean cancelable) {
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
	}

	public void showMessage(String message) {
		// setLabel does the same; the last call wins.
		dialog.setMessage(message);
	}

	public void setContent(ContentHolder content) {
		// The content's bitmap becomes the dialog icon.
		dialog.setIcon(new BitmapDrawable(MIDlet.getContext().getResources(), content.getContent().mBitmap));
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	/**
	 * Callers pass the progress and its maximum, e.g. (percent, 100).
	 */
	public void setSize(int progress, int max) {
		// Maximum first, so the new progress is not limited by the old maximum.
		dialog.setMax(max);
		dialog.setProgress(progress);
	}

	public void setLabel(String label) {
		dialog.setMessage(label);
	}

	public void open() {
		dialog.show();
	}

	public void close() {
		dialog.dismiss();
	}
}
