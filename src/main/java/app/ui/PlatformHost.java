/*
 * Connects the Android activity to the app's screens and widgets, keeping one static instance per
 * activity. The constructor gathers system services, creates the wake locks and picks a display
 * density tier. setCurrentScreen stores the default screen and runs run on the UI thread. run
 * closes any other loading dialog, then activates, focuses or shows the screen depending on what
 * its view is. Widget calls take effect only while currentView is a WidgetHost; otherwise they do
 * nothing, or return -1, false or null.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import javax.microedition.midlet.MIDlet;

import app.util.Logger2;
import shared.onyx.microedition.lcdui.HitTester;
import shared.onyx.microedition.lcdui.Marker;
import shared.onyx.microedition.lcdui.SwitchListener;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.WidgetSystemState;

public class PlatformHost implements SwitchListener, Runnable {
	
	Activity activity;
	WidgetContract defaultScreen;
	WidgetContract pendingScreen;
	public View currentView;
	/**
	 * Captured on the thread that constructs the object, so isUiThread is correct only if
	 * construction happens on the UI thread.
	 */
	public Thread uiThread = Thread.currentThread();
	public boolean dialogShowing;
	Vibrator vibrator;
	PowerManager powerManager;
	PowerManager.WakeLock dimLock;
	PowerManager.WakeLock brightLock;
	PowerManager.WakeLock screenLock;
	public Display display;
	public Toast toast;
	public int densityTier;
	
	public static PlatformHost instance;
	
	public static PlatformHost getInstance(MIDlet activity)
	{
		// A new instance is made when a different activity is passed; a null activity returns the
		// existing instance, which may itself be null.
		if(activity != null && (instance == null || instance.activity != activity))
		{
			instance = new PlatformHost(activity);
		}
		return instance;
	}
	
	public PlatformHost(MIDlet activity)
	{
		this.activity = activity;
		vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		powerManager = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
		// Dim and bright locks are driven by setWakeLockMode; the full lock that also wakes the
		// screen is driven by setKeepScreenOn.
		dimLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ape:DimTag");
		brightLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ape:BrightTag");
		screenLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | 
				PowerManager.ACQUIRE_CAUSES_WAKEUP, "ape:ScreenTag");
		
		Window window = this.activity.getWindow();
		// System bar colouring is applied only from API level 26.
		if (window != null && Build.VERSION.SDK_INT >= 26) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setNavigationBarColor(Color.BLACK);
			window.setStatusBarColor(Color.BLACK);
		}
		float density = activity.getResources().getDisplayMetrics().density;

		// Uses the longer side of the display, so a 1080 by 2340 screen counts as 2340 in either
		// orientation.
		int height = display.getHeight() > display.getWidth()? display.getHeight() : display.getWidth();
		
		// For example, 2340 at density 2.75 gives tier 6 and text size level 3. A long side of 480
		// gives tier 2 and leaves the text size level unchanged.
		if (height < 400) {
			densityTier = 1;
		} else if (height < 600) {
			densityTier = 2;
		} else { 
			if (density > 1.7f && height > 2000) {
				densityTier = 6;
				TextPaint.setSizeLevel(3);
			} else if (density > 1.7f && height > 1500) {
				densityTier = 5;
				TextPaint.setSizeLevel(3);
			} else if (density > 1.7f && height > 900) {
				densityTier = 4;
				TextPaint.setSizeLevel(3);
			} else {
				densityTier = 3;
				TextPaint.setSizeLevel(2);
			}
		}
	}

	public void setWidgetTouchListener(HitTester touchWidget) {
		if (currentView instanceof WidgetHost) {
			WidgetHost host = (WidgetHost)currentView;
			host.setWidgetSystemTouchListener(touchWidget);
		}
	}

	public void showDialogScreen(final WidgetContract dialog) {
		if (dialog != null) {
			dialog.getView();
		}
		MIDlet.loadingDialog = dialog;
		// A dialog not yet shown is requested from the activity as dialog 0; one already shown
		// only has its content view redrawn.
		if (dialog != null) {
			if (!dialog.isShown()) {
				activity.showDialog(0);
			} else {
				Object dlg = MIDlet.loadingDialog.getContentView();
				View d = (View)dlg;
				if (d != null) d.invalidate();
			}
		}
	}

	public void focusView(Object obj)
	{
		// Does nothing when the object already has focus. A CanvasView is swapped for its layout
		// view, and the content view changes only when that view differs; focus still goes to the
		// object passed in.
		if(activity.getCurrentFocus() != obj)
		{
			View v = (View) obj;
			View handleView = v;
			if (v instanceof CanvasView) {
				CanvasView canvasView = (CanvasView) v;
				handleView = canvasView.getLayoutView();
			}
			if (currentView != handleView)
			{
				activity.setContentView(handleView);
				currentView = handleView;
			}
			v.requestFocus();
		}
	}
	
	public void set3dButtons(final boolean threeDMode) {
		if (currentView instanceof WidgetHost) {
			// From another thread the call is posted, and currentView is read again when the
			// posted task runs.
			if (!isUiThread()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((WidgetHost)currentView).set3dButtonModus(threeDMode);
					}
				});			
			} else {
				((WidgetHost)currentView).set3dButtonModus(threeDMode);
			}
		}
	}
	
	public void setWidgetMode(final int mode) {
		if (currentView instanceof WidgetHost) {
			WidgetHost host = (WidgetHost)currentView;
			host.setViewMode(mode);
		}
	}

	public boolean vibrate(int md) {
		vibrator.vibrate(md);
		return true;
	}

	public void setKeepScreenOn(boolean bln) {
		// Each call first releases any held lock and clears the lock-screen flags. It then
		// reacquires only when asked and the user is not leaving, so two true calls release and
		// reacquire.
		if (screenLock.isHeld()) {
			screenLock.release();
			Window window = activity.getWindow();
			if (window != null) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}
		if (bln && !MIDlet.isUserLeaving()) {
			screenLock.acquire();
			Window window = activity.getWindow();
			if (window != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}
	}
	
	public void onEvent(ListItem item) {

	}

	public void onBackground(boolean pause) {
	}

	@Override
	public void onToggled(boolean switchIsOn) {
		if (currentView instanceof WidgetHost) {
			WidgetHost host = (WidgetHost)currentView;
			host.setOverlayVisible(switchIsOn);
		}
	}

	/**
	 * The widget is resolved to a view: the widget itself, or its contract's view. It is shown and
	 * anchored FIRST only when currentView is a WidgetHost; any exception is logged with the
	 * widget id.
	 */
	public void addWidget(Widget w, boolean left) {
		if (w != null) {
			try {
				View wv = null;
				if (w instanceof View) {
					wv = (View)w;
				} else if (w instanceof WidgetContract) {
					wv = (View)((WidgetContract)w).getView();
				}
				if (wv != null) {
					if (currentView instanceof WidgetHost) {
						WidgetHost host = (WidgetHost)currentView;
						host.showWidget(wv, left);
						w.setAnchor(Marker.FIRST);
					}
				}
			} catch (Exception ex) {
				Logger2.logErrorDetail("add Widget failed! '"+ex.getMessage()+"' " + w.getWidgetId(), ex);
			}
		}
	}

	public void runOnUiThread(Runnable run) {
		activity.runOnUiThread(run);
	}

	public boolean setWakeLockMode(int mode) {
		// Mode 0 releases both locks, 1 keeps only dim, 2 keeps only bright, and any other mode
		// changes nothing; the result is always true.
		switch(mode) {
			case 0:
				if (dimLock.isHeld()) dimLock.release();
				if (brightLock.isHeld()) brightLock.release();
				break;
			case 1:
				if (brightLock.isHeld()) brightLock.release();
				if (!dimLock.isHeld()) dimLock.acquire();
				break;
			case 2:
				if (dimLock.isHeld()) dimLock.release();
				if (!brightLock.isHeld()) brightLock.acquire();
				break;
			default:
				break;
		}
		return true;	
	}

	public int getScreenHeight(int maxUnitCount) {
		return display.getHeight();
	}

	public int getScreenWidth(int maxUnitCount) {
		return display.getWidth();
	}

	public WidgetContract getCurrentScreen() {
		// Order of choice: loading dialog first, then the focused view if it is a WidgetContract,
		// then the default screen.
		WidgetContract watch  = MIDlet.loadingDialog;
		if (watch != null) return watch;
		Object focused = activity.getCurrentFocus();
		if (focused != null && focused instanceof WidgetContract) {
			return (WidgetContract)focused;
		} else {
			return defaultScreen;
		}
	}
	
	public int getWidgetMode() {
		int mode = -1;
		if (currentView instanceof WidgetHost) {
			WidgetHost host = (WidgetHost)currentView;
			mode = host.getCurrentWidgetMode();
		}
		return mode;
	}
	
	public WidgetSystemState getWidgetState() {
		WidgetSystemState model = null;
		if (currentView instanceof WidgetHost) {
			WidgetHost host = (WidgetHost)currentView;
			model = new WidgetSystemState();
			model.CurrentWidgetMode = host.getCurrentWidgetMode();
			model.CurrentWidgetId = host.getCurrentWidgetId();
		}
		return model;
	}
	
	public boolean isWidgetActive() {
		boolean active = false;
		if (currentView instanceof WidgetHost) {
			WidgetHost host = (WidgetHost)currentView;
			active = host.isPagerVisible();
		}
		return active;
	}
	
	public boolean containsWidget(Widget widget) {
		boolean active = false;
		if (currentView instanceof WidgetHost) {
			WidgetHost host = (WidgetHost)currentView;
			active = host.isCurrentWidget(widget);
		}
		return active;
	}

	public boolean isPowerSaveMode() {
		// The SDK check comes first because PowerManager.isPowerSaveMode exists only from API
		// level 21.
		return Build.VERSION.SDK_INT >= 21 && powerManager != null && powerManager.isPowerSaveMode();
	}
	
	public boolean isUiThread() {
		return uiThread == Thread.currentThread();
	}

	/**
	 * Mirrors addWidget, but anchors SECOND and has no exception handling.
	 */
	public void removeWidget(Widget w) {
		if (w != null) {
			View wv = null;
			if (w instanceof View) {
				wv = (View)w;
			} else if (w instanceof WidgetContract) {
				wv = (View)((WidgetContract)w).getView();
			}
			if (wv != null) {
				if (currentView instanceof WidgetHost) {
					WidgetHost host = (WidgetHost)currentView;
					host.removeWidget(wv);
					w.setAnchor(Marker.SECOND);
				}
			}
		}
	}

	@Override
	public void run() {
		if (instance == null) return;
		// A pending screen equal to the new default is dropped; any other pending screen stays.
		if (pendingScreen == defaultScreen) pendingScreen = null;
		// Closes the loading dialog unless it is the default screen itself; removeDialog(0)
		// matches the showDialog(0) used in showDialogScreen.
		if (MIDlet.loadingDialog != null && MIDlet.loadingDialog != defaultScreen) {
			MIDlet.loadingDialog.close();
			activity.removeDialog(0);
			MIDlet.loadingDialog = null;
		}
		WidgetContract screen = defaultScreen;
		Object o = (screen != null? screen.getView() : null);
		// Activity screens are skipped. A Widget is activated only if not already focused, a plain
		// View is focused, and a Dialog is shown only while dialogShowing is false.
		if (!(screen instanceof Activity)) {
			if (o instanceof Widget) {
				if (activity.getCurrentFocus() != o) ((Widget)o).activate();
			} else if (o instanceof View) {
				focusView(o);
			} else if (!dialogShowing && (o instanceof Dialog)) {
				showDialogScreen(screen);
			}
		}
	}
	
	/**
	 * The message dialog becomes current right away, while the screen is only stored as pending.
	 */
	public void showScreen(MessageDialog dlgc, WidgetContract screen) {
		setCurrentScreen(dlgc);
		pendingScreen = screen;
	}
	
	public void setCurrentScreen(WidgetContract screen) {
		defaultScreen = screen;
		// logs the caller's stack trace when a Form or List is passed
		if (screen instanceof LabeledItem || screen instanceof StyledItem) {
			// The exception is thrown and caught at once just to log the caller's stack trace; the
			// screen is still set.
			try {
				throw new RuntimeException("Please do not use setCurrent(...) for Form and List, use showDisplayable(...) instead!");
			} catch (Exception ex) {
				Logger2.logErrorDetail("Invalid Displayable "+screen, ex);
			}
		}
		if (!isUiThread()) {
			activity.runOnUiThread(this);
		} else {
			run();
		}
	}

	public void restoreState(WidgetSystemState state) {
		if (currentView instanceof WidgetHost) {
			WidgetHost host = (WidgetHost)currentView;
			// A null state leaves the host unchanged.
			if (state != null) {
				host.setViewMode(state.CurrentWidgetMode);
				host.setCurrentWidgetById(state.CurrentWidgetId);
			}
		}
		
	}
	
}
