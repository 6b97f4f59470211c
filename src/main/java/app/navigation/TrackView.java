/*
 * Paints an elevation chart for a track on a white canvas. A track given to setTrack waits in
 * pendingTrack until the next onPaint, which adopts it as shownTrack and rebuilds the chart; a
 * change of view size also rebuilds it. setPos moves the chart cursor using the statistics of the
 * shown track.
 */
package app.navigation;

import app.geo.Coordinate;
import app.track.Track;
import app.track.TrackStatistics;
import app.ui.CanvasGraphics;
import app.ui.CanvasView;
import app.ui2.DisplayController2;

/**
 * Base class for Views with a Track.
 */
public class TrackView extends CanvasView {

    private int viewHeight;
    private int viewWidth;

    private Track shownTrack;
    private Track pendingTrack;
    private ElevationChart renderer;

    @Override
    protected void onPaint(CanvasGraphics g) {
        int newW = this.getWidth();
        int newH = this.getHeight();

        // The size is compared with the size from the previous paint, so the first paint of a
        // non-zero view always counts as a change.
        boolean sizeChanged = newW != viewWidth || newH != viewHeight;
        this.viewWidth = newW;
        this.viewHeight = newH;

        // draw a white background
        g.setColor(0xffffff);
        g.fillRect(0, 0, viewWidth, viewHeight);

        if (sizeChanged || (pendingTrack != null && pendingTrack != shownTrack)) {
            // track or size has changed
            if (pendingTrack != null && pendingTrack != shownTrack) {
                shownTrack = pendingTrack;
            } else if (shownTrack == null && pendingTrack != null) {
                shownTrack = pendingTrack;
            }
            // If the track lacks points, speed or segment bounds, createRenderer builds nothing
            // and any earlier renderer stays in use.
            createRenderer(viewWidth, viewHeight);
            pendingTrack = null;
        }
        // With no renderer only the white background is shown.
        if (renderer != null) {
            beforeDraw();
            renderer.draw(g);
        }
    }

    public void beforeDraw() {
        // hook for subclasses, called before the chart is drawn
    }

    @Override
    public void refresh() {
    }

    public void createRenderer(int width, int height) {
        if (shownTrack != null && shownTrack.getPointCount() > 0 && shownTrack.hasSpeed() && shownTrack.hasSegmentBounds()) {
            viewWidth = width != 0 ? width : getWidth();
            viewHeight = height != 0 ? height : getHeight();
            int top = 0;
            // The chart height leaves one plain font line free below it.
            renderer = new ElevationChart(shownTrack, 0, top, viewWidth, viewHeight - (DisplayController2.plainFontA.getLineHeight()), 0, null);

            renderer.updateLabels(shownTrack);
        }
    }

    public Track getTrack() {
        return shownTrack;
    }

    public void setPos(Coordinate position) {
        if (renderer != null && shownTrack != null) {
            // A null position or a null result resets the marker to 0. Otherwise the first value
            // sets the cursor and the ascent up to it, and the second value is passed along too.
            int[] result = position != null ? shownTrack.stats.getAltitudeAndTime(position) : null;
            if (result != null) {
                renderer.setCursor(result[0], TrackStatistics.ascentUpTo(shownTrack.data.lines, result[0]), result[1]);
            } else {
                renderer.setMarker(0);
            }

        }
    }

    @Override
    public void close() {
    }

    public void setTrack(Track track) {
        // The renderer built here still uses shownTrack; the new track is adopted at the next
        // onPaint.
        this.pendingTrack = track;
        if (viewWidth > 0 && viewHeight > 0) {
            createRenderer(viewWidth, viewHeight);
        }
    }
}
