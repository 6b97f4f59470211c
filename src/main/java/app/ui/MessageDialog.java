/*
 * Wraps an AlertDialog built by run() on the UI thread, either directly or posted from the
 * constructor, holding the title, an optional message and icon, and an optional image and "more
 * info" link. Callers reach the dialog through getDialog(), which waits on this object's monitor
 * for up to a second until run() notifies. Up to three buttons share one click listener that
 * reports the pressed command to the listener given to setListener. When the dialog stops, was not
 * closed by a button of width 7, and has had a timeout set, the host switches to its pending
 * screen.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import app.util.LayoutOptions;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;

public class MessageDialog implements WidgetContract, Runnable {
	private AlertDialog dialog;
	private String titleText, message;
	private BitmapImage icon, image;
	private String link;
	private Policy onShown;
	private boolean closedByButton;
	private WidgetContract owner = this;
	private ActionLabel[] buttons = new ActionLabel[3];

	public MessageDialog(String title, String message, BitmapImage icon,
			Policy onShown) {

		this(title, message, null, icon, null, onShown);
	}

	/**
	 * Waits up to 1000 ms for run() to assign the dialog and wakes early on its notify(); it can
	 * still return null if the dialog is not built by then, and any exception just ends the wait.
	 */
	private synchronized AlertDialog getDialog() {
		try {
			if (dialog == null)
				wait(1000);
		} catch (Exception ex) {
		}

		return dialog;
	}

	public void onShow() {
		this.showDialog();
	}

	public void close() {
		AlertDialog dialog = getDialog();
		if (dialog != null)
			dialog.dismiss();
	}

	public void onHide() {
		this.close();
	}

	public Object getView() {
		return this.dialog;
	}

	public void setOnShown(Policy onShown) {
	}

	/**
	 * Buttons fill positive, then negative, then neutral; a fourth is ignored, as are a null item
	 * and a dialog that is not yet built.
	 */
	public synchronized void addButton(final ActionLabel item) {
		if (item == null || buttonListener == null) {
			return;
		}
		AlertDialog dialog = getDialog();
		if (dialog != null) {
			if (buttons[0] == null) {
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, item.getText(),
						buttonListener);
				buttons[0] = item;
			} else if (buttons[1] == null) {
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, item.getText(),
						buttonListener);
				buttons[1] = item;
			} else if (buttons[2] == null) {
				dialog.setButton3(item.getText(), buttonListener);
				buttons[2] = item;
			}
		}
	}

	private ActionListener listener = new ActionListener() {
		public void onItemAction(ActionLabel command, WidgetContract owner) {
		}
	};

	/**
	 * The buttons slot used matches the pressed button; a command of width 7 marks the dialog as
	 * closed by a button, so onStop skips the screen switch.
	 */
	private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (buttons[0].getWidth() == 7) {
					closedByButton = true;
				}
				listener.onItemAction(buttons[0], owner);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				if (buttons[1].getWidth() == 7) {
					closedByButton = true;
				}
				listener.onItemAction(buttons[1], owner);
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				if (buttons[2].getWidth() == 7) {
					closedByButton = true;
				}
				listener.onItemAction(buttons[2], owner);
				break;
			default:
				closedByButton = false;
				break;
			}
		}
	};

	public void attachTo(WidgetContract owner, int yOffset,
			LayoutOptions options) {
		throw new RuntimeException("Not implemented!");
	}

	public boolean isShown() {
		return getDialog().isShowing();
	}

	public void invalidate() {
		throw new RuntimeException("Not implemented!");
	}

	public void setTicker(ProgressToast task) {
	}

	public void setListener(ActionListener listener) {
		if (listener != null)
			this.listener = listener;
	}

	public void setIcon2(BitmapImage icon) {
		getDialog().setIcon(new BitmapDrawable(icon.mBitmap));
	}

	public void setMessage2(String msg) {
		getDialog().setMessage(msg);
	}

	/**
	 * Any value other than -2 arms the screen switch in onStop. A positive delay also starts a
	 * thread that, after delay ms, removes dialog id 0 from the host activity if this dialog is
	 * still the loading dialog.
	 */
	public void setTimeout(final int delay) {
		this.timeout = delay;
		if (delay > 0)
			new Thread() {
				public void run() {
					try {
						Thread.sleep(delay);
						if (MIDlet.loadingDialog == owner) {
							PlatformHost.instance.activity
									.removeDialog(0);
						}
					} catch (Exception ex) {

					}
				}
			}.start();
	}

	public void showDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * -2 means setTimeout has not been called with another value.
	 */
	private int timeout = -2;

	/**
	 * Lets super.onCreate run only on the first call. On stop it hands control back to the host's
	 * pending screen, unless a width-7 button closed the dialog or no timeout was set.
	 */
	class StoppableDialog extends AlertDialog {
		private boolean firstCreate = true;

		StoppableDialog(String title) {
			super(MIDlet.getContext());
			setTitle(title);
		}

		protected void onCreate(Bundle saveInstanceState) {
			if (firstCreate) {
				firstCreate = false;
				super.onCreate(saveInstanceState);
			}
		}

		protected void onStop() {
			if (closedByButton == false && timeout != -2) {
				PlatformHost.instance.setCurrentScreen(PlatformHost.instance.pendingScreen);
			}
		}
	}

	public MessageDialog(String title, String message, String link,
			BitmapImage icon, BitmapImage image, Policy onComplete) {
		this.titleText = title;
		this.message = message;
		this.icon = icon;
		this.image = image;
		this.link = link;
		this.onShown = onComplete;

		if (PlatformHost.instance.uiThread != Thread.currentThread())
			PlatformHost.instance.runOnUiThread(this);
		else
			run();
	}

	/**
	 * Synchronized with getDialog so the notify() at the end wakes threads waiting for the dialog;
	 * setMessage2 and setIcon2 find it already assigned and do not wait. The image and the link
	 * share one vertical layout set as the dialog's view, with the link shown as the moreInfo text
	 * and made clickable by LinkMovementMethod.
	 */
	public synchronized void run() {
		dialog = new StoppableDialog(titleText);

		if (message != null)
			setMessage2(message);

		if (icon != null)
			setIcon2(icon);

		if (onShown != null)
			setOnShown(onShown);

		if (image != null || link != null) {
			LinearLayout layout = new LinearLayout(MIDlet.getContext());
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			if (image != null) {
				ImageView imageView = new ImageView(MIDlet.getContext());
				imageView.setImageBitmap(image.mBitmap);
				layout.addView(imageView);
			}

			if (link != null) {
				TextView linkView = new TextView(MIDlet.getContext());
				linkView.setClickable(true);
				linkView.setMovementMethod(LinkMovementMethod.getInstance());
				linkView.setText(Html.fromHtml("<a href='" + link + "'>"
						+ StringTable.moreInfo + "</a>"));
				linkView.setGravity(Gravity.CENTER_HORIZONTAL);
				layout.addView(linkView);
			}

			dialog.setView(layout);
		}

		notify();
	}

	public Object getContentView() {
		return null;
	}

	public Visualisation getVisualisationMode() {
		return null;
	}

	public Widget getWidget() {
		return null;
	}

	public String getWidgetId() {
		return null;
	}
}
