/*
 * Shows a diagram of one track as a titled widget. Before Honeycomb it is a single TrackView; from
 * Honeycomb on it is a ProfileView split into label, chart and legend layers, with the chart
 * inside a ZoomScrollView and a floating button that animates zoom in and out. The whole content
 * is rebuilt on every setTrack and setBounds call, and any action on the graph settings triggers
 * setBounds again. Positions passed to setPos are applied at once when canClose() is true;
 * otherwise they are kept pending and the TrackView applies them in beforeDraw.
 */
package app.widgets;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.core.IconLoader;
import app.navigation.TrackView;
import app.navigation.graph.GraphSettings;
import app.navigation.graph.ProfileView;
import app.geo.Coordinate;
import app.util.BackgroundStyle;
import app.track.Track;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.CanvasView;
import app.ui.WidgetContract;
import app.ui.WidgetHost;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.TitleBar;
import onyx.microedition.lcdui.ZoomScrollView;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Marker;

@SuppressLint("ViewConstructor")
public class PagerDiagramView extends TitleBar implements ActionListener {

    /**
     * Present only after the pre-Honeycomb build; null otherwise.
     */
    private TrackView diagramView;
    /**
     * Graph settings recreated on each setTrack and passed to every new ProfileView.
     */
    private GraphSettings trackScene;
    private Track track;

    /**
     * Target zoom for the button, at least 2. Example: base distance 10000 gives 5; 3000 gives
     * 1.5, raised to 2.
     */
    private float computeMinScale() {
        float minScale = track.stats.getBaseDistance() / 2000F;
        if (minScale < 2)
            minScale = 2;
        return minScale;
    }


    private void updateContentView() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
            setContentView( buildDiagramView());
        else
            setContentView(buildZoomLayout());
    }

    private View buildZoomLayout() {

        // Replaced on every rebuild, so earlier layers and selections are discarded.
        trackViewport = new ProfileView( track, trackScene);

        final CanvasView chartLayer =  trackViewport.getChartLayer();
        // The chart gets the screen width left over after the label column's reserved width.
        chartLayer.setMinimumWidth(screenWidth - trackViewport.getReservedWidth());

        final View labelLayer =  trackViewport.getLabelLayer();
        labelLayer.setMinimumWidth(trackViewport.getReservedWidth());

        final CanvasView legendLayer = trackViewport.getLegendLayer();

        final FrameLayout zoomContainer = new FrameLayout(MIDlet.getContext());
        final LinearLayout contentRow = new LinearLayout(MIDlet.getContext());
        final LinearLayout contentColumn = new LinearLayout(MIDlet.getContext());
        contentColumn.setOrientation(LinearLayout.VERTICAL);

        final Drawable zoomInIcon = new BitmapDrawable(MIDlet.getContext().getResources(), IconLoader.loadIconFor( IconLoader.defaults.icon, BackgroundStyle.WHITE,"lupe1.svg").mBitmap);
        final Drawable zoomOutIcon = new BitmapDrawable(MIDlet.getContext().getResources(), IconLoader.loadIconFor( IconLoader.defaults.icon, BackgroundStyle.WHITE, "lupe2.svg").mBitmap);

        final ImageButton zoomButton = new ImageButton(getContext());
        // Alpha runs from 0 to 255, so 48 keeps the icons faint over the chart.
        zoomInIcon.setAlpha(48);
        zoomOutIcon.setAlpha(48);
        setButtonBackground(zoomButton, zoomInIcon);

        // On each scale change the chart's minimum width follows the page size. A view width equal
        // to that page size means it is not zoomed, so the zoom-in icon returns; otherwise the
        // zoom-out icon is set only on the first change after zooming, guarded by zoomedIn. The
        // scale is then passed on to the ProfileView.
        final ZoomScrollView zoomView = new ZoomScrollView() {
            @Override
            public void onScaleChanged(final double scale, final int maxPageSize) {
                chartLayer.setMinimumWidth(maxPageSize);
                chartLayer.onStart();
                super.onScaleChanged(scale, maxPageSize);
                if (getWidth() == maxPageSize) {
                    setButtonBackground(zoomButton, zoomInIcon);
                    zoomedIn = false;
                }
                else
                if (!zoomedIn) {
                    setButtonBackground(zoomButton, zoomOutIcon );
                    zoomedIn = true;
                }
                applyZoom(scale);
            }
        };

        final float minScale = computeMinScale();
        // Pinch zoom can reach twice the button's zoom level, e.g. 10 when minScale is 5.
        zoomView.setMaxScale(minScale * 2);
        final ValueAnimator zoomInAnim = ValueAnimator.ofFloat(1, minScale);
        final ValueAnimator zoomOutAnim = ValueAnimator.ofFloat(minScale, 1);

        final ValueAnimator.AnimatorUpdateListener al = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // ofFloat animators yield Float values.
                final Float value = (Float) animation.getAnimatedValue();
                zoomView.setScale(value);
            }
        };

        zoomInAnim.addUpdateListener(al);
        zoomInAnim.setDuration(300);
        zoomOutAnim.addUpdateListener(al);
        zoomOutAnim.setDuration(300);

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // zoomedIn decides direction: back to scale 1, or out to minScale.
                if (zoomedIn) {
                    zoomOutAnim.start();
                } else {
                    zoomInAnim.start();
                }
            }
        });

        // View.getMinimumWidth exists only from API 16 (Jelly Bean), so older versions read the
        // measured width instead.
        final int w;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            w = labelLayer.getWidth();
        else
            w = labelLayer.getMinimumWidth();

        contentRow.addView(labelLayer, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));

        zoomView.setView(chartLayer);
        final FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins inside zoomContainer, which sits right of the label column of width w, keep the
        // button near the lower right, inset by scaled offsets.
        wrapParams.leftMargin = screenWidth - w - MIDlet.scaleInt(45);
        wrapParams.topMargin = screenHeight - MIDlet.scaleInt(100);
        zoomContainer.addView(zoomView);
        zoomContainer.addView(zoomButton, wrapParams);
        contentRow.addView(zoomContainer);
        contentColumn.setOrientation(LinearLayout.VERTICAL);

        // The legend is one ProfileView line high above the label and chart row.
        contentColumn.addView(legendLayer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, trackViewport.getLineHeight()));
        contentColumn.addView(contentRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return contentColumn;
    }

    private void applyZoom(double scale) {
        trackViewport.setScale(scale);
    }

    private int screenWidth;
    private int screenHeight;

    private View buildDiagramView() {

        diagramView = new TrackView() {

            @Override
            public void beforeDraw() {
                // Applies a position that setPos stored while canClose() was false.
                if (positionChanged) {
                    setPos(pendingPosition);
                    positionChanged = false;
                }
            }
        };
        diagramView.setTrack(track);
        postInvalidate();
        setCommandListener(this);
        return diagramView;
    }

    private boolean zoomedIn;
    private ProfileView trackViewport;
    /**
     * View.setBackground was added in API 16; setBackgroundDrawable covers earlier versions.
     */
    private void setButtonBackground(final ImageButton button, final Drawable drawable) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            button.setBackgroundDrawable(drawable);
        else
            button.setBackground(drawable);
    }

    @Override
    public void setBounds(int x, int y) {

        // Stores the size and rebuilds all content, so every call recreates the views.
        super.setBounds(x, y);
        screenWidth = x;
        screenHeight = y;
        updateContentView();
    }

    /**
     * Set when pendingPosition changes and cleared once that position has been applied.
     */
    private boolean positionChanged;

    private Coordinate pendingPosition;
	
	public void setPos(Coordinate coordinate) {
        // Reference comparison: an equal but distinct Coordinate still counts as a change.
        if (pendingPosition != coordinate) {
            pendingPosition = coordinate;
            positionChanged = true;
        }
        // Only when canClose() is true is the position pushed to whichever views exist; otherwise
        // it waits for beforeDraw.
        if (canClose()) {
            positionChanged = false;
            if (trackViewport != null) {
                trackViewport.selectPoint(coordinate);
            }
            if (diagramView != null) {
                diagramView.setPos(coordinate);
            }
            postInvalidate();
        }
    }

    public void setTrack(Track track) {
        this.track = track;
        // Initial size comes from WidgetHost, since setBounds may not have run yet and the first
        // build needs screenWidth and screenHeight.
        screenWidth = WidgetHost.getWidgetsWidth();
        screenHeight = WidgetHost.getWidgetsHeight();
        // After any settings action, rebuilds the view at the current size so the new settings
        // take effect.
        trackScene = new GraphSettings() {
            @Override
            public void onItemAction(final ActionLabel label, final WidgetContract commandAction) {
                super.onItemAction(label, commandAction);
                PagerDiagramView.this.setBounds(screenWidth, screenHeight);
            }
        };
        updateContentView();
    }

    public PagerDiagramView(Track track) {
        super(StringTable.diagram, false, true);
        setTrack(track);
    }

	@Override
	public void onItemAction(ActionLabel command, WidgetContract commandAction) {

	}

	@Override
	public boolean openMenu() {
		// Delegates to the graph settings and always reports the menu as handled.
		trackScene.applyStyle(null);
        return true;
    }

    @Override
    public void setAnchor(Marker marker) {

    }

	@Override
	public String getIconName() {
		// Icon shown for this widget.
		return "pager_diagram.svg";
	}

}
