/*
 * Lists incomplete downloads from a loader, which calls onLoaded with the result. Each row shows
 * the path, a delete button and, when the entry has a bookmark, an open button. Deleting runs as a
 * background task and redraws from the kept list. Opening hands the bookmark's map URL to the
 * host, and the list reloads when that entry's callback fires.
 */
package app.maps;

import android.widget.TextView;

import app.ui.ActionListener;
import app.ui.ActionLabel;
import app.ui.ListItem;
import app.ui.LabeledItem;
import app.ui.ProgressToast;
import app.ui.TextButton;
import app.ui.TitledPanel;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.Callback;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.Task;
import app.util.TaskExecutor;
import app.cache.Loader;
import app.cache.RefreshCallback;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.WeightedItem;
import shared.onyx.web.IncompleteDownload;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.AppHost;

public class MapListScreen extends LabeledItem implements RefreshCallback<IncompleteDownload> {

	private AppHost app;
	private Loader<IncompleteDownload> source;
	private ObjectList<IncompleteDownload> items4;

	public MapListScreen(AppHost app, Loader<IncompleteDownload> source) {
		super(StringTable.downloadsTitle, Visualisation.EMPTY);
		setTicker(null);
		this.source = source;
		this.app = app;
		addCommand(DisplayController2.titleStyle);
		setCommandListener(new ActionListener() {

			@Override
			public void onItemAction(ActionLabel command, WidgetContract cmd) {
				close();
			}

		});

		// Loading starts only after the commands are set; results fill the screen through
		// onLoaded.
		source.load(this);
	}

	private ListItem createRow(final IncompleteDownload item) {
		TextButton text = new TextButton("", item.getPath());

		TitledPanel<TextView> delete = new ActionWidget("X") {

			@Override
			protected void onAction() {
				removeItem(item);
			}

		};
		delete.setCount(0xFFFF0800);

		ActionWidget open = new ActionWidget(">>") {

			@Override
			protected void onAction() {
				if (item.getBookmark() != null) {
					openItem(item.getBookmark().toMapFileUrl());
				}
			}
		};

		// Weights of 99 to 1 give the path most of the row; the open slot is null when there is no
		// bookmark.
		ItemGroup pane = new ItemGroup(new WeightedItem[] { new WeightedItem(text, 99), item.getBookmark() != null ? new WeightedItem((open), 1) : null,
				new WeightedItem((delete), 1) });
		return pane;
	}

	private void removeItem(final IncompleteDownload entry) {
		// A shown ticker means a delete is already running, so a second request is ignored until
		// complete clears it.
		if (getTicker2() != null)
			return;

		setTicker(new ProgressToast(StringTable.delete + "..."));
		TaskExecutor.executeDefault(new Task() {

			@Override
			public void init() throws InterruptedException {
				Thread.sleep(2000);
				entry.deleteFiles();
				// items4 is the list last passed to onLoaded; removing the entry from it lets
				// complete redraw without reloading.
				items4.remove(entry);
			}

			@Override
			public void complete() {
				setTicker(null);
				if (error != null) {
					Logger2.error(StringTable.delete + " " + entry.getPath(), error);
				}
				// Redraws even after an error, showing whatever items4 still holds.
				onLoaded(items4);
			}

		});
	}

	public void openItem(final MapFileUrl entry) {
		// Kept in a local so the callback reloads into this screen.
		MapListScreen screen = this;
		// Reload the list once the download has finished.
		entry.setCallback(new Callback() {

			@Override
			public void run2() {
				source.load(screen);
			}

		});
		app.setConnection(entry);
	}

	@Override
	public void onLoaded(ObjectList<IncompleteDownload> result) {
		// Kept for removeItem; the screen is cleared and rebuilt in full on each load.
		items4 = result;
		clearItems();

		if (result.size() == 0)
			addText(StringTable.noDownloads);

		for (IncompleteDownload e : result)
			addItem(createRow(e));
	}
}
