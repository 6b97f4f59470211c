/*
 * Main recording screen that builds the command bar, the track name field, the segment and filter
 * check boxes and, when services exist, a heart-rate sensor row. It keeps these widgets in step
 * with the recorder's track count (1, 2 or 3) through scheduleRefresh. App events and track
 * changes request that refresh on the UI thread, statistics changes update the elapsed label, and
 * check-box changes arrive through onScreenChanged. The start button calls startRecording or
 * stopRecording depending on the count. The chosen sensor is restored when the views are built,
 * persisted by connectDevice, attached when recording starts and detached by finishRecording.
 */
package app.screens;

import app.core.PropertyManager;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.navigation.TrackDirectory;
import app.navigation.TrackManagementDialog;
import app.navigation.TrackNameForm;
import app.ui3.RouteSelectScreen;
import app.stats.ChangeListener;
import app.stats.StatisticsManagerImpl;
import app.activity.ActivityProfile;
import app.statistic.DurationTrack;
import app.archive.FileOperation;
import app.archive.ServiceUrls;
import app.scene.Ops;
import k.a.service.HeartRateService;
import k.a.service.Named;
import k.a.service.ServiceEventListener;
import k.a.service.StateStore;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.track.TrackTools;
import app.util.Logger2;
import app.util.TextUtils2;
import device.info.DeviceInfo;
import k.a.service.BaseServiceManager;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.TextItem;
import shared.onyx.microedition.lcdui.VisualisedItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.WeightedItem;
import app.ui.ActionLabel;
import app.ui.ListItem;
import app.ui.ScreenListener;
import app.ui.TextButton;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEvent;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.TrackRecorder;

public class MainScreen extends VisualisedItem implements ChangeListener,
		AppEventListener, ScreenListener, StateStore
{
	/**
	 * Slot of the command bar inside this item, and -1 before the first rebuild. Ops.applyIndex
	 * returns the value that is kept here and passed back on the next rebuild.
	 */
	private int screenIndex = -1;
	private TextItem startCommand;
	private TextItem stopCommand;
	private TextItem backCommand;
	private ItemGroup commandBar;
	private TextItem recordCommand;
	private TextItem setupCommand;
	private TextItem helpCommand;

	private TrackListView trackListView;
	private TrackNameForm trackNameField;
	private CheckBoxItem startSegmentCheckBox;
	private TextButton adoptLabel;
	private CheckBoxItem filterCheckBox;
	private TextButton elapsedLabel;
	private TextButton statusLabel;
	private CheckBoxItem autoStartCheckBox;
	private TextButton hintLabel;

	private RouteSelectScreen settingsPage;
	/**
	 * True while code sets autoStartCheckBox itself. If that change comes back through
	 * onScreenChanged, it is ignored there instead of opening settings or disconnecting.
	 */
	private boolean updatingStatus;

	//Sensor data:
	private HeartRateService device;
	private Named sensor;
	/**
	 * Last error code from the sensor service: 3 and 2 choose their own status formats, and
	 * anything else uses the default one. connectDevice resets it to 1.
	 */
	private int zone;
	private TextButton heartRateLabel;
	/**
	 * Time of the last start or stop. startRecording opens a new segment only if more than 3000 ms
	 * have passed since then.
	 */
	private long lastStartTime;

	public MainScreen()
	{
		super(StringTable.recordTrack, Visualisation.DISPLAY_AS_WIDGET);
		setScrollable(false);
		setItemConfig(this);
		initViews();
		StatisticsManagerImpl.getInstance().addListener(this);

		try
		{
			// A failure here is only logged and construction goes on, but the screen then receives
			// no app events.
			AppContext.addListener(this);
		}
		catch(Exception e)
		{
			Logger2.error("#Application.addApplicationListener", e);
		}

		// Fills the elapsed label once before any statistics change arrives; the scheduled refresh
		// then applies the widget state for the current count.
		onChange(0);
		scheduleRefresh();
	}

	/**
	 * With a sensor, the status shows its name: plain at count 1, otherwise through the format for
	 * the zone. For example, zone 3 at count 2 uses sensorZone3Format with the name substituted.
	 * The box is checked and the button offers a change. Without a sensor, the row shows the
	 * no-sensor text, an unchecked box and the connect label.
	 */
	private void refreshStatus()
	{
		updatingStatus = true;

		if(sensor != null)
		{
			String text;

			if(AppContext.getApp().getTrack().getTrackCount() == 1)
			{
				text = sensor.getName();
			}
			else
			{
				if(zone == 3)
					text = TextUtils2.substituteOne(StringTable.sensorZone3Format,
							sensor.getName());
				else if(zone == 2)
					text = TextUtils2.substituteOne(StringTable.sensorZone2Format,
							sensor.getName());
				else
					text = TextUtils2.substituteOne(StringTable.sensorDefaultFormat,
							sensor.getName());
			}

			statusLabel.setContentText(text);
			recordCommand.setText2(StringTable.changeSensorLabel);
			autoStartCheckBox.setChecked(true);
		}
		else
		{
			statusLabel.setContentText(StringTable.noSensorLabel);
			recordCommand.setText2(StringTable.connectSensorLabel);
			autoStartCheckBox.setChecked(false);
		}

		updatingStatus = false;
	}

	/**
	 * Defers updateItemStates to the UI thread, so event and track callbacks from other threads
	 * can ask for a refresh.
	 */
	private void scheduleRefresh()
	{
		DisplayController2.runOnUiThread(new Runnable()
		{
			public void run()
			{
				updateItemStates();
			}
		});
	}

	/**
	 * First rebuilds the command bar, with finish and quit buttons unless the count is 1. At count
	 * 1, finish and quit are disabled, name input is enabled and cleared, and the button reads
	 * start. At count 2, name input and quit are locked, finish is enabled, and the button reads
	 * continue. At count 3, finish and quit are enabled and the button reads stop. Any other count
	 * only rebuilds the bar. Any exception is logged, and the screen may then be only partly
	 * updated.
	 */
	private void updateItemStates()
	{
		try
		{
			int trackCount = AppContext.getApp().getTrack().getTrackCount();
			rebuildForm(trackCount != 1);

			switch(trackCount)
			{
				case 1:
				{
					Ops.setEnabledPair(false, stopCommand, backCommand);
					Ops.setEnabledTriple(true, trackNameField,
							startSegmentCheckBox, adoptLabel);
					trackNameField.setText("");
					startCommand.setCount(-10763722);
					startCommand.setText2(StringTable.startLabel);
					break;
				}
				case 2:
				{
					Ops.setEnabledQuad(false, trackNameField,
							startSegmentCheckBox, adoptLabel,
							backCommand);
					Ops.setEnabled(true, stopCommand);
					fillNameFromTrack();
					startCommand.setCount(-10763722);
					startCommand.setText2(StringTable.continueLabel);
					break;
				}
				case 3:
				{
					Ops.setEnabledTriple(false, trackNameField,
							startSegmentCheckBox, adoptLabel);
					Ops.setEnabledPair(true, stopCommand, backCommand);
					fillNameFromTrack();
					startCommand.setCount(-13312);
					startCommand.setText2(StringTable.stopLabel);
				}
			}

			// The filter box is reloaded from the "use filter" property, which defaults to false
			// when unset.
			filterCheckBox.setChecked(PropertyManager.getInstance().getBoolean(
					"use filter", false));
		}
		catch(Exception e)
		{
			Logger2.logErrorDetail("#updateItemStates", e);
		}
	}

	/**
	 * Writes only into an empty field, so a name the user typed is kept; the field gets the base
	 * name of the opened track's file.
	 */
	private void fillNameFromTrack()
	{
		//Fill file name from current file.
		if(TextUtils2.isNullOrEmpty(trackNameField.getEditText()))
		{
			Track openedTrack = AppContext.getApp().getTrack().getOpenedTrack();

			if(openedTrack != null)
			{
				String name = FileOperation.baseName(openedTrack.getName());
				trackNameField.setText(name);
			}
		}
	}

	/**
	 * Creates a new start button on every call. When recording is true, new finish and quit
	 * buttons join it in a bar of three equal weights. Otherwise a fresh activity selector,
	 * preselected to the current profile's activity, takes two shares next to start. The new bar
	 * goes into the slot kept in screenIndex.
	 */
	private void rebuildForm(boolean recording)
	{
		startCommand = new TextItem(null, StringTable.startLabel)
		{
			@Override
			public void onAction(ActionLabel n1, ListItem item)
			{
				// At count 3 the same button stops; at any other count it starts or resumes.
				if(AppContext.getApp().getTrack().getTrackCount() != 3)
				{
					startRecording();
				}
				else
				{
					stopRecording();
				}
			}
		};

		if(recording)
		{
			stopCommand = new TextItem(null, StringTable.finishLabel)
			{
				@Override
				public void onAction(ActionLabel n1, ListItem item)
				{
					finishRecording();
				}
			};
			backCommand = new TextItem(null, StringTable.quitLabel)
			{
				@Override
				public void onAction(ActionLabel n1, ListItem item)
				{
					quit();
				}
			};
			stopCommand.setCount(-63488);
			commandBar = new ItemGroup(
					new WeightedItem[]{new WeightedItem(startCommand,
							1), new WeightedItem(stopCommand, 1),
							new WeightedItem(backCommand, 1)});
		}
		else
		{
			// initViews calls rebuildForm(false), so trackListView exists before startRecording
			// reads the chosen activity from it.
			trackListView = new TrackListView(false);
			trackListView.select(ActivityProfile.current.activity);
			commandBar = new ItemGroup(
					new WeightedItem[]{new WeightedItem(startCommand,
							1), new WeightedItem(trackListView.getDisplay(), 2)});
		}

		screenIndex = Ops.applyIndex(this, screenIndex, commandBar);
	}

	/**
	 * Does nothing for a null service. Otherwise it connects with a listener and passes 600000 (10
	 * * 60 * 1000) as the third argument, then refreshes the status row.
	 */
	private void attachSensor(HeartRateService device, Named model)
			throws Exception
	{
		if(device != null)
		{
			ServiceEventListener eventListener = new ServiceEventListener()
			{
				@Override
				public void onTick(final long t, final int value)
				{
					// Only the label update is posted to the UI thread; the tick itself goes
					// straight to the opened track on the calling thread.
					DisplayController2.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							heartRateLabel.setContentText(Integer.toString(value));
						}
					});

					TrackRecorder track = AppContext.getApp().getTrack();
					if(track != null)
					{
						Track openedTrack = track.getOpenedTrack();
						if(openedTrack != null)
							openedTrack.onTick(t, value);
					}
				}

				@Override
				public void onError(final int code, final String message)
				{
					DisplayController2.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The error code becomes the zone; setZone redraws only when the value
							// changes.
							setZone(code);
						}
					});
				}

				@Override
				public void onStateChanged(Named service, boolean state)
				{
				}
			};
			device.connect(eventListener, model, 10 * 60 * 1000);
			refreshStatus();
		}
	}

	/**
	 * Null-safe. A failing reset is printed and swallowed, so finishRecording still goes on to
	 * stop statistics.
	 */
	private void detachSensor(HeartRateService device)
	{
		if(device != null)
			try
			{
				device.reset();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * Clears every item and builds the views again. Without background location permission, only a
	 * hint and a grant button follow the name field, and the grant request gets a callback that
	 * runs initViews again. With permission, the segment and filter row is added, and the sensor
	 * row too when at least one service is registered.
	 */
	private void initViews()
	{
		clearItems();
		addItem(elapsedLabel = new TextButton("", ""));
		rebuildForm(false);
		trackNameField = new TrackNameForm("", "");
		trackNameField.setHint(StringTable.trackNameHint);
		addItem(trackNameField);
		startSegmentCheckBox = new CheckBoxItem(null);
		adoptLabel = new TextButton(null,
				StringTable.adoptText);
		filterCheckBox = new CheckBoxItem(null);
		// Count of registered services; at zero the sensor row is not built and no device is
		// restored.
		int hasDevices = BaseServiceManager.getInstance().getServices().length;
		// Captured so the retry runnable can rebuild this screen once permission is granted.
		MainScreen screen = this;

		if(!DeviceInfo.instance.hasBackgroundLocationPermission())
		{
			Runnable retry = new Runnable()
			{
				public void run()
				{
					screen.initViews();
				}
			};
			hintLabel = new TextButton("",
					StringTable.backgroundLocationHint);
			setupCommand = new TextItem(StringTable.grantPermissionLabel)
			{
				@Override
				public void onAction(ActionLabel n1, ListItem item)
				{
					DeviceInfo.instance.requestBackgroundLocation(retry);
				}
			};
			addItem(hintLabel);
			addItem(setupCommand);
		}
		else
		{
			new ItemGroup(
					new WeightedItem[]{new WeightedItem(startSegmentCheckBox,
							1), new WeightedItem(adoptLabel,
							999), new WeightedItem(filterCheckBox,
							1), new WeightedItem(new TextButton(
							null,
							StringTable.filterLabel), 30)}).attachTo(this);

			if(hasDevices > 0)
			{
				statusLabel = new TextButton(null, StringTable.noSensorLabel);
				recordCommand = new TextItem(StringTable.connectSensorLabel)
				{
					@Override
					public void onAction(ActionLabel n1,
							ListItem item)
					{
						openSettings();
					}
				};
				helpCommand = new TextItem("?")
				{
					@Override
					public void onAction(ActionLabel n1,
							ListItem item)
					{
						Alerts
								.openUrl(ServiceUrls.getInstance().buildUrl(ServiceUrls.pulseBeltPage));
					}
				};
				autoStartCheckBox = new CheckBoxItem(null);
				heartRateLabel = new TextButton(null, "-");
				new ItemGroup(
						new WeightedItem[]{new WeightedItem(autoStartCheckBox),
								new WeightedItem(statusLabel, 30),
								new WeightedItem(heartRateLabel),
								new WeightedItem(helpCommand, 1)}).attachTo(this);
			}
		}

		if(hasDevices > 0)
			restoreDevice();
	}

	/**
	 * Loads the saved selected service and the sensor stored for it, then updates the status row;
	 * any failure is logged with its message.
	 */
	private void restoreDevice()
	{
		try
		{
			device = BaseServiceManager.getInstance().getSelectedService();
			sensor = BaseServiceManager.getInstance().loadState(device);
			refreshStatus();
		}
		catch(Exception e)
		{
			Logger2.logErrorDetail(
					"Restore heart rate device failed! " + e.getMessage(), e);
		}

	}

	/**
	 * The settings page is created on first use and the same object is reused after that.
	 */
	private void openSettings()
	{
		if(settingsPage == null)
			settingsPage = new RouteSelectScreen();

		settingsPage.start(this);
	}

	/**
	 * An unchanged zone skips the refresh, so repeated identical error codes do not redraw the
	 * row.
	 */
	private void setZone(int newZone)
	{
		if(zone != newZone)
		{
			zone = newZone;
			refreshStatus();
		}
	}

	/**
	 * Resets any previous service, clears the rate display, sets zone 1, then stores and persists
	 * the new pair. connectDevice(null, null) is also used to disconnect, and null is then passed
	 * to both saves. The new sensor attaches at once only when the count is not 1; at count 1,
	 * startRecording attaches it instead.
	 */
	private void connectDevice(HeartRateService newDevice, Named model)
	{
		try
		{
			if(device != null)
				device.reset();

			heartRateLabel.setContentText("-");
			setZone(1);
			device = newDevice;
			sensor = model;
			refreshStatus();
			BaseServiceManager.getInstance().saveSelectedService(newDevice);
			BaseServiceManager.getInstance().saveState(newDevice, model);

			if(AppContext.getApp().getTrack().getTrackCount() != 1)
				attachSensor(device, sensor);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Start, pause and stop events all lead to the same refresh on the UI thread; other events are
	 * ignored.
	 */
	@Override
	public void onEvent(AppEvent type, Object data)
	{
		if(type == TRACK_START)
			scheduleRefresh();
		else if(type == TRACK_PAUSE)
			scheduleRefresh();
		else if(type == TRACK_STOP)
			scheduleRefresh();
	}

	public void quit()
	{
		TrackManagementDialog.saveCurrentTrack();
	}

	public void onTrackChanged(Track track)
	{
		scheduleRefresh();
	}

	/**
	 * Recording the stop time means a restart within 3000 ms continues the current segment. Tracks
	 * are then flushed and statistics finished, and any error is logged as one line.
	 */
	public synchronized void stopRecording()
	{
		try
		{
			lastStartTime = System.currentTimeMillis();
			AppContext.getApp().getTrack().flushTracks();
			StatisticsManagerImpl.getInstance().finish();
		}
		catch(Exception e)
		{
			Logger2.errorLine(e.toString());
		}
	}

	@Override
	public void onScreenChanged(ListItem item)
	{
		// Stores the choice as the string property "use filter" and applies it to the opened track
		// through setFinished.
		if(item == filterCheckBox)
		{
			try
			{
				boolean enabled = filterCheckBox.isChecked();
				TrackRecorder track = AppContext.getApp().getTrack();
				PropertyManager.getInstance().putValue(
						"use filter", enabled ? "true" : "false");

				if(track != null)
				{
					Track openedTrack = track.getOpenedTrack();

					if(openedTrack != null)
						openedTrack.setFinished(enabled);
				}
			}
			catch(Exception e)
			{
				Logger2.logErrorDetail("#mFilterCheckBox.onCheckedChanged", e);
			}
		}

		// Checking the box does not connect directly: it opens settings and unchecks itself under
		// the guard. Unchecking disconnects through connectDevice(null, null).
		if(item == autoStartCheckBox)
		{
			if(updatingStatus)
				return;

			if(autoStartCheckBox.isChecked())
			{
				openSettings();
				updatingStatus = true;
				autoStartCheckBox.setChecked(false);
				updatingStatus = false;
			}
			else
			{
				connectDevice(null, null);
			}
		}
	}

	/**
	 * Connects the given pair; for a non-null sensor, its state is written again after
	 * connectDevice has already saved it.
	 */
	@Override
	public void saveState(HeartRateService device, Named sensor)
	{
		try
		{
			connectDevice(device, sensor);

			if(sensor != null)
				BaseServiceManager.getInstance().saveState(device, sensor);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The value argument is not used. While statistics are running, the label shows the duration
	 * statistic's average string; otherwise it shows a zero duration.
	 */
	@Override
	public void onChange(int value)
	{
		DisplayController2.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(StatisticsManagerImpl.getInstance().isRunning())
				{
					elapsedLabel.setContentText(
							StringTable.durationLabel + " " +
									StatisticsManagerImpl
											.getInstance().getStatisticAt(
											DurationTrack.position)
											.getAverageString());
				}
				else
				{
					elapsedLabel.setContentText(StringTable.durationLabel + " 00:00:00");
				}

			}
		});
	}

	public synchronized void startRecording()
	{
		try
		{
			TrackRecorder track = AppContext.getApp().getTrack();
			Track opened = track.getOpenedTrack();

			//Connect the sensor when recording starts from the stopped state.
			if(track.getTrackCount() == 1)
				attachSensor(device, sensor);

			// Stays false except for a newly created track, where it follows the segment check
			// box.
			boolean isFirst = false;
			long currentTimeMillis = System.currentTimeMillis();

			//If there is no opened track, create the file first.
			if(opened == null)
			{
				String file_name = trackNameField.getEditText();

				// A blank name is replaced by a timestamp, which is also shown in the field.
				// Otherwise slashes become underscores, so "a/b" is saved as "a_b.trk" in the
				// tracks directory.
				if(file_name.trim().length() == 0)
				{
					file_name = TrackTools.timestampForFile();
					trackNameField.setText(file_name);
				}
				else
				{
					file_name = file_name.replace('/', '_');
				}

				String track_path = FileOperation
						.joinPath(TrackDirectory.getTracksPath(),
								file_name + ".trk");
				opened = new Track(QueryOptionsFactory.getInstance()
						.create(true, false), track_path);
				opened.setActivityType(trackListView.getTrackItem());
				isFirst = startSegmentCheckBox.isChecked();
			}
			else if(currentTimeMillis - lastStartTime > 3000L)
			{
				//If there is an opened track, check whether grace period has passed.
				opened.startNewSegment(true);
			}

			// Applied on every start, so a resumed track also picks up the current filter box.
			opened.setFinished(filterCheckBox.isChecked());
			track.setOpenedTrack(opened, isFirst);
			StatisticsManagerImpl.getInstance().start(opened);
			// Later compared in this method and updated by stopRecording to decide whether a quick
			// restart splits the segment.
			lastStartTime = currentTimeMillis;
			scheduleRefresh();

			if(DeviceInfo.instance.isFeatureEnabled())
				Alerts.showAlertOrNav(null, StringTable.featureNotice,
						true);

			// Device-specific help prompt that links to the FAQ page.
			if(DeviceInfo.instance.isHuaweiOreo())
			{
				String text = "Dieses Huawei Gerät hat möglicherweise ein fehlerhaftes Android 8 Huawei-SW-Update, welches den GPS Hintergrund-Prozess nicht unterstützt.\n" +
						"Dadurch kann es bei der Aufzeichung zu GPS Ausfällen kommen, unter 'Mehr Info' in den FAQs sind mögliche Lösungen zu finden \n";

				Alerts.showHelpPrompt("Huawei: Android 8 Fehler", text, "Mehr Info",
						ServiceUrls.getInstance().buildUrl(
								ServiceUrls.faqPage));
			}

			refreshStatus();
		}
		catch(Exception e)
		{
			Logger2.errorLine(e.toString());
		}
	}

	/**
	 * Detaches the sensor before stopping statistics on the opened track, then calls
	 * setRecording(true) on the recorder. Errors are logged and swallowed.
	 */
	public synchronized void finishRecording()
	{
		try
		{
			//Detach sensor if any.
			detachSensor(device);
			StatisticsManagerImpl.getInstance().stop(
					AppContext.getApp().getTrack().getOpenedTrack());
			AppContext.getApp().getTrack().setRecording(true);
		}
		catch(Exception e)
		{
			Logger2.errorLine(e.toString());
		}
	}

}
