/*
 * Holds one shared controller that owns the device screen, the layered canvas and the backlight,
 * and offers static helpers to the rest of the app. Static calls reach the UI thread through the
 * screen's displayable, and delayed work runs as a timer task that posts back onto the UI thread
 * when it fires. The screen must be created first, by init directly or lazily through getScreen
 * when the app is a MIDlet. initSettings then registers the display, track and 3D properties and
 * creates the canvas. The controller is also the property callback for "display light", turning
 * its value into backlight on/off and a level.
 */
package app.ui2;

import app.core.BacklightController;
import app.core.PropertyManager;
import app.draw.CanvasTransforms;
import app.location2.HeadingTracker;
import app.scene.GameScreen;
import app.ui.ActionLabel;
import app.ui.TextPaint;
import app.ui.PlatformHost;
import app.ui.ProgressToast;
import app.ui.WidgetContract;
import app.util.ArrayOptionSet;
import app.util.ElementId;
import app.util.IntRange;
import app.util.Logger;
import app.util.Logger2;
import app.util.MeasureType;
import app.util.OptionSpec;
import app.util.TaskExecutor;
import java.util.TimerTask;
import javax.microedition.midlet.MIDlet;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Widget;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import app.map4.MapComponent;

public class DisplayController2 implements Logger {
    /**
     * The one ticker now on the canvas; null means none is shown, so a second show request while
     * one exists is ignored and the old message stays.
     */
    private static ProgressToast ticker = null;

    /**
     * Set by init once the screen exists, even if creating the backlight failed.
     */
    public static boolean started = false;

    public static boolean use3D = false;
    /** Widgets such as the scale bar paint straight onto the screen instead of into a buffer image. */
    public static boolean directDraw;
    /**
     * Cleared by initSettings; while true, isMapActive reports true whatever the scales are.
     */
    public static boolean pendingRefresh;

    /**
     * Passed as the third argument to CanvasTransforms.setScreenSize by applyScreenSize.
     */
    public static int screenMode = 0;

    /**
     * Created eagerly, but destroy sets it to null and getInstance recreates it on demand.
     */
    public static DisplayController2 instance = new DisplayController2();
    static int counter = 0;

    public DisplayController deviceScreen;
    public LayerScreen canvas = null;

    public BacklightController backLight;

    public static TextPaint menuFont;


    /**
     * Drops the runnable without error when the controller, its screen or its displayable is
     * missing, so calls before init or after destroy do nothing.
     */
    public static void runOnUiThread(Runnable runOnUiThread) {
        if (instance != null && instance.deviceScreen != null && instance.deviceScreen.displayable != null) {
            DisplayController2.instance.deviceScreen.displayable.runOnUiThread(runOnUiThread);
        }
    }

    /**
     * Same guard as runOnUiThread; the delay i is in milliseconds and is handed to
     * scheduleRunnable.
     */
    public static void runDelayed(final Runnable target, int i) {
        if (instance != null && instance.deviceScreen != null && instance.deviceScreen.displayable != null) {
            instance.scheduleRunnable(target, i);
        }
    }

    /**
     * A delay of zero or less posts at once; otherwise the timer task fires on the executor thread
     * and re-posts through runOnUiThread, which checks the guard again, so the work is dropped if
     * the controller was destroyed in the meantime.
     */
    private void scheduleRunnable(final Runnable runOnUiThread, int delayMs) {
        if (delayMs <= 0) {
            deviceScreen.displayable.runOnUiThread(runOnUiThread);
            return;
        }
        TimerTask timerTask = new TimerTask() {
            public void run() {
                DisplayController2.runOnUiThread(runOnUiThread);
            }
        };

        TaskExecutor.executeAfter(timerTask, ElementId.DEFAULT_THREAD, delayMs);
    }

    /**
     * Returns the screen component, creating it from the running MIDlet if needed.
     *
     * @return The screen component.
     */
    public static DisplayController getScreen() {
        // Goes through getInstance so a destroyed controller is recreated; the screen is built
        // only when the running app is a MIDlet, otherwise the result can be null.
        DisplayController2 controller = getInstance();
        if (controller.deviceScreen == null && AppContext.getApp() instanceof MIDlet) {
            PlatformHost host = PlatformHost.getInstance((MIDlet) AppContext.getApp());
            init(host);
        }
        return controller.deviceScreen;
    }

    /**
     * Returns the singleton instance.
     *
     * @return A reference to the singleton instance.
     */
    public static DisplayController2 getInstance() {
        if (instance == null) {
            instance = new DisplayController2();
        }
        return instance;
    }

    /**
     * Return true if the map is active.
     */
    public static boolean isMapActive() {
        // True when any map component is scaled, the heading tracker's scale is nonzero, or a
        // refresh is pending.
        return MapComponent.anyScaled()
                || HeadingTracker.getScale() != 0
                || DisplayController2.pendingRefresh;
    }

    /**
     * Clears the canvas layers and drops the singleton instance.
     */
    public static void destroy() {
        // Layers are cleared before the reference is dropped; a later getInstance gives a fresh
        // controller with no screen, so getScreen would run init again.
        if (instance != null && instance.canvas != null) {
            instance.canvas.clearLayers();
        }
        instance = null;
    }

    public static boolean isTrackingActive() {
        return StatusScreen.getInstance().isConfirmed();
    }

    /**
     * Shows the contract's widget if it has one; returns false and does nothing else when the
     * contract or its widget is null.
     */
    public static boolean activateWidget(WidgetContract widgetContract) {
        if (widgetContract != null) {
            Widget widget = widgetContract.getWidget();
            if (widget != null) {
                widget.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike activateWidget, when no widget is available the contract itself becomes the screen's
     * current displayable, and false is returned.
     */
    public static boolean applyWidget(WidgetContract widgetContract) {
        if (widgetContract != null) {
            Widget widget = widgetContract.getWidget();
            if (widget != null) {
                widget.activate();
                return true;
            }
        }
        getScreen().setCurrent(widgetContract);
        return false;
    }

    /**
     * Creates the screen for the given host and sets up the backlight.
     */
    public static void init(PlatformHost app) {
        // Any earlier screen is replaced. If creating the backlight throws, the error is logged
        // and backLight keeps its old value, null on a fresh controller, which initSettings checks
        // before using it.
        DisplayController2 controller = getInstance();
        controller.deviceScreen = new DisplayController(app);

        try {
            instance.backLight = BacklightController.create(instance.deviceScreen.getDisplayable());
        } catch (Exception e) {
            Logger2.logErrorDetail(" BackLight:", e);
        }

        started = true;

        DeviceInfo info = DeviceInfo.getInstance();
        info.hasFlag(16);
    }


    public static void showCanvas() {
        DisplayController screen = getScreen();
        // Creates the screen first if needed; the canvas stays null until initSettings runs.
        screen.setCurrent(getInstance().canvas);
    }


    public static void setCurrentItem(int i) {
        StatusScreen.getInstance().setProgress(i);
    }

    public static void setStatusText(String msg) {
        StatusScreen.getInstance().setInfoText(msg);
    }

    public static void setMenuShown(boolean show) {
        // Needs instance to be non-null; does nothing unless the canvas exists and has a top
        // layer. Showing brings the canvas to the front and shows a status message, hiding clears
        // the status ticker.
        LayerScreen canvas = instance.canvas;
        GameScreen topLayer = canvas != null ? canvas.getTopLayer() : null;
        if (topLayer != null) {
            if (show) {
                instance.deviceScreen.setCurrent(instance.canvas);
                StatusScreen.getInstance().showMessage(StringTable.e);
            } else {
                StatusScreen.getInstance().clearTicker();
            }
        }
    }

    /**
     * Sets or removes the ticker on the canvas.
     */
    public static void setTicker(final boolean show, final String msg) {
        // The null test is repeated inside the posted runnable because the controller can be
        // destroyed before that code runs on the UI thread.
        if (instance == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                if (instance != null && instance.canvas != null) {

                    /* Show the ticker */
                    if (show && (ticker == null)) {
                        ticker = new ProgressToast(msg);
                        instance.canvas.setTicker(ticker);
                    }

                    /* Hide the ticker... */
                    if (!show && (ticker != null)) {
                        instance.canvas.setTicker(null);
                        ticker = null;
                    }
                }
            }
        });
    }

    /**
     * Plain (style 0) and bold (style 1) fonts for each of the three sizes, created once when the
     * class loads.
     */
    public static final TextPaint plainFontA = TextPaint.create(0, 0, TextPaint.SMALL_SIZE);
    public static final TextPaint boldFontA = TextPaint.create(0, 1, TextPaint.SMALL_SIZE);
    // Style 4 fonts are created but not kept.
    static {
        TextPaint.create(0, 4, TextPaint.SMALL_SIZE);
    }

    public static final TextPaint plainFontB = TextPaint.create(0, 0, TextPaint.MEDIUM_SIZE);
    public static final TextPaint boldFontB = TextPaint.create(0, 1, TextPaint.MEDIUM_SIZE);
    static {
        TextPaint.create(0, 4, TextPaint.MEDIUM_SIZE);
    }

    public static final TextPaint plainFontC = TextPaint.create(0, 0, TextPaint.LARGE_SIZE);
    public static final TextPaint boldFontC = TextPaint.create(0, 1, TextPaint.LARGE_SIZE);
    static {
        TextPaint.create(0, 4, TextPaint.LARGE_SIZE);
    }

    public static int[] checksums = {-1594875664};
    public static int checkValue = 342120;

    /**
     * Backlight
     */
    @Override
    public void log(String key) {
        // Only the "display light" key is handled. "false" or "0" turns the backlight off, "1"
        // sets level 50 and turns it on, and any other value, including null, sets level 100 and
        // turns it on. A backlight must exist.
        if (key.equals("display light")) {
            String value = PropertyManager.getInstance().getString(key);
            if ("false".equals(value) || "0".equals(value)) {
                instance.backLight.disableBacklight();
            } else if ("1".equals(value)) {
                instance.backLight.setLevel(50);
                instance.backLight.enableBacklight();
            } else {
                instance.backLight.setLevel(100);
                instance.backLight.enableBacklight();
            }
        }
    }

    public void applyBacklightDefault() {
        try {
            // Any exception from the callback, such as when no backlight was created, is logged
            // instead of thrown.
            log("display light");
        } catch (Exception e) {
            Logger2.errorLine("backLightDefault() " + e);
        }
    }

    public void refreshBacklight() {
        // Assumes init created a backlight.
        instance.backLight.enableBacklight();
    }

    private static TextPaint createItemFont(int size) {
        try {
            // Bold (style 1) is chosen whenever the key exists, whatever its value, and also when
            // the lookup throws; only a missing key gives plain (style 0).
            if (!PropertyManager.getInstance().contains("men.cur.item.bold")) {
                return TextPaint.create(0, 0, size);
            }
        } catch (Exception ignored) {
        }
        return TextPaint.create(0, 1, size);
    }


    public static ActionLabel titleStyle = new ActionLabel(StringTable.H, 2, 1);
    public static ActionLabel bodyStyle = new ActionLabel(StringTable.k, 4, 2);


    public void initSettings() {
        pendingRefresh = false;

        // A level of -1 registers an option whose default is the device status text. Any other
        // level, or no backlight, registers a list option from StringTable.v4 with default "0",
        // which log treats as off.
        boolean backLightSupported = backLight != null && backLight.getLevel() == -1;
        if (backLightSupported) {
            PropertyManager.getInstance().putWithCallback(
                    "display light", DeviceInfo.getInstance().statusText,
                    new OptionSpec(MeasureType.DISPLAY, 2, 2,
                            StringTable.t4, StringTable.u4, OptionSpec.NO_VALIDATOR, this));

        } else {
            PropertyManager.getInstance().putWithCallback(
                    "display light", "0",
                    new OptionSpec(MeasureType.DISPLAY, 3, 2, StringTable.t4, StringTable.u4,
                            new ArrayOptionSet(StringTable.v4), this));

        }
        // Applies the stored value at once; skipped without a backlight because log uses it.
        if (backLight != null) {
            log("display light");
        }

        String defaultBold = "true";
        // Default "true"; since createItemFont only tests whether the key exists, the menu fonts
        // below come out bold.
        PropertyManager.getInstance().putWithCallback(
                "men.cur.item.bold", defaultBold,
                new OptionSpec(MeasureType.DISPLAY, 2, 170, StringTable.D5, StringTable.E5));

        // Only the small font is kept, as menuFont; the medium and large results are not stored.
        menuFont = createItemFont(TextPaint.SMALL_SIZE);
        createItemFont(TextPaint.MEDIUM_SIZE);
        createItemFont(TextPaint.LARGE_SIZE);

        PropertyManager.getInstance().putWithCallback(
                "trk.prepath", "true",
                new OptionSpec(MeasureType.TRACK, 2, 2, StringTable.X3, StringTable.Y3, null, PropertyManager.logListener));

        PropertyManager.getInstance().putWithCallback(
                "trk.navigation", "2",
                new OptionSpec(MeasureType.TRACK, 3, 2, StringTable.a4, StringTable.b4,
                        new ArrayOptionSet(StringTable.Z3), PropertyManager.logListener));

        // The canvas must exist before use3D can be read from it and the 3D properties below are
        // registered.
        canvas = new LayerScreen();

        use3D = canvas.supports3D();
        // 3D
        PropertyManager.getInstance().putWithCallback("prop_3d_usecache", "true",
                new OptionSpec(MeasureType.VIEW_3D, 2, 2, StringTable.g4, StringTable.h4, null, null));
        // Height factor from 50 to 200 in steps of 5, shown with a percent suffix, default 100.
        IntRange heightRange = IntRange.create(50, 200, 5);
        heightRange.withSuffix("%");
        PropertyManager.getInstance().putWithCallback("prop_3d_heightfactor", "100",
                new OptionSpec(MeasureType.VIEW_3D_SCALE, 3, 2, StringTable.i4, StringTable.j4,
                        heightRange, null));
        PropertyManager.getInstance().putWithCallback("prop_3d_shadow_dist", "true",
                new OptionSpec(MeasureType.VIEW_3D, 2, 2, StringTable.m4, StringTable.n4, null, PropertyManager.logListener));
        // Frame-rate ranges: 5 to 30 for normal view with default 20, and 2 to 20 for navigation
        // with default 10.
        PropertyManager.getInstance().putWithCallback("prop_3d_fps_normal", "20",
                new OptionSpec(MeasureType.VIEW_3D, 3, 2, StringTable.o4, StringTable.p4,
                        IntRange.create(5, 30, 1), null));
        PropertyManager.getInstance().putWithCallback("prop_3d_fps_navigation", "10",
                new OptionSpec(MeasureType.VIEW_3D, 3, 2, StringTable.q4, StringTable.p4,
                        IntRange.create(2, 20, 1), null));

        // The not-supported flag is only registered when the canvas has no 3D support.
        if (!use3D) {
            PropertyManager.getInstance().putWithCallback("prop_3d_notsupported", "false",
                    new OptionSpec(MeasureType.VIEW_3D, 2, 2, StringTable.k4, StringTable.l4, null, null));
        }
    }


    /**
     * Passes the canvas size and screen mode to the viewport.
     */
    public void applyScreenSize() {
        // Needs the canvas created by initSettings.
        CanvasTransforms.setScreenSize(
                canvas.getScreenWidth(),
                canvas.getScreenHeight(),
                DisplayController2.screenMode);
    }

    public final int getTopOffset() {
        // Canvas height, or 0 when there is no canvas.
        return instance.canvas != null ? instance.canvas.getScreenHeight() : 0;
    }


    /**
     * Returns the larger of the canvas height and width, or 0 when there is no canvas.
     */
    public final int getHeightMax() {
        if (instance.canvas == null) {
            return 0;
        }
        // For example, a canvas 240 wide and 320 high gives 320.
        return Math.max(instance.canvas.getScreenHeight(), instance.canvas.getScreenWidth());
    }

    public final int getMinOffset() {
        // Canvas width, or 0 when there is no canvas.
        return instance.canvas != null ? instance.canvas.getScreenWidth() : 0;
    }
}
