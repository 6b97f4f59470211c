/*
 * Shows and hides a WidgetContract according to its visualisation mode, and places an AnimatedView
 * popup over the current host view. showForMode and dismissForMode branch on the mode's root: null
 * or empty, widget display, or transparent overlay. An instance wraps an anchor view. layoutPopup
 * colors the anchor and sets its margins, creates the popup on first use, and sets the popup's
 * padding, translation and animations by anchor mode and API level. It then adds the popup to the
 * current FrameLayout if it is not attached yet. showAt builds a ScaleFromTopLeft layout whose
 * bottom padding carries the vertical offset and hands it to layoutPopup.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.util.LayoutOptions;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.VisualisationUtil;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.items.BaseItem;
import shared.onyx.microedition.lcdui.items.StatefulItem;

import javax.microedition.midlet.MIDlet;

public class OverlayHolder {

    /**
     * Null or empty mode calls onShow; widget mode activates the widget if there is one;
     * transparent overlay attaches the unit using the handle and count of c. Any other mode does
     * nothing.
     */
    public static void showForMode(WidgetContract wu, BaseItem c) {

        Visualisation mode = wu.getVisualisationMode();
        if (mode == null || mode.sameRootAs(Visualisation.EMPTY)) {
            wu.onShow();
        } else if (mode.sameRootAs(Visualisation.DISPLAY_AS_WIDGET)) {
            Widget widget = wu.getWidget();
            if (widget != null) {
                widget.activate();
            }
        } else if (mode.sameRootAs(Visualisation.TRANSPARENT_OVERLAY)) {
            wu.attachTo(StatefulItem.handleOf(c), StatefulItem.countOf(c), VisualisationUtil.overlayOf(mode));
        }
    }

    /**
     * Mirrors showForMode for hiding: onHide for null or empty, show() on the widget for widget
     * mode, invalidate for an overlay, nothing otherwise.
     */
    public static void dismissForMode(WidgetContract wu) {

        Visualisation mode = wu.getVisualisationMode();
        if (mode == null || mode.sameRootAs(Visualisation.EMPTY)) {
            wu.onHide();
        } else if (mode.sameRootAs(Visualisation.DISPLAY_AS_WIDGET)) {
            Widget widget = wu.getWidget();
            if (widget != null) {
                widget.show();
            }
        } else if (mode.sameRootAs(Visualisation.TRANSPARENT_OVERLAY)) {
            wu.invalidate();
        }
    }

    private View anchorView;
    /**
     * Created on the first getPopup call and reused for every layout.
     */
    private AnimatedView popup;

    public OverlayHolder(View anchor) {
        this.anchorView = anchor;
    }

    public OverlayHolder(WidgetContract displayUnit) {
        // The anchor is null when the content view is not an Android View; layoutPopup then skips
        // anchor styling.
        this((displayUnit.getContentView() instanceof View) ? (View) displayUnit.getContentView() : null);
    }

    /**
     * Picks animations for the pre-Honeycomb path; a null layout or any other anchor mode gets the
     * scale animation.
     */
    private PageAnimations animationFor(LayoutOptions layout) {
        if (layout != null) {
            if (layout.getAnchor() == LayoutOptions.AnchorMode.ShiftFromTop) {
                return PageAnimations.slideHorizontal();
            }
            if (layout.getAnchor() == LayoutOptions.AnchorMode.ShiftFromBottom) {
                return PageAnimations.slideVertical(layout.getX());
            }
        }
        return PageAnimations.scaleAnimations();
    }

    public AnimatedView getPopup() {
        if (popup == null) {
            // Returns the same popup on each call, so layoutPopup adds it to a parent only while
            // it has none.
            popup = new AnimatedView(anchorView);
            popup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return popup;
    }

    public void hidePopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void layoutPopup(LayoutOptions layout) {
        if (anchorView != null) {
            if (layout != null) {
                if (layout.getTag() != null) { // its a colour
                    anchorView.setBackgroundColor(layout.getTag());
                } else if (layout.isFlag()) {
                    // A flagged layout gets opaque white; the others get a translucent white.
                    anchorView.setBackgroundColor(0xFFFFFFFF);
                } else {

                    anchorView.setBackgroundColor(0xD0FFFFFF);

                }
            } else {
                anchorView.setBackgroundColor(0xD0FFFFFF);
            }
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
            // set margins to include padding
            if (params != null) {
                params.setMargins(layout.getPaddingLeft(), 0, layout.getPaddingRight(), 0);
            }
        }

        FrameLayout parent = null;
        // Only a FrameLayout current view can host the popup; otherwise the popup is configured
        // but not attached.
        View current = PlatformHost.instance.currentView;
        if (current instanceof FrameLayout) {
            parent = (FrameLayout) current;
        }

        AnimatedView pop = getPopup();
        // getY and setTranslationY need Honeycomb; older versions use margins and getTop instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (layout.getAnchor() == LayoutOptions.AnchorMode.ScaleFromTopLeft || layout.getAnchor() == LayoutOptions.AnchorMode.ShiftFromTop) {
                float commandpos = parent != null ? parent.getY() : 0;
                int h = MIDlet.getWidth2();
                int ch = h - (int) commandpos;
                ch -= layout.getPaddingBottom();
                // Half of what remains after the parent's y and the bottom padding becomes bottom
                // padding, e.g. 800 - 100 - 60 = 640 gives 320.
                ch = ch / 2;
                // A positive x instead reserves x plus a scaled 10, e.g. 800 - 60 - 100 - 200 - 10
                // = 430 when scaleInt(10) is 10.
                if (layout.getX() > 0) {
                    ch = MIDlet.getWidth2() - layout.getPaddingBottom() - (int) commandpos;
                    ch -= layout.getX();
                    ch -= MIDlet.scaleInt(10);
                }
                // Clamped so the padding is never negative.
                if (ch < 0) {
                    ch = 0;
                }
                pop.setPadding(0, layout.getPaddingBottom(), 0, ch);
                pop.setAnimations(PageAnimations.scaleAnimations());
            } else {
                PlatformHost il = PlatformHost.getInstance((MIDlet) MIDlet.getContext());
                int h = il.display.getHeight();
                int x = layout.getX();
                // Shifts the popup down to the display height minus x and the top padding, e.g.
                // 1000 - 300 - 20 = 680.
                pop.setTranslationY(h - x - layout.getPaddingTop());
                pop.setPadding(layout.getPaddingLeft(), 0, layout.getPaddingRight(), layout.getPaddingTop());
                pop.setAnimations(PageAnimations.slideVertical(x));
            }
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, layout.getPaddingBottom(), 0, 0);
            pop.getContentView().setLayoutParams(params);
            float commandpos = parent != null ? parent.getTop() : 0;
            int h = MIDlet.getWidth2();
            int ch = h - layout.getPaddingBottom() - (int) commandpos;
            ch = ch / 2;
            pop.setPadding(0, 0, 0, ch);
            pop.setAnimations(animationFor(layout));
        }
        if (parent != null) {
            // Keeps the reused popup from being added twice.
            if (pop.getParent() == null) {
                parent.addView(pop);
            }
        }
    }

    @SuppressLint("NewApi")
    public void showAt(WidgetContract displayUnit, int yOffset, LayoutOptions layout) {
        // Vertical position of the CanvasView's parent; it stays 0 before Honeycomb or for other
        // units.
        int v = 0;
        if (displayUnit instanceof CanvasView) {
            ViewParent r = ((CanvasView) displayUnit).getParent();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                if (r instanceof ViewGroup) {
                    v = (int) ((ViewGroup) r).getY();
                }
            }
        }
        LayoutOptions p = new LayoutOptions(LayoutOptions.AnchorMode.ScaleFromTopLeft);
        // The offset travels as bottom padding, e.g. a parent at 50 and yOffset 120 give 170,
        // which layoutPopup uses as the popup's top padding.
        p.setPaddingBottom(v + yOffset);
        if (layout != null) {
            // Only x is taken from the caller's layout.
            p.setX(layout.getX());
        }
        layoutPopup(p);
    }
}
