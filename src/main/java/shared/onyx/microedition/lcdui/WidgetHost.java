/*
 * Creates, resizes, and shows or hides a progress-style dialog, doing every step as a task posted
 * through PlatformHost to the UI thread. The widget field is only written and read inside those
 * tasks.
 */
package shared.onyx.microedition.lcdui;

import app.ui.PlatformHost;

public class WidgetHost {
	private MenuController widget;
	protected MenuController createWidget(final String title, final String text, final String title2) {
		MenuController w = new onyx.microedition.lcdui.ProgressDialogHolder(title, text,
				false) { };
		// The dialog's title is replaced by title2 after construction.
		w.setTitle(title2);
		return w;
	}
	public void createWidgetAsync(final String title, final String text, final String title2) {
		postToUi(new Runnable() {
			@Override
			public void run() {
				WidgetHost.this.widget = createWidget(title, text, title2);
			}
		});
	}
	protected void postToUi(final Runnable runnable) {
		PlatformHost.getInstance(null).runOnUiThread(runnable);
	}
	public void setWidgetSize(int width, int height) {
		final int width2 = width;
		final int height2 = height;
		postToUi(new Runnable() {
			@Override
			public void run() {
				// The widget is read when the task runs, so one created by an earlier async call
				// is resized.
				final MenuController current = widget;
				if (current != null) {
					current.setSize(width2, height2);
				}
			}
		});
	}
	public void showOrHideWidget(final boolean hide) {
		postToUi(new Runnable() {
			@Override
			public void run() {
				if (widget != null) {
					// True closes and false opens; before the widget is created, nothing happens.
					if (hide) {
						widget.close();
					} else {
						widget.open();
					}
				}
			}
		});
	}
}
