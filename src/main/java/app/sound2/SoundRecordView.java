/*
 * Records audio into the app's "sounds" folder, naming the file from the text field plus the
 * registry's default name as suffix. One button alternates between starting and stopping, using
 * startTime as the running flag. A 100 ms timer updates the gauge and elapsed-time text and stops
 * the recording once 30000 ms have passed. Subclasses receive the finished file path through
 * onRecordingFinished.
 */
package app.sound2;

import java.util.Timer;
import java.util.TimerTask;

import k.a.service.BaseServiceManager;
import k.a.service.Lifecycle;
import k.a.service.ServiceRegistry;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ProgressItem;
import app.ui.TextButton;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.archive.FileOperation;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;

import fendelor.apps.common.AppContext;

public abstract class SoundRecordView extends ActionDialog implements
		ActionListener {
	static {
		String selectionLabel = StringTable.selectionLabel;
	}

	private TextInputItem config;
	private TextButton timeItem;
	private ProgressItem gauge;
	private TimerTask timerTask;
	private Timer timer = new Timer();
	private Lifecycle recorder;
	private String currentFile;
	/**
	 * Zero means idle; any other value is the start time in milliseconds of the recording in
	 * progress.
	 */
	private long startTime;
	private ActionWidget toggleCommand;
	private WidgetContract parentScreen;

	public SoundRecordView(WidgetContract returnTo, String defaultFileName) {
		super(StringTable.recordViewTitle);
		parentScreen = returnTo;
		addCommand(DisplayController2.titleStyle);
		setCommandListener(this);
		config = new TextInputItem(StringTable.fileName,
				defaultFileName, 100, 1);
		addItem(config);
		timeItem = new TextButton(null,
				StringTable.maxRecordTime);
		addItem(timeItem);
		gauge = new ProgressItem(null,
				false, 100, 0);
		addItem(gauge);
		toggleCommand = new ActionWidget(
				StringTable.startLabel) {
			@Override
			protected void onAction() {
				toggleRecording();
			}
		};
		addItem(toggleCommand);
	}

	private void startRecording() {
		ServiceRegistry registry = BaseServiceManager.getInstance().getNetworkState();
		// Without a registry the call returns silently and startTime stays 0, so the button keeps
		// its start label.
		if (registry == null) {
			return;
		}
		currentFile = FileOperation.joinPath(AppContext
				.getApp().resolveName("sounds"), config
				.getEditText() + "." + registry.getDefaultName());
		// A null service means this path cannot be recorded; the user is alerted and nothing
		// starts.
		recorder = registry.getService(currentFile);
		if (recorder == null) {
			Alerts
					.showAlert(StringTable.infoHeader,
							StringTable.audioNotSupported);
			return;
		}
		recorder.pause();
		startTime = System.currentTimeMillis();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				DisplayController2.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A queued update can still run after stopRecording has reset startTime to
						// 0, and this check makes that late update do nothing.
						if (startTime > 0) {
							long now = System.currentTimeMillis();
							long elapsed = now - startTime;
							// Progress is elapsed time as a share of 30000 ms; for example, 15000
							// ms gives 100 * 15000 / 30000 = 50.
							int percent = (int) ((100 * elapsed) / 30000);
							gauge.setProgressAsync(percent);
							timeItem.setContentText(StringTable.maxRecordTime + ", "
									+ StringTable.elapsedLabel
									+ " " + elapsed / 1000 + "s");
							if (elapsed >= 30000) {
								try {
									stopRecording();
								} catch (Exception e) {
									Logger2.errorLine("SoundRecordView - Stop max.Time "
											+ e);
								}
							}
						}
					}
				});
			}
		};
		// The first update comes after 100 ms and then one every 100 ms. Only the task is
		// cancelled later, so the same Timer serves every recording.
		timer.schedule(timerTask = task, 100, 100);
		toggleCommand.setText2(StringTable.stop);
	}

	private void toggleRecording() {
		try {
			if (startTime == 0) {
				startRecording();
			} else {
				stopRecording();
			}
		} catch (Exception e) {
			Logger2.error(
					StringTable.recordViewTitle, e);
		}
	}

	private void stopRecording() {
		if (recorder != null) {
			// The recorder field is cleared before stopping, so a second stopRecording call, such
			// as a time limit stop followed by a user stop, reports the file only once.
			Lifecycle active = recorder;
			recorder = null;
			active.stop();
			active.resume();
			onRecordingFinished(currentFile);
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = null;
		toggleCommand.setText2(StringTable.startLabel);
		// Resetting startTime makes the next toggle start a new recording.
		startTime = 0;
	}

	protected abstract void onRecordingFinished(String theFileName);

	@Override
	public void onItemAction(ActionLabel cmd, WidgetContract d) {
		// The back command first stops any running recording. When idle, stopRecording only resets
		// the button label.
		if (cmd == DisplayController2.titleStyle) {
			try {
				stopRecording();
				DisplayController2.getScreen().setCurrent(parentScreen);
			} catch (Exception e) {
				Logger2.errorLine("SoundRecordView - Back "+ e);
			}
		}
	}
}
