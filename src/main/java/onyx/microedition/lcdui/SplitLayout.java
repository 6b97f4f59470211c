/*
 * Places an up and a down icon button in the bottom-right corner of a RelativeLayout and keeps the
 * current mode, 0 to 2, in the static visibleMode that TitleBar.getVisibleMode also reads. The up
 * button lowers the mode, but not below 0. The down button raises it, but not above 2. Each then
 * calls onModeChanged with the new value. applyMode turns a mode into button visibility, and
 * splitEnabled folds modes 1 and 2 into mode 1. onSizeChanged posts the button layout to the
 * view's queue; the constructor calls it once with the display size.
 */
package onyx.microedition.lcdui;

import android.graphics.Color;
import android.os.Build;
import android.view.Display;
import android.widget.RelativeLayout;

import app.draw.AppState;
import app.platform.AppInitializer;
import app.ui.PlatformHost;
import app.ui.StateToggle;
import app.util.BackgroundStyle;
import app.util.BoxSpec;

import javax.microedition.midlet.MIDlet;

public class SplitLayout extends RelativeLayout {
    public boolean splitEnabled;
    /**
     * Static, so one mode value is shared by every SplitLayout instance; it starts at 0.
     */
    private static int visibleMode;

    private StateToggle upButton;
    private StateToggle downButton;
    /**
     * Read once when the class loads; its width sets both sides of each button.
     */
    private static final BoxSpec iconTheme = AppInitializer.getSettings().getSettings().icon;
    private static final BackgroundStyle iconTint = BackgroundStyle.SMALL_WHITE;
    private static final int iconPx = iconTheme.width;
    private int buttonWidth;
    private int buttonHeight;

    public static int getVisibleMode(){
        return visibleMode;
    }

    public SplitLayout() {
        super(MIDlet.getContext());
        Display display = PlatformHost.getInstance((MIDlet) MIDlet.getContext()).display;


        // Height excludes MIDlet.navigationBarHeight, so the buttons sit that far above the display's bottom edge.
        final int h = display.getHeight() - MIDlet.navigationBarHeight;
        final int w = display.getWidth();

        upButton = new StateToggle("splitvert_up.svg",  "splitvert_up.svg", iconTheme, iconTint) {
            @Override
            public void onEmptyClick(){
                MIDlet.playClickSound();
                if(visibleMode > 0){
                    visibleMode--;
                }
                onModeChanged(visibleMode);
            }
        };
        downButton = new StateToggle("splitvert_down.svg", "splitvert_down.svg", iconTheme, iconTint) {
            @Override
            public void onEmptyClick(){
                MIDlet.playClickSound();
                if(visibleMode < 2){
                    visibleMode++;
                }
                onModeChanged(visibleMode);

            }
        };

        buttonWidth = iconPx;
        buttonHeight = buttonWidth;

        // Below Android O the white-then-transparent step is skipped and the background is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            clearBackgroundLater();
        }
        // Old and new sizes are equal here, so the posted check places the buttons only when
        // MIDlet.statusBarHeight is 0; otherwise they are placed by a later size change that
        // passes the check.
        onSizeChanged(w, h, w, h);
    }

    public void onModeChanged(int i) {
        throw null;
    }

    // White background at start, made transparent on the UI thread after a delay
    private void clearBackgroundLater() {
        setBackgroundColor(Color.WHITE);
        // Waits up to ten 500 ms steps, leaving early once AppState.hasDrawn is set, then 500 ms
        // more, so the delay is 1 to 5.5 seconds.
        new Thread() {
            public void run() {
                try {
                    int attempts = 0;
                    while(attempts < 10) {
                        Thread.sleep(500);
                        if(AppState.hasDrawn) break;
                        attempts++;
                    }
                    Thread.sleep(500);
                    // The background change is posted to the UI thread because this runs on a
                    // plain thread; if PlatformHost.instance is null or the thread is interrupted,
                    // the background stays white.
                    if(PlatformHost.instance != null){
                        PlatformHost.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setBackgroundColor(Color.TRANSPARENT);
                            }
                        });
                    }
                    return;
                } catch (InterruptedException ignored) {
                }
            }
        }.start();
    }

    public void refresh() {
        // Reapplies the stored mode, e.g. after splitEnabled has changed.
        applyMode(visibleMode);
    }

    public void applyMode(int mode) {
        // With splitEnabled, a request for mode 1 or 2 becomes mode 1 with only the up button
        // showing; without it, a mode outside 0 to 2 is stored but changes no visibility.
        if (splitEnabled && (mode == 2 || mode == 1)) {
            upButton.getView().setVisibility(VISIBLE);
            downButton.getView().setVisibility(INVISIBLE);
            visibleMode = 1;
            return;
        }
        visibleMode = mode;
        switch(visibleMode) {
            case 0:
                upButton.getView().setVisibility(INVISIBLE);
                downButton.getView().setVisibility(VISIBLE);
                break;
            case 1:
            	upButton.getView().setVisibility(VISIBLE);
            	downButton.getView().setVisibility(VISIBLE);
                break;
            case 2:
                upButton.getView().setVisibility(VISIBLE);
                downButton.getView().setVisibility(INVISIBLE);
                break;
        }
    }

    @Override public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

        post(new Runnable() { @Override public void run() {
            // With one side unchanged, relayout only if a side changed by exactly MIDlet.statusBarHeight
            if(h == oldh || w == oldw) {
                // A size change with a side off by MIDlet.statusBarHeight still relayouts; with both sides
                // unchanged this only happens when MIDlet.statusBarHeight is 0.
                if(h - MIDlet.statusBarHeight != oldh
                        && h + MIDlet.statusBarHeight != oldh) {
                    if(w - MIDlet.statusBarHeight != oldw
                            && w + MIDlet.statusBarHeight != oldw) {
                        return;
                    }
                }
            }
            // Both buttons are removed before being re-added with new params, because addView
            // rejects a view that already has a parent.
            removeView(upButton.getView());
            removeView(downButton.getView());

            int topMargin;

            // E.g. buttonHeight 100 on a 600x1000 layout: nudge 30, up top margin 830, both left
            // margins 494, down top margin 927 and bottom margin -36, so the down button runs 27
            // px past the bottom edge.
            final int nudge = buttonHeight * 3 / 10;
            {

                topMargin = h - buttonHeight * 2 + nudge;
                RelativeLayout.LayoutParams upParam =
                    new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                upParam.leftMargin = w - buttonWidth - (6);
                upParam.topMargin = topMargin;
                addView(upButton.getView(), upParam);
            }
            int sft=-(buttonHeight/3);
            {
                topMargin = h - buttonHeight + nudge - 3;

                RelativeLayout.LayoutParams downParam =
                    new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                downParam.leftMargin = w - buttonWidth - (6);
                downParam.topMargin = topMargin;
                downParam.bottomMargin=sft-3;
                addView(downButton.getView(), downParam);

            }
            // A relayout from a known previous size resets to mode 0; a layout from an old width
            // or height of 0 keeps the current mode.
            if(oldh != 0 && oldw != 0) {
            	applyMode(0);
            }
        }});
    }


}
