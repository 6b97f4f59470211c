/*
 * Dialog showing one download as a status text and a gauge, with a single cancel command.
 * onProgress can be called from outside the UI thread because it posts its updates with
 * runOnUiThread. Cancelling tells the item to stop and marks the screen finished; DownloadScreen
 * reads that flag through isFinished to hold back its success alert.
 */
package app.plugin.download;

import app.archive.TransferStats;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ProgressItem;
import app.ui.TextButton;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;

import shared.onyx.lang.StringTable;

public class DownloadProgressScreen extends ActionDialog implements ActionListener {

	/**
	 * Static and shared by every dialog; onItemAction matches the command by identity.
	 */
	private static final ActionLabel downloadCommand = new ActionLabel(StringTable.cancel, 3, 2);

	//- Anzeigedaten -------------------------------------------------------------------------|

	/**
	 * Aktuelles Item
	 */
	private DownloadItem item;
	private TextButton infoText;
	private ProgressItem progressGauge;
	private boolean finished = false;

	//- Initialisierung ----------------------------------------------------------------------|

	public DownloadProgressScreen(String title, DownloadItem item) {
		super(title);
		this.item = item;
		infoText = new TextButton(null, "");
		addItem(infoText);
		// Range 0 to 100, starting at 0, matching the whole percent passed to onProgress.
		progressGauge = new ProgressItem(null, false, 100, 0);
		addItem(progressGauge);
		addCommand(downloadCommand);

		setCommandListener(this);
	}

	public boolean isFinished() {
		return finished;
	}

	//- GUI-Creator ---------------------------------------------------------------------------|

	public void onProgress(final int percent, final TransferStats stats) {
		DisplayController2.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With null stats only the gauge moves and the text keeps its last value.
				if (stats != null) {
					infoText.setContentText(stats.getPercentText() + " " + stats.getSpeedText());
				}
				progressGauge.setProgressAsync(percent);
			}
		});
	}

	//- Command-Handling ---------------------------------------------------------------------|

	@Override
	public void onItemAction(ActionLabel command, WidgetContract widget) {
		try {
			if (command == downloadCommand) {

				if (item != null) {
					item.cancel();
					// Set only when an item exists, so a dialog built without an item still
					// reports not finished after cancel.
					finished = true;
				}
				setTicker(null);
				DisplayController2.getScreen().setCurrent(listener);
			}
		}
		catch (Exception e) {
		}
	}

	private WidgetContract listener;
}
