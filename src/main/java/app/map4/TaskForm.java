/*
 * Base dialog for a long map task that runs on the image thread while a progress toast is shown.
 * The constructor offers either the primary or the secondary command plus cancel and reads the
 * free space under the map home path; buildLayout then adds the icon with info text, an optional
 * layer list, warning, error and the progress gauge. Both commands end in run, which calls the
 * subclass's doWork and then, on the UI thread, clears the toast, restores the backlight, hides,
 * calls onFinished unless cancelled, and shows any exception. After applySelection runs,
 * onScreenChanged copies statusMessage and gaugeValue into the info text and gauge.
 */
package app.map4;

import app.core.MapRegistry;
import app.platform.AppInitializer;
import app.storage.Storage;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ImageTextItem;
import app.ui.ListItem;
import app.ui.ProgressItem;
import app.ui.ProgressToast;
import app.ui.ScreenListener;
import app.ui.TextButton;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.ElementId;
import app.util.Logger2;
import app.util.TaskExecutor;
import device.info.DeviceInfo;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.ObjectList;
import shared.onyx.microedition.lcdui.ToggleListener;
import shared.onyx.microedition.lcdui.WeightedItem;

public abstract class TaskForm extends ActionDialog implements ActionListener,
		ScreenListener, Runnable {

	/**
	 * onItemAction compares against these exact objects; they are static, so all forms share them.
	 */
	protected static final ActionLabel primaryCommand = new ActionLabel(
			StringTable.loadMaps, 4, 3);
	protected static final ActionLabel secondaryCommand = new ActionLabel(
			StringTable.deleteAreaMap, 1, 3);
	protected static final ActionLabel cancelCommand4 = new ActionLabel(StringTable.cancel,
			2, 2);

	protected ProgressItem progressGauge;
	protected TextButton infoItem;
	protected TextButton warningItem;
	protected TextButton errorItem;
	private boolean cancelled;
	protected int doneCount;
	protected int totalCount;
	protected int alreadySaved;
	protected int selectedIndex;
	protected int gaugeValue;
	protected String statusMessage;

	protected boolean reverse = false;
	
	protected long freeMemoryMb;

	protected TaskForm(String caption, boolean primaryfirst) {
		super(caption);
		setTicker(null);
		setCancelable(false);
		if (primaryfirst) {
			addCommand(primaryCommand);
		} else {
			addCommand(secondaryCommand);
		}
		addCommand(cancelCommand4);
		setCommandListener(this);
		setItemConfig(this);
		reverse = !primaryfirst;
		// Free space is divided by 1,000,000 and stays 0 when the lookup throws.
		long free = -1;
		try {
			free = Storage.getFreeSpace(MapRegistry.getInstance().getHomePath());
			freeMemoryMb = free / 1000000;
		} catch (Exception e) {
			Logger2.logErrorDetail("Don't get AvailableMemorySizeMB", e);
		}
	}

	protected void buildLayout(final String infoi, final String infoh,
			final int progressMax, final String warning, final String error,  LayerInfo[] selectable) {

		progressGauge = new ProgressItem(null, false, 100, 0);
		
		infoItem = new TextButton(infoi, infoh);
		BitmapImage bi = AppInitializer.getSettings().createRequest(AppInitializer.getSettings().getSettings().tile,
				BackgroundStyle.WHITE_ON_BLUE, "map.svg");
		ItemGroup itemgroup = new ItemGroup(
			new WeightedItem[] {
				new WeightedItem(new ImageTextItem(null, bi, 0, null), 10),
				new WeightedItem(infoItem, 99) });
		
		// The gauge is built with a maximum of 100 and then given progressMax.
		progressGauge.setMax(progressMax);		
		
		addItem(itemgroup);
		if( selectable != null) {
			ObjectList list = new ObjectList(StringTable.maxZoomLevel);
			for( LayerInfo layer : selectable) {
				list.addItem(layer.type);
			}
			// The first layer is preselected; later choices come back through onScreenChanged.
			list.setSelected( 0, true);
			list.setClickListener(this);
			addItem(list);

		}

		if (warning != null) {
			warningItem = new TextButton(null, warning);
			warningItem.setIndex(0xFFFF8000);
			addItem(warningItem);
		}
		if (error != null) {
			errorItem = new TextButton(null, error);
			errorItem.setIndex(0xFF0000FF);
			addItem(errorItem);
		}
		
		addItem(progressGauge);

	}

	public String formatMemorySize(int AvailableMemorySizeMB) {
		// Values above 1000 show whole thousands and one truncated tenth with a comma: 2550 gives
		// 2,5 GB, while exactly 1000 stays 1000 MB.
		if (AvailableMemorySizeMB > 1000) {
			int tenths = (AvailableMemorySizeMB % 1000) / 100;
			int whole = AvailableMemorySizeMB / 1000;
			return whole + "," + tenths + " GB";
		} else
			return AvailableMemorySizeMB + " MB";
	}

	protected boolean isCancelled() {
		return cancelled;
	}

	/**
	 * The text is returned through out[0], which must have at least one slot. The result is true
	 * when not all tiles were done.
	 */
	public boolean getRemainingText(String[] out) {
		// With 100 total, 90 done and 5 already saved, the text lists 90 loaded, 5 already saved
		// and 10 failed, and the result is true.
		int remaining = totalCount - doneCount;
		String text = doneCount + " " + StringTable.tilesLoaded + alreadySaved
				+ " " + StringTable.tilesAlreadySaved;
		if (remaining > 0) {
			text += remaining + " " + StringTable.tilesLoadFailed;
		}
		out[0] = text;
		return remaining > 0;
	}

	protected void logError(Exception e) {
		if (e != null) {
			Alerts.showSimpleAlert(StringTable.downloadSummary, e.getMessage());
		}
	}



	@Override
	public void onItemAction(ActionLabel actionLabel, WidgetContract visual) {
		// Every action clears the cancel flag first; the cancel command then sets it again.
		cancelled = false;
		// A null ticker means no task is running; while the progress toast shows, the primary or
		// secondary command falls through to hide.
		if (actionLabel == primaryCommand && getTicker2() == null) {
			startTask();
		} else if (actionLabel == secondaryCommand && getTicker2() == null) {
			if( actionLabel instanceof ToggleListener)
				actionLabel.onEnabled(true);
			// The secondary command runs the same run as loading, on the image thread, under a
			// delete toast.
			TaskExecutor.executeOn( this, ElementId.IMAGE_THREAD);
			setTicker(new ProgressToast(StringTable.delete + "..."));
		} else if (actionLabel == cancelCommand4) {
			cancel();
		} else {
			hide();
		}
		
	}

	@Override
	public void cancel() {
		cancelled = true;
		hide();
	}

	@Override
	abstract public void hide();
		
	public abstract void doWork() throws Exception;

	public abstract void onFinished(boolean success);
	
	protected void startTask() {
		// canStart defaults to true; when it returns false nothing starts.
		if( canStart()) {
			primaryCommand.onEnabled(true);
			TaskExecutor.executeOn( this, ElementId.IMAGE_THREAD);
			setTicker(new ProgressToast(StringTable.loadMaps + "..."));
			// The backlight refreshed here is set back to its default in run once the work ends.
			if (DeviceInfo.instance.isSupported())
				DisplayController2.instance.refreshBacklight();
		}
	}

	public boolean canStart() {
		return true;
	}

	

	@Override
	public void onScreenChanged(ListItem item) {
		if( item instanceof ObjectList) {
			selectedIndex = ((ObjectList)item).getSelectedIndex();
			applySelection();
			infoItem.setContentText(statusMessage);
			progressGauge.setMax(gaugeValue);
			
		}
	}
	
	public abstract void applySelection();


	@Override
	public void run() {
		Exception error = null;
		// The finally block posts the UI update also when doWork throws, so the toast is cleared
		// either way.
		try {
			doWork();
		}catch( final Exception e) {
			error = e;
		}finally {
			final Exception failure = error;
			DisplayController2.runOnUiThread(new Runnable() {

				public void run() {
					setTicker(null);
					if (DeviceInfo.instance.isSupported())
						DisplayController2.instance.applyBacklightDefault();
					// A cancelled task skips hide and onFinished, since cancel already hid the
					// form; inside this branch the success flag reduces to failure == null.
					if (!isCancelled()) {
						hide();
						onFinished(!isCancelled() && failure == null);
					}
					// Any exception is shown, even for a cancelled task.
					logError(failure);
				}

			});
		}
	}
	

}
