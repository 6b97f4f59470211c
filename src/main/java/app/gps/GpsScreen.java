/*
 * Menu screen that switches GPS reception on and off, while subclasses do the actual open, close
 * and search work. Each new screen becomes the static current one and takes over the previous
 * screen's listener through restoreListener. Choosing an item shows a waiting row, sets working to
 * block further choices and runs the matching subclass method as a background task. When the task
 * completes, working is cleared and onDone is called. dispatchFix forwards fixes to the status
 * screen while it is shown and rebuilds the menu when the receiver goes idle.
 */
package app.gps;

import app.core.IconLoader;
import app.geo.Fix;
import app.geo.FixSource;
import app.geo.Receiver;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.ElementId;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemWidget;
import fendelor.apps.common.AppHost;

public abstract class GpsScreen extends ItemWidget implements ActionListener, FixSource {

	private static ActionLabel menuCommand = new ActionLabel(StringTable.selectionLabel, 4, 2);
	private static ActionLabel backCommand2 = DisplayController2.titleStyle;

	private int openIndex = -1;
	private int closeIndex = -1;
	private int searchIndex = -1;
	private int gpsIndex = -1;
	/**
	 * Marks an open that is still waiting. resumeAfterBusy clears it and posts onDone to the UI
	 * thread only once, whether it is called by the task or by dispatchFix.
	 */
	private boolean busy = false;
	/**
	 * True while a task runs; updateMenu and the menu command do nothing while it is set.
	 */
	private boolean working = false;

	private static GpsScreen current = null;
	private GpsScreen2 gpsScreen = null;
	protected FixSource listener2 = null;

	public GpsScreen(AppHost app) {
		super(StringTable.gpsTitle, 3);
		if (current != null)
			restoreListener(current.listener2);

		current = this;
		addCommand(backCommand2);
		setDefaultCommand(menuCommand);
		setListener(this);
		this.listener2 = this;
	}

	private void setBusy(boolean value) {
		busy = value;
	}

	public static GpsScreen getCurrent() {
		return current;
	}

	private void resumeAfterBusy() {
		if (busy) {
			busy = false;

			DisplayController2.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onDone();
				}

			});
		}
	}

	public static void clearCurrent() {
		current = null;
	}

	private void updateMenu(boolean forceUpdate) {
		if (working)
			return;

		if (forceUpdate) {
			clear();
			openIndex = -1;
			closeIndex = -1;
			searchIndex = -1;
			// Open is offered only while isGpsOn is false, close and status only while it is true,
			// and search always comes last.
			if (!isGpsOn())
				openIndex = appendItem(StringTable.openGps, IconLoader.getIcon("open_gps.svg"));
			else {
				closeIndex = appendItem(StringTable.closeGps, IconLoader.getIcon("close_gps.svg"));
				gpsIndex = appendItem(StringTable.gpsStatus, IconLoader.getIcon("gps.svg"));
			}

			searchIndex = appendItem(StringTable.searchGps, IconLoader.getIcon("search_gps.svg"));

		}
		// Shows this screen whether or not the rows were rebuilt.
		DisplayController2.getScreen().setCurrent(this);
	}

	public void startGpsMenu() {
		setBusy(false);
		updateMenu(true);
		bindListener(listener2);
	}

	public void showWaiting() {
		clear();
		appendItem(StringTable.pleaseWait, IconLoader.getIcon("hourglass.svg"));
		// Called before working is set, because updateMenu returns early once it is true; false
		// keeps the waiting row.
		updateMenu(false);
		working = true;
	}

	@Override
	public void onItemAction(ActionLabel command, WidgetContract cmd) {
		if (command == menuCommand) {
			if (working)
				return;

			int index = getSelectedIndex();

			if (index == openIndex) {
				showWaiting();
				// Only the open path sets busy, so either its completion or an earlier fix from
				// dispatchFix ends the wait.
				setBusy(true);
				TaskExecutor.executeDefault(new Task() {

					@Override
					public void init() {

						try {
							openGps();
						} catch (Exception ex) {
							throw ex;
						}

					};

					@Override
					public void complete() {
						working = false;
						// onDone runs only if busy is still set, so it is not repeated when
						// dispatchFix already resumed.
						resumeAfterBusy();
						if (error != null) {
							Logger2.error(StringTable.openGpsFailed, error);
						}

					}

				});
			} else if (index == closeIndex) {
				showWaiting();
				// Close and search run on the SAVE_THREAD executor, while open uses the default
				// one.
				TaskExecutor.executeOn(new Task() {

					@Override
					public void init() {
						closeGps();
					}

					@Override
					public void complete() {
						working = false;
						if (error == null)
							onDone();
						else
							Logger2.error(StringTable.closeGpsFailed, error);
					}

				}, ElementId.SAVE_THREAD);
			} else if (index == searchIndex) {
				showWaiting();
				TaskExecutor.executeOn(new Task() {

					@Override
					public void init() {
						searchGps();
					}

					@Override
					public void complete() {
						working = false;
						if (error == null) {
							onDone();
						} else {
							// Acts only if an earlier open left busy set.
							resumeAfterBusy();
							error.printStackTrace();
							Logger2.error(StringTable.searchGpsFailed, error);
						}
					}

				}, ElementId.SAVE_THREAD);
			} else if (index == gpsIndex) {
				// The status screen is created once and reused; hiding it shows the current menu
				// again without rebuilding it.
				if (gpsScreen == null)
					gpsScreen = new GpsScreen2() {

						@Override
						public void refreshRows() {
							setActive(true);
							DisplayController2.getScreen().setCurrent(this);
						}

						@Override
						public void hide() {
							setActive(false);
							current.updateMenu(false);
						}
					};

				gpsScreen.refreshRows();
			}
		} else
			onDone();
	}

	@Override
	public void dispatchFix(Receiver p, Fix fix) {
		if (p != null)
			switch (p.getState()) {
			case 1:
				if (gpsScreen != null && gpsScreen.getActive() && fix != null) {
					gpsScreen.setFix(fix);
				} else
					resumeAfterBusy();
				break;
			case 3:
				// The idle receiver is stopped and the rows are rebuilt from isGpsOn.
				p.stop();
				updateMenu(true);
				break;
			default:
				resumeAfterBusy();
				break;
			}
	}

	public abstract void openGps();

	public abstract void closeGps();

	public abstract void searchGps();

	public abstract boolean isGpsOn();

	public abstract void onDone();

	public abstract void bindListener(FixSource listener);

	public abstract void restoreListener(FixSource listener);

	@Override
	public int getCapacity() {
		return 1;
	}
}
