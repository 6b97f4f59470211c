/*
 * Central track-menu logic. The request methods store a pending mode and push it through
 * handleCommand, which lets an ItemManager claim it first. Otherwise it saves, clears, resets,
 * opens a file browser or starts waypoint entry. Opening continues through TrackOpenScreen and the
 * load tasks, which call back into getTrackLayer, onTrackLoaded and onTrackReady. Static helpers
 * show a WaypointView whose accepted point goes to the action queue and the map. They also
 * register the track settings once per registration cycle.
 */
package app.navigation;

import app.archive.FileOperation;
import app.core.PropertyManager;
import app.geo.Coordinate;
import app.poi.Location2;
import app.poi.Poi;
import app.track.Track;
import app.track.TrackTools;
import app.ui.ActionLabel;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.ArrayOptionSet;
import app.util.IntRange;
import app.util.Logger;
import app.util.Logger2;
import app.util.MeasureType;
import app.util.MenuItem2;
import app.util.OptionSet;
import app.util.OptionSpec;
import app.util.Task;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.ItemManager;
import fendelor.apps.common.Mode;
import fendelor.apps.common.TrackLayer;
import fendelor.map.descriptor.MapDescriptor2;

public abstract class TrackManagementDialog {
	/**
	 * Gets first refusal on each mode; when activateItem returns true, the dialog does nothing
	 * more.
	 */
	private ItemManager interceptor;

	/**
	 * Mode codes compared against pendingMode; modeOpen and modeLoad are also read by
	 * TrackOpenScreen and TrackLoadTask to choose behaviour.
	 */
	int modeOpen = 3;
	private int modeClear = 4;
	int modeLoad = 5;
	private int modeRecord = 6;
	private int modeSave = 8;
	private int modeReset = 9;
	private boolean shown;
	private boolean suppressed = false;
	/**
	 * -1 means no mode is pending; takePendingMode consumes the value.
	 */
	private int pendingMode = -1;
	final TrackManagementDialog self;

	public static void saveCurrentTrack() {
		saveTrackThen(null, null);
	}

	public static void saveTrackThen(TrackManagementDialog parent, Runnable cb) {
		Coordinate center = AppContext.getApp().getMapView().getCenter();
		WidgetContract prev = DisplayController2.getScreen().getActiveScreen();
		// The new Poi is placed at the current map center.
		runSaveTask(StringTable.addPoint, new Poi("", 0, new Location2(center)), parent, cb, prev);
	}

	private static void runSaveTask(String title, final Poi item, final TrackManagementDialog parent, final Runnable cb,
			final WidgetContract prev) {
		new WaypointView(title, item) {
			@Override
			public void onItemAction(ActionLabel cmd, WidgetContract d) {
				// Back closes the parent dialog when there is one, otherwise it restores the
				// screen that was active before; nothing is posted.
				if (cmd == WaypointView.backCommand) {
					if (parent != null) {
						parent.closeDialog();
					} else {
						DisplayController2.getScreen().setCurrent(prev);
					}
					return;
				}
				if (cmd == WaypointView.selectCommand) {
					Poi p = collectWaypoint();
					// An unusable entry returns without navigating, so the view stays open for
					// correction.
					if (p == null) {
						Logger2.warn(StringTable.errInvalidCoordinate);
						return;
					}

					if (parent != null) {
						parent.closeDialog();
					} else {
						DisplayController2.getScreen().setCurrent(prev);
					}

					// The point and callback go to the action queue; a marker is drawn only when a
					// map view exists and is not empty.
					AppContext.getApp().getActionQueue().postWithCondition(p, cb);
					TrackLayer tl = AppContext.getApp().getMapView();

					if (tl != null && !tl.isEmpty()) {
						tl.addMarker(Mode.MODE_FOUR, p.getLocation().getPoint());
					}
				}
			}
		}.registerListener();
	}

	public static void saveTrackFile(final TrackManagementDialog mm, final Runnable cb, final Poi wp) {
		WidgetContract t2 = DisplayController2.getScreen().getActiveScreen();
		// An already loaded waypoint gets the showPoint title, any other gets editPoint.
		runSaveTask(wp.isLoaded() ? StringTable.showPoint : StringTable.editPoint, wp, mm, cb, t2);
	}

	private static boolean filtersInstalled = false;

	public static void registerSettingFilters() {
		// Repeat calls return at once until resetFilters clears the flag.
		if (filtersInstalled)
			return;

		try {
			PropertyManager.getInstance().putWithCallback("use filter", "false",
					new OptionSpec(MeasureType.GENERIC, 2, 10, StringTable.useFilterLabel, StringTable.useFilterHelp));
			PropertyManager.getInstance().putWithCallback("new track at start", "false",
					new OptionSpec(MeasureType.GENERIC, 2, 2, StringTable.newTrackAtStartLabel, StringTable.newTrackAtStartHelp));

			OptionSet s = IntRange.create(5, 500, 5);
			s.withSuffix("m");
			PropertyManager.getInstance().putWithCallback("record intervall meters", "20", new OptionSpec(MeasureType.GENERIC, 3, 2,
					StringTable.recordIntervalLabel, StringTable.recordIntervalHelp, s));

			OptionSet s4 = IntRange.create(0, 1000, 10);
			PropertyManager.getInstance().putWithCallback("auto track length", "50",
					new OptionSpec(MeasureType.GENERIC, 3, 10, StringTable.autoTrackLengthLabel, StringTable.autoTrackLengthHelp, s4));

			ArrayOptionSet s2 = new ArrayOptionSet(StringTable.autoTrackModeOptions);
			PropertyManager.getInstance().putWithCallback("auto track mode", "1",
					new OptionSpec(MeasureType.GENERIC, 3, 10, StringTable.autoTrackModeLabel, StringTable.autoTrackModeHelp, s2));

			// copies the tracks between the two track folders when the setting changes
			Logger tf = new Logger() {
				@Override
				public void log(String arg) {
					// Setting 1 copies from the data folder to the resolveName folder, any other
					// value copies the other way; the copy runs off the calling thread.
					int var = PropertyManager.getInstance().getInt(arg);

					final String targetPath = var == 1 ? AppContext.getApp().resolveName("tracks")
							: AppContext.getApp().getDataDirPath("tracks");
					final String sourcePath = var == 0 ? AppContext.getApp().resolveName("tracks")
							: AppContext.getApp().getDataDirPath("tracks");

					TaskExecutor.executeDefault(new Task() {
						@Override
						public void init() {
							FileOperation.copyFiles(sourcePath, targetPath, null, null);
						}

						@Override
						public void complete() {
							if (error == null) {
								Alerts.showInfoAlert(StringTable.tracksCopiedTitle, targetPath + "");
							} else {
								Logger2.error(StringTable.errCopyTracks, error);
							}
						}
					});
				}
			};

			ArrayOptionSet aops = new ArrayOptionSet(StringTable.apeDirOptions);
			PropertyManager.getInstance().putWithCallback("use ape dir", "0",
					new OptionSpec(MeasureType.PATH, 3, 42, StringTable.apeDirLabel, StringTable.apeDirHelp, aops, tf));

			// Set only after every registration succeeded, so a failure leaves it false and the
			// next call registers all of them again.
			filtersInstalled = true;
		} catch (Exception e) {
			Logger2.warn(StringTable.errRegisterSettings + e);
		}
	}

	public static void resetFilters() {
		filtersInstalled = false;
	}

	public abstract void clearTrack();

	public abstract void saveTrackTo(String path);

	private static final ActionLabel cancelCommand = DisplayController2.titleStyle;
	private static final ActionLabel trackCommand = new ActionLabel(StringTable.selectionLabel, 4, 2);
	static final ActionLabel openTrackMenuCommand = MenuItem2.trackStatsItem.createDrawable(100);

	public TrackManagementDialog(ItemManager itemManager, AppHost host) {
		this.interceptor = itemManager;
		this.self = this;
	}

	public void handleCommand(ActionLabel c, Object p) {
		// This branch does nothing while suppressed or when no mode is pending, since -1 matches
		// no mode code.
		if (c == trackCommand) {
			if (suppressed)
				return;
			int mode = takePendingMode();

			if (interceptor != null && interceptor.activateItem(mode)) {
				return;
			}

			if (mode == modeSave) {
				try {
					// Saves in the tracks folder under a timestamp name plus .trk; a failure is
					// logged and the dialog stays as it is.
					String path = FileOperation.joinPath(TrackDirectory.getTracksPath(), TrackTools.timestampForFile()+".trk");
					self.saveTrackTo(path);
				} catch (Exception e) {
					Logger2.error(StringTable.errOpenTrack, e);
				}
			} else if (mode == modeOpen || mode == modeLoad) {
				String td = null;
				try {
					td = TrackDirectory.getTracksPath();
				} catch (Exception ex) {
					Logger2.warn("#getTracksDir failed! " + ex);
					return;
				}
				// The browser gets openTrackMenuCommand as its extra action and keeps the mode,
				// which later decides read-only loading.
				new TrackOpenScreen(this, td, new ActionLabel[] { openTrackMenuCommand }, mode).reload();
			} else if (mode == modeClear) {
				clearTrack();
				self.closeDialog();
			} else if (mode == modeRecord) {
				// Record opens waypoint entry with this dialog as parent, so accepting or backing
				// out closes the dialog.
				saveTrackThen(self, null);
			} else if (mode == modeReset) {
				saveTrackTo(null);
				self.closeDialog();
			}
		} else if (c == cancelCommand) {
			closeDialog();
		}
	}

	/**
	 * Returns the pending mode once and clears it: with pendingMode 8, the first call yields 8 and
	 * the next yields -1.
	 */
	public int takePendingMode() {
		int m = pendingMode;
		if (m >= 0) {
			pendingMode = -1;
		} else {
			m = -1;
		}
		return m;
	}

	public void closeDialog() {
		DisplayController2.showCanvas();
	}

	public abstract MapDescriptor2 getTrackLayer();

	@Override
	public String toString() {
		return "TrackManagementDialog(" + super.toString() + ")";
	}

	public abstract boolean onTrackLoaded(MapDescriptor2 ml, Coordinate loc);

	public abstract void onTrackReady(Track track);

	/**
	 * Each request clears suppression, runs prepare when not shown and dispatches at once, so the
	 * pending mode is consumed within the same call.
	 */
	public void requestSave() {
		suppressed = false;
		if (!shown) {
			prepare();
		}
		pendingMode = modeSave;
		handleCommand(trackCommand, this);
	}

	public void requestOpen() {
		suppressed = false;
		if (!shown) {
			prepare();
		}
		pendingMode = modeOpen;
		handleCommand(trackCommand, this);
	}

	public void requestNew() {
		suppressed = false;
		if (!shown) {
			prepare();
		}
		pendingMode = modeLoad;
		handleCommand(trackCommand, this);
	}

	/**
	 * Hook run by the request methods before dispatch; empty here.
	 */
	public void prepare() {
	}

	/**
	 * Hook called by TrackMapListener just before the layer update task is scheduled; empty here.
	 */
	public void beforeLoad() {
	}
}
