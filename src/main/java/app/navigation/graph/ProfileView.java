/*
 * Shows a track as a chart made of three CanvasView layers (a value-label column, the plot with a
 * position marker, and a legend), all painting one ChartPanel. initSeries, run from the
 * constructor and callable later, builds a fresh panel from the track and settings. The plot layer
 * relays it out on its first paint after any size change, which also recomputes the marker's total
 * labels. selectPoint stores the distance, time and value for a coordinate, and each plot paint
 * turns that distance into an x position over the chart's column span.
 */
package app.navigation.graph;

import app.geo.Coordinate;
import app.track.Track;
import app.track.TrackStatistics;
import app.draw.CanvasTransforms;
import app.ui.CanvasGraphics;
import app.ui.CanvasView;
import app.ui2.DisplayController2;

import javax.microedition.midlet.MIDlet;

public class ProfileView {
    private CanvasView chartLayer;
    private CanvasView labelLayer;
    private CanvasView legendLayer;

    private SecondaryGraph firstSeries=null;
    private PrimaryGraph secondSeries=null;
    private ElevationLine thirdSeries=null;
    private ChartPanel chart;

    private int markerIndex;
    private String distanceLabel;
    private int markerX;
    private String altitudeLabel;
    private int markerTime;
    private String timeLabel;
    private int labelWidth;
    private float markerDistance;
    private int width;
    private int height;
    private boolean showAltitude;
    private boolean showTime;
    private boolean showDistance;
    private Track track;

    public ProfileView(Track track, GraphSettings graphSettings) {
        this.track=track;
        initSeries(graphSettings);
        createLayers();
    }

    private void createLayers() {
        labelLayer = new CanvasView() {
            @Override
            public void onPaint(CanvasGraphics g) {
                fillLayer(this, g, 0xffffff);
                if (!chart.hasNoSeries())
                    chart.drawValueLabels(g);
            }
        };
        chartLayer = new CanvasView() {
            @Override
            public void onPaint(CanvasGraphics g) {
                fillLayer(this, g, 0xFFFFFF);
                int h = g.getHeight();
                int w = g.getWidth();
                // relayout the chart only when the canvas size changed
                if (w != ProfileView.this.width || h != ProfileView.this.height) {
                    ProfileView.this.width = w;
                    ProfileView.this.height = h;
                    if (!chart.hasNoSeries()) {
                        chart.resize(w, h);
                        updateLabels(track);
                        if (labelLayer != null) {
                            labelLayer.onStart();
                        }
                    }
                }
                if (!chart.hasNoSeries()) {
                    chart.drawChart(g);
                }
                drawMarker(g);
            }
        };

        legendLayer = new CanvasView() {
            @Override
            public void onPaint(CanvasGraphics g) {
                fillLayer(this, g, 0xFFFFFF);
                if (!chart.hasNoSeries()) {
                    chart.drawLegend(g);
                }
            }
        };
    }

    private void fillLayer(CanvasView view, CanvasGraphics g, int color) {
        g.setColor(color);
        g.fillRect(0.0f,0.0f,view.getWidth(),view.getHeight());
    }

    /**
     * Draws nothing while computeMarkerX gives 0. The labels stack one font line apart from the
     * top: distance, time, then the value held in markerX, each followed by its " von " total, and
     * all three need distanceLabel to be set.
     */
    private void drawMarker(CanvasGraphics g) {
        int ls = computeMarkerX();
        if (ls > 0){
            int height=DisplayController2.plainFontA.getLineHeight();
            int aw = MIDlet.scaleInt(4);
            g.setColor(0xff0000);
            CanvasTransforms.drawRegion(g,ls,0,ls,g.getWidth()-height,2);
            g.fillTriangle(ls-aw,0,ls, aw,ls+ aw,0);

            // put the labels on the left side of the marker when they would not fit on the right
            if (labelWidth * 1.5f + ls > g.getWidth())
                aw *= -1;
            if (distanceLabel != null) {
                int x=ls+aw;
                int ym=20;
                if (aw<=0){
                    ym=24;
                }
                if (showDistance)
                    g.drawTextAligned(formatDistance(markerIndex) + distanceLabel, x, 0, ym);
                if (showTime && timeLabel != null) {
                    g.drawTextAligned(formatTime(markerTime,false) + timeLabel,x ,height,ym);
                }
                if (showAltitude && altitudeLabel != null) {
                    g.drawTextAligned(markerX + altitudeLabel, x, height*2, ym);
                }
            }
        }
    }

    /**
     * Seconds are dropped: 3725 gives "01h02", while 125 gives "02", or "02min" with longUnit; the
     * unit suffix appears only under an hour.
     */
    private String formatTime(int seconds,boolean longUnit) {
        int h=seconds/3600;
        int min=(seconds-h*3600)/60;
        StringBuffer sb=new StringBuffer();
        if (h>0){
            if (h<10)
                sb.append('0');
            sb.append(String.valueOf(h));
            sb.append("h");
            if (min<10)
                sb.append('0');
            sb.append(String.valueOf(min));
        }
        else {
            if (min < 10)
                sb.append('0');
            sb.append(min);
            if (longUnit)
                sb.append("min");
        }
        return sb.toString();
    }

    /**
     * Integer division first truncates to tens, so 12345 becomes 12.34.
     */
    private String formatDistance(int markerDistance) {
        markerDistance/=10;
        return String.valueOf(markerDistance/100.0);
    }

    /**
     * Maps markerDistance onto width in proportion to the column span divisions*valueStep, so with
     * span 12000 and width 240, 3000 gives 60. Distances outside (0, span) give 0, which
     * drawMarker treats as no marker.
     */
    private int computeMarkerX() {
        int ls=0;
        float cwidth=chart.divisions*chart.valueStep;
        if (cwidth>markerDistance && markerDistance>0) {
            float ln = markerDistance * (width / cwidth);
            ls = (int) ln;
        }
        return ls;
    }

    /**
     * Builds the totals shown after the marker values: distance in km, time from the first to the
     * last point's timestamp in seconds (only when over 60 s), and ascent with an m suffix. Each
     * label is null when its total is too small, and labelWidth keeps its old value when there is
     * no distance label.
     */
    private void updateLabels(Track track) {
        int d =(int)(track.stats.totalDistance);
        int a =(int)(track.stats.ascent);
        int n=track.getPointCount();
        int t=0;
        if (n>0)
            t=(int)((track.getPoint(n-1).getTimeMillis()-track.getPoint(0).getTimeMillis())/1000);
        distanceLabel =(d>0)? " von "+formatDistance(d)+"km":null;
        timeLabel =(t>60)? " von "+formatTime(t,true):null;
        altitudeLabel =(a>0)? " von "+a+"m":null;
        if (distanceLabel!=null)
            labelWidth=DisplayController2.plainFontA.stringWidth(distanceLabel);
    }

    /**
     * During the constructor, initSeries runs before createLayers, so all three layers are still
     * null there and are skipped.
     */
    private void refreshLayers() {
        if (chartLayer!=null)
            chartLayer.onStart();
        if (labelLayer!=null)
            labelLayer.onStart();
        if (legendLayer!=null)
            legendLayer.onStart();
    }

    private void setMarkerDistance(float markerDistance) {
        this.markerDistance = markerDistance;
    }

    /**
     * markerIdx serves as both the marker's distance and the distance shown, while markerAlt ends
     * up in markerX and is shown before altitudeLabel.
     */
    private void setMarker(int markerIdx,int markerAlt,int midx) {
        setMarkerDistance(markerIdx);
        markerIndex =markerIdx;
        markerTime =midx;
        markerX =markerAlt;
    }

    /**
     * Does nothing without a track or its recentPoints. An unknown or null coordinate hides the
     * marker by setting its distance to 0; otherwise ps[0] is used as the distance and ps[1] as
     * the time.
     */
    public void selectPoint(Coordinate targetPoint) {
        if (track!=null && track.recentPoints!=null) {
            if (targetPoint != null) {
                int[] ps=track.stats.getAltitudeAndTime(targetPoint);
                if (ps !=null) {
                    int alt= TrackStatistics.ascentUpTo(track.data.lines,ps[0]);
                    setMarker(ps[0],alt,ps[1]);
                } else {
                    setMarkerDistance(0);
                }
            } else {
                setMarkerDistance(0);
            }
        }
    }

    public void setScale(double size) {
        chart.setScale(size);
    }

    public int getLineHeight() {
        return DisplayController2.plainFontA.getLineHeight();
    }

    public CanvasView getLegendLayer() {
        return legendLayer;
    }

    /**
     * Also measures names and values and gives uncolored series their colors, so it must be called
     * before the legend and label layers paint.
     */
    public int getReservedWidth() {
        return chart.layoutLegend()+ MIDlet.scaleInt(4);
    }

    public CanvasView getChartLayer() {
        return chartLayer;
    }

    public CanvasView getLabelLayer() {
        return labelLayer;
    }

    /**
     * Resetting width and height forces the next plot paint to resize the new panel. A series is
     * added only when its statistic qualifies (for the first, an average speed over 1) and, when
     * settings are given, its box is checked. Null settings add every qualifying series and leave
     * the three marker label flags as they were.
     */
    public void initSeries(GraphSettings graphSettings) {
        width=0;height=0;
        chart=new ChartPanel();
        Track track= this.track;
        if (track.stats.getAverageSpeed(true)>1 && (graphSettings==null || graphSettings.showSpeed.isChecked())) {
            firstSeries = new SecondaryGraph(this.track);
            chart.addSeries(firstSeries);
        }
        if (track.stats.getCadence(true)>0 && (graphSettings==null || graphSettings.showDistance.isChecked())) {
            secondSeries = new PrimaryGraph(this.track);
            chart.addSeries(secondSeries);
        }
        if (graphSettings==null || graphSettings.showAltitude.isChecked()) {
            thirdSeries = new ElevationLine(this.track);
            chart.addSeries(thirdSeries);
        }
        if (graphSettings!=null) {
            // The marker's value, time and distance labels follow showSlope, showTemperature and
            // showGrid.
            this.showAltitude = graphSettings.showSlope.isChecked();
            this.showTime = graphSettings.showTemperature.isChecked();
            this.showDistance = graphSettings.showGrid.isChecked();
        }
        refreshLayers();
    }
}
