/*
 * Shows the items of a DownloadSource as checkable rows and downloads the checked ones. Applying a
 * style calls startDownload, which asks the source for its items in a Task and rebuilds the rows
 * when it completes. Rows for installed items start checked and carry a delete button; confirming
 * deletes the file and then reloads the list. The close command starts one download Task per
 * checked row, each with its own progress dialog. A shared counter shows a single success alert
 * once every started download has completed without error.
 */
package app.plugin.download;

import android.widget.TextView;

import java.util.ArrayList;

import app.archive.ProgressListener;
import app.archive.TransferStats;
import app.poi2.PoiManager;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.LabeledItem;
import app.ui.TitledPanel;
import app.ui.ListItem;
import app.ui.ProgressToast;
import app.ui.WidgetContract;
import app.ui.control.ControlWrapper;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ConfirmWidget;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.WeightedItem;
import shared.onyx.microedition.lcdui.items.BaseItem;

public class DownloadScreen extends LabeledItem implements
		ActionListener {

	private static final ActionLabel closeCommand = new ActionLabel(StringTable.download, 1, 2);

	//- Anwendungsdaten -----------------------------------------------------------------------|

	private DownloadSource source;//QuellProvider

	//- Anzeigedaten -------------------------------------------------------------------------|

	private DownloadItem[] downloadItems;

	private final ArrayList<ChoiceItem> choiceViews = new ArrayList<ChoiceItem>();

	//- Initialisierung ----------------------------------------------------------------------|

	public DownloadScreen(DownloadSource source) {
		super(source.getName(), Visualisation.EMPTY);
		setTicker(null);
		this.source = source;
		addCommand(closeCommand);
		addCommand(DisplayController2.titleStyle);
		setCommandListener(this);
	}

	//- GUI-Creator ---------------------------------------------------------------------------|

	/**
	 * Installed items get an additional delete button.
	 */
	private ListItem createItemView(DownloadItem item) {
		ControlWrapper view = new ChoiceItem("", 2, new String[] { item.getDescription() + " (" + formatSize(item.getSize()) + ")" }, null);
		// Rows are built in downloadItems order and each adds its ChoiceItem once, so choiceViews
		// index i matches downloadItems[i] in onItemAction.
		choiceViews.add((ChoiceItem) view);
		// An installed item's row starts checked, so closing without unchecking it downloads it
		// again.
		if (item.isInstalled()) {
			view.setSelected(0, true);
			view.setHighlighted(false);

			TitledPanel<TextView> deleteButton = new ConfirmWidget("X", TextUtils2.substitute(StringTable.confirmDeleteQuestion, new String[]{item.getName()})) {
				@Override
				protected void onConfirm() {
					PoiManager.getInstance().deleteFile(item.getPath(), new Runnable(){
						@Override
						public void run() {
							startDownload();
						}
					});
				}
			};
			deleteButton.setCount(-63488);

			return new ItemGroup(new WeightedItem[] { new WeightedItem(view, 200), new WeightedItem(deleteButton, 1) });
		}
		return view;
	}

	/**
	 * Uses decimal thresholds and truncates to two decimals. Example: 1,234,567 is above
	 * 1,000,000, so it becomes 1.234567, then 123.4567 after multiplying by 100, 123 after the int
	 * cast and 1.23 after dividing by 100, giving "1.23MB". Exactly 1,000,000 falls through to
	 * "1000.0KB", and 0 gives "0.0KB".
	 */
	private String formatSize(long size) {
		String sizeText;
		if (size > 1000000000) {
			sizeText = String.valueOf((double) (int) (((double) size / 1000000000d) * 100d) / 100d)
			+ "GB";
		}
		else if (size > 1000000) {
			sizeText = String.valueOf((double) (int) (((double) size / 1000000d) * 100d) / 100d) + "MB";
		}
		else {
			sizeText = String.valueOf((double) (int) (((double) size / 1000d) * 100d) / 100d) + "KB";
		}
		return sizeText;
	}

	private void startDownload() {
		setTicker(new ProgressToast(StringTable.download+"..."));
		// Rows and choiceViews are emptied together so the indices restart at zero and stay
		// aligned with the new downloadItems.
		clearItems();
		choiceViews.clear();
		TaskExecutor.executeDefault(new Task() {

			@Override
			public void init() throws Exception {
				downloadItems = source.getItems();
			}

			@Override
			public void complete() {
				setTicker(null);
				// getItems may return null, for example from LocationDownloadSource when loading
				// fails or the index is empty; the list then stays empty and only a log entry is
				// written.
				if (downloadItems == null) {
					Logger2.error("Error no getDownloadableItems found!", error);
					return;
				}

				for (int i = 0; i < downloadItems.length; i++) {
					addItem(createItemView(downloadItems[i]));
				}
			}
		});
	}

	@Override
	public void applyStyle(BaseItem style) {
		super.applyStyle(style);
		startDownload();
	}

	//- Command-Handling ---------------------------------------------------------------------|

	@Override
	public void onItemAction(ActionLabel command, WidgetContract widget) {
		try {
			if (command == DisplayController2.titleStyle) {
				updateDialog();
			}
			else if (command == closeCommand) {
				setTicker(null);

				int selCount = 0;
				// Each row's ChoiceItem is kept in choiceViews, also for rows holding a delete button.
				for (int i = 0; i < choiceViews.size(); i++) {
					selCount += choiceViews.get(i).isSelected(0) ? 1 : 0;
				}
				// group[0] counts downloads completed without error, and group[1] is the number
				// started. It is an array so the anonymous tasks can increment it.
				final int[] group = new int[]{0,selCount};
				// With nothing checked the screen is only refreshed and no Task starts.
				if (selCount==0) {
					updateDialog();
					return;
				}
				for (int i = 0; i < choiceViews.size(); i++) {
					ChoiceItem view = choiceViews.get(i);
					if (view.isSelected(0)) {
						// Relies on the index alignment kept by createItemView and startDownload.
						final DownloadItem item = downloadItems[i];
						String name = item.getName();
						setTicker(null);
						setTicker(new ProgressToast(StringTable.download + ": " + name));

						final DownloadProgressScreen screen = new DownloadProgressScreen(StringTable.download + ": " + name, item);
						screen.applyStyle(null);
						TaskExecutor.executeDefault(new Task() {
							@Override
							public void init() throws Exception {
								item.download(new ProgressListener() {
									@Override
									public boolean onProgress(int percent, TransferStats stats) {
										screen.onProgress(percent, stats);
										if (stats!=null&&stats.active) {
											onItemSelected(item);
										}
										return false;
									}
								});
							}
							@Override
							public void complete() {
								setTicker(null);
								screen.updateDialog();
								updateDialog();
								if (error!=null) {
									Logger2.error(StringTable.errOperationFailed, error);
								}
								else if (++group[0]==group[1]&&!screen.isFinished()) {
									Alerts.showAlert(StringTable.infoHeader, StringTable.downloadSuccess);
								}
							}
						});
					}
				}
			}
		}
		catch (Exception e) {
			Logger2.error(StringTable.errOperationFailed, e);
			Alerts.showAlert(StringTable.infoHeader, StringTable.errOperationFailed);
		}
	}

	/** Told while an item downloads; the screen itself has nothing to do then. */
	protected void onItemSelected(DownloadItem item) {
	}
}
