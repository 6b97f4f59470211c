/*
 * Computes and paints an elevation profile of a track, with altitude on the vertical axis against
 * cumulative distance on the horizontal one. The constructor does all scaling once: it picks
 * rounded grid steps for distance and height and converts each sample into pixel coordinates
 * relative to the chart origin. draw then renders the grid, profile line, axis labels and an
 * optional position cursor, scrolling the plot horizontally by offsetX while the y-axis labels
 * stay fixed. setCursor or setMarker place the cursor, and updateLabels must run before the cursor
 * text can show totals.
 */
package app.navigation;

import app.draw.Brush;
import app.draw.CanvasTransforms;
import app.geo.Coordinate;
import app.track.Track;
import app.track.TrackPoint;
import app.track.TrackStatistics;
import app.ui.CanvasGraphics;
import app.ui2.DisplayController2;
import app.util.ObjectList;

import shared.onyx.microedition.lcdui.GraphicsSurface;

public class ElevationChart {

    /**
     * Horizontal scroll in pixels, applied to the grid, profile and cursor but not to the y-axis
     * label column.
     */
    public int offsetX;
    private Brush profilePath;
    public int width;
    private int pointCount;
    public int originY;
    public int originX;
    public int axisColor = 0x505050;
    public int height;
    public int lineColor = 0x0000FF;
    /**
     * Pixel pairs x,y relative to originX and originY; each x already includes labelPad.
     */
    private int[] points;

    /**
     * Width reserved left of the plot for y-axis labels: four digits plus three pixels.
     */
    private int labelPad;
    private int labelHeight;

    private int verticalSteps = 5;
    private int yBase;
    private String distanceSuffix;
    private int cursorDistance;
    private int cursorMeters;
    private int cursorSeconds;
    private String cursorMetersText;
    private String cursorTimeText;
    /**
     * Horizontal scale shared by the constructor and setMarker, so marker positions line up with
     * plotted points.
     */
    private float pixelsPerMeter;
    private TrackPoint firstPoint;
    private int yStep;
    private String label;
    private int xStep;
    private int horizontalSteps = 6;
    /**
     * Cursor x in pixels from the plot's left edge; 0 means no cursor is drawn.
     */
    private int markerOffset;
    private int fontHeight;
    private int labelWidth;

    /**
     * Visible width; it differs from width when the chart is wider than the window and scrolls.
     */
    private int chartWidth;

    /**
     * Splits seconds into hours and minutes and drops leftover seconds: 3725 gives 01h02, and 125
     * gives 02, or 02min when compact is set. The compact suffix is only added when there are no
     * hours.
     */
    private String formatDuration(int seconds, boolean compact) {
        int h = seconds / 3600;
        int rest = seconds - h * 3600;
        int minutes = rest / 60;

        StringBuffer sb = new StringBuffer();
        if (h > 0) {
            if (h < 10) {
                sb.append('0');
            }
            sb.append(String.valueOf(h));
            sb.append('h');
            if (minutes < 10) {
                sb.append('0');
            }
            sb.append(String.valueOf(minutes));
        } else {
            if (minutes < 10) {
                sb.append('0');
            }
            sb.append(String.valueOf(minutes));
            if (compact) {
                sb.append("min");
            }
        }

        return sb.toString();

    }

    /**
     * Integer division first truncates to tens of meters, then the value is shown as kilometers
     * with up to two decimals: 12345 becomes 1234, then 12.34.
     */
    private String formatKm(int i) {
        double x = i / 10;
        return String.valueOf(x / 100d);
    }

    public ElevationChart(Track track, int x, int y, int width, int height, int km_width,
            String label) {
        ObjectList<TrackPoint> v = track.getPoints();
        this.firstPoint = v.elementAt(0);
        this.label = label;

        // With an automatic width, the full chart spans two or three visible widths (three above
        // 50 km of total distance) with proportionally more grid columns. width is then reset to
        // the visible width, which also drives the default height below.
        if (km_width > 0 && width == -1) {
            if (track.stats.totalDistance > 50000) { // 50km
                this.width = km_width * 3;
                horizontalSteps *= 3;
            } else {
                this.width = km_width * 2;
                horizontalSteps *= 2;
            }
            width = km_width;

        } else {
            this.width = width;
        }

        this.chartWidth = width;

        this.originY = y;
        this.originX = x;

        // A height of -1 means half the visible width.
        this.height = height == -1 ? width / 2 : height;

        labelPad = DisplayController2.plainFontA.stringWidth("0000") + 3;
        fontHeight = DisplayController2.plainFontA.getLineHeight();
        labelHeight = label == null ? 0 : fontHeight;

        // ermittle die Daten
        int rsize = track.recentPoints.size();
        // The compact recentPoints list, when present, takes precedence over the full point list;
        // its altitude sits in the bits above the low 18.
        float min = rsize > 0 ? track.recentPoints.elementAt(0).intValue() >> 18
                : this.firstPoint.getAltitude();
        float max = min;
        int n = rsize > 0 ? rsize : v.size();
        for (int i = 1; i < n; i++) {
            float a = rsize > 0 ? track.recentPoints.elementAt(i).intValue() >> 18
                    : v.elementAt(i).getAltitude();
            if (a < min) {
                min = a;
            }
            if (a > max) {
                max = a;
            }
        }

        // A minimum range of 50 m keeps flat tracks from being stretched and guarantees that the
        // vertical step search below finds a step.
        int delta = (int) (max - min);
        if (delta < 50) {
            delta = 50;
        }

        xStep = 0;
        // Tries steps of 40000, 20000, 10000, 5000, 2500, 2000, 1000, 500, 250, 200, 100, 50 and
        // 25 m, the two jumps replacing 1250 and 125 with rounder values. The largest step giving
        // at least horizontalSteps columns wins: for 12 km and 6 columns, 2500 gives 5 and 2000
        // gives 7, so xStep is 2000 with 7 columns.
        for (int val = 40000; val >= 25; val /= 2) {
            if (val == 40000 / 32) {
                val = 2000;
            }

            if (val == 2000 / 16) {
                val = 200;
            }

            int steps = (int) (track.stats.totalDistance / val) + 1;
            if (steps >= horizontalSteps) {
                xStep = val;
                horizontalSteps = steps;
                break;
            }
        }
        // Only reached if even 25 m gives too few columns; horizontalSteps then keeps its earlier
        // value.
        if (xStep == 0) {
            xStep = 25;
        }
        // xStep / horizontal Steps
        pixelsPerMeter = (this.width - labelPad) / (float) (horizontalSteps * xStep);

        yStep = 0;
        // Tries 400, 200, 100, 50, 25, 20, 10, 5, 2 and 1 m, keeps the largest step giving at
        // least verticalSteps divisions, and adds two rows of headroom. For the minimum range of
        // 50, 20 gives 2 and 10 gives 5, so yStep is 10 and verticalSteps is 7.
        for (int val = 400; val >= 1; val /= 2) {
            if (val == 400 / 32) {
                val = 20;
            }

            int tm = (delta / val);
            if (tm >= verticalSteps) {
                yStep = val;
                verticalSteps = tm + 2;
                break;
            }
        }

        // Vertical pixels per meter of altitude, leaving labelHeight at the top for the axis
        // captions.
        float pixels_m = (this.height - labelHeight) / (float) (verticalSteps * yStep);

        // For a positive altitude, yBase and the adjusted min are the lowest altitude rounded down
        // to a multiple of yStep, so the bottom grid line carries a round value and no point falls
        // below it.
        yBase = ((int) (min / yStep)) * yStep;
        min -= min % yStep;

        int h2 = this.height;

        int offset_y = 0;

        int size = track.recentPoints.size();
        if (size > 0) {
            this.points = new int[size * 2];
            for (int i = 0; i < size; i++) {
                int temp = track.recentPoints.elementAt(i).intValue();
                // untere 18 Bit: Distanz, obere Bits: Höhe
                this.points[offset_y] = labelPad
                        + (int) ((temp & 0x3FFFF) * 4 * pixelsPerMeter);

                this.points[offset_y + 1] = h2 - (int) (((temp >> 18) - min) * pixels_m);
                pointCount += 2;
                offset_y += 2;

            }
        } else {
            // Without the compact list, distance is summed point to point; the first point is
            // measured against itself, so the profile starts at x = labelPad.
            float distanceSum = 0;
            Coordinate old = this.firstPoint;
            int vcount = v.size();
            this.points = new int[vcount * 2];
            for (int i = 0; i < vcount; i++) {
                Coordinate next = v.elementAt(i);
                float dist = (float) next.distanceTo(old);
                distanceSum += dist;
                this.points[offset_y] = labelPad + (int) (distanceSum * pixelsPerMeter);

                this.points[offset_y + 1] = h2 - (int) (((next.getAltitude() - min) * pixels_m));

                pointCount += 2;

                offset_y += 2;
                old = next;
            }
        }
    }

    public void draw(CanvasGraphics g) {
        int vSubStep = (height - labelHeight) / verticalSteps; // bei 0 würde nichts gezeichnet
        if (vSubStep == 0) {
            return;
        }

        // --- (wenn genügend Platz ist) Beschriftungen
        // für x-achse und y-achse sowie deren Text
        int ycoord = originY + height;
        // xcoord starts at the full chart's right edge; when only a window is visible it is pulled
        // back to the visible width, so the km caption and the horizontal grid lines stop there.
        int xcoord = this.originX + this.width;

        int right = xcoord;
        int xo = this.originX + labelPad;
        int yo = this.originY + labelHeight;
        g.setFont(DisplayController2.plainFontA);
        g.setColor(this.lineColor);
        if (labelHeight > 0) {
            g.drawTextAligned(" m", this.originX + 1, originY, 20);

            if (this.chartWidth < xcoord) {
                xcoord = this.chartWidth + this.originX;

                g.drawTextAligned("km", xcoord, this.originY, 24);

                if (this.label != null) {
                    g.drawTextAligned(label, xcoord / 2, originY, 17);
                }
            } else {
                g.drawTextAligned("km", xcoord, this.originY, 24);

                if (this.label != null) {
                    g.drawTextAligned(label, xcoord / 2, originY, 17);
                }
            }
        }

        g.setColor(0xD0D0D0);
        int y = yo;
        for (int i = 0; i < verticalSteps; i++) {
            g.drawLine(xo, y, xcoord, y);

            y += vSubStep;
        }

        // ---- clip sichern, scrolling vorbereiten
        int oldclipX = g.getClipX();
        int oldclipY = g.getClipY();
        int oclipwidth = g.getClipWidth();
        int oclipheight = g.getClipHeight();
        GraphicsSurface surface = null;
        if (g instanceof GraphicsSurface) {
            surface = (GraphicsSurface) g;
            surface.flush();
        }
        // Everything drawn between this translate and the matching one below scrolls with offsetX.
        g.translate(-offsetX, 0);

        // Pixel width of one distance column.
        int hSubStep = (this.width - labelPad) / horizontalSteps;

        // vertikale Gitterlinien
        g.setColor(0xD0D0D0);
        for (int x = xo; x < right; x += hSubStep) {
            g.drawLine(x, yo, x, ycoord);

        }

        g.setColor(this.lineColor);
        if (profilePath == null) {
            profilePath = new Brush();
        } else {
            profilePath.reset();
        }
        // The path starts at the first point, and the loop then adds a line to every point,
        // including the first.
        profilePath.moveTo(originX + points[0], originY + points[1]);
        for (int i = 0; i < points.length - 1; i += 2) {

            profilePath.lineTo(originX + points[i], originY + points[i + 1]);

        }

        CanvasTransforms.getFontHeight(g, 5);

        profilePath.applyPaint(1, g);
        profilePath.draw(g);
        profilePath.applyPaint(0, g);

        CanvasTransforms.getFontHeight(g, 1);

        // Translation is undone around the surface refresh and then reapplied for the x-axis
        // labels and cursor, which also scroll.
        g.translate(offsetX, 0);
        if (surface != null) {
            surface.refresh();
            surface.flush();
        }

        g.translate(-offsetX, 0);
        // -- Beschriftung x-Achse, je nach verfügbarem Platz
        int xTextSteps = (labelPad + 4) / hSubStep;
        g.setColor(this.axisColor);
        if (xTextSteps == 0) {
            float km = 0;
            for (int x = xo; x < right; x += hSubStep * 1) {
                g.drawTextAligned("" + km / (float) 1000, x, ycoord + 3, 20);
                km += xStep * 1;
            }
        } else if (xTextSteps == 1) {
            float km = 0;
            for (int x = xo; x < right; x += hSubStep * 2) {
                g.drawTextAligned("" + km / (float) 1000, x, ycoord + 3, 20);
                km += xStep * 2;
            }
        } else {
            g.drawTextAligned("0", xo, ycoord + 3, 20);
            g.drawTextAligned("" + (xStep * horizontalSteps) / (float) 1000, this.originX - labelPad
                    + (hSubStep * horizontalSteps), ycoord + 3, 20);
        }
        // The cursor is drawn only after setMarker or setCursor placed it inside the track's
        // distance range.
        if (markerOffset > 0) {
            int xCursor = xo + markerOffset;
            g.setColor(0xFF0000);
            CanvasTransforms.drawRegion(g, xCursor, yo, xo + markerOffset, ycoord, 2);
            if (this.distanceSuffix != null) {
                int textHeight = DisplayController2.plainFontA.getLineHeight();
                int xHint;
                int xText;
                // When the suffix text would run past the right edge, the block is placed left of
                // the cursor line with anchor 8 instead of right of it with anchor 4.
                if (this.width - xCursor - this.labelWidth < 0) {
                    xText = xCursor - 2;
                    xHint = 8;
                } else {
                    xText = xCursor + 2;
                    xHint = 4;
                }

                // Up to four text lines are stacked, starting four line heights above the x-axis.
                int veryLow = ycoord - textHeight * 4;
                g.drawTextAligned("Position", xText, veryLow, xHint | 0x40);
                g.drawTextAligned(formatKm(this.cursorDistance) + this.distanceSuffix, xText,
                        veryLow + textHeight, xHint | 0x40);
                if (this.cursorMetersText != null) {
                    g.drawTextAligned(this.cursorMeters + this.cursorMetersText, xText,
                            veryLow + textHeight * 2, xHint | 0x40);
                }
                if (this.cursorTimeText != null) {
                    g.drawTextAligned(formatDuration(this.cursorSeconds, false)
                            + this.cursorTimeText, xText, veryLow + textHeight * 3, xHint | 0x40);
                }
            } else {
                // Without totals from updateLabels, only a short marker text is shown.
                g.drawTextAligned("POS.", xCursor + 1, ycoord - 2, 68);
            }
        }

        g.translate(offsetX, 0);

        // -- y-Achsenbeschriftung
        g.clipRect(oldclipX, oldclipY, oclipwidth, oclipheight);
        if (surface != null) {
            surface.refresh();
        }
        // Bereich für die Beschriftung mit dem Hintergrund füllen
        g.setColor(-1);
        g.fillRect(0.0F, yo, xo, ycoord);
        // nur bei den Y-Achsenteilungen
        int yTextSteps = (fontHeight + 4) / vSubStep;

        g.setColor(this.axisColor);
        // Labels count down from the top value yBase + yStep * verticalSteps; yBase 300, yStep 10
        // and 7 rows give 370 at the top.
        int valueAt = yStep * verticalSteps;
        if (yTextSteps == 0) {
            // jeden
            for (int i = yo; i < ycoord; i += vSubStep * 1) {
                g.drawTextAligned("" + (valueAt + yBase), originX + 1, i, 20);
                valueAt -= yStep * 1;
            }

        } else if (yTextSteps == 1) {
            // jeden 2ten
            for (int i = yo; i < ycoord; i += vSubStep * 2) {
                g.drawTextAligned("" + (yBase + valueAt), originX + 1, i, 20);
                valueAt -= yStep * 2;
            }
        } else if (yTextSteps == 2) {
            // With room for only three labels, the middle one shows half the range above yBase.
            g.drawTextAligned("" + (valueAt / 2 + yBase), originX + 1, (height - labelHeight) / 2
                    + yo, 20);
            g.drawTextAligned("" + (valueAt + yBase), originX + 1, yo, 20);
            g.drawTextAligned("" + yBase, originX + 1, ycoord, 20);
        } else {
            g.drawTextAligned("" + (valueAt + yBase), originX + 1, yo, 20);
            g.drawTextAligned("" + yBase, originX + 1, ycoord, 20);
        }

        g.setColor(0xD0D0D0);
        CanvasTransforms.drawRegion(g, xo, ycoord, xcoord, ycoord, 3);

        // die Linie für die y-Achse
        CanvasTransforms.drawRegion(g, xo, yo, xo, ycoord, 3);
    }

    /**
     * Sets the position marker at the given distance
     *
     * @param distance
     */
    public void setMarker(float distance) {
        // Distances outside the open range between 0 and the scaled track length hide the marker
        // by setting its offset to 0.
        if (horizontalSteps * xStep > distance && distance > 0) {
            this.markerOffset = (int) (distance * pixelsPerMeter);
        } else {
            this.markerOffset = 0;
        }
    }

    /**
     * Distance and time are raw meters and seconds; they are only printed once updateLabels has
     * produced the matching suffixes.
     */
    public void setCursor(int distance, int alt, int timed) {

        this.setMarker(distance);
        this.cursorDistance = distance;

        this.cursorSeconds = timed;
        this.cursorMeters = alt;

    }

    public void updateLabels(Track t) {

        TrackStatistics ts = t.stats;
        int distance = (int) ts.totalDistance;
        int meters = (int) ts.ascent;

        int timed = 0;
        int pc = t.getPointCount();
        if (pc > 0) {
            TrackPoint first = t.getPoint(0);
            TrackPoint last = t.getPoint(pc - 1);

            // The duration is the time between the first and last point, in whole seconds.
            timed = (int) ((last.getTimeMillis() - first.getTimeMillis()) / (long) 1000);

        }

        // Each suffix stays null when its total is zero (for time, when it is one minute or less),
        // which hides the matching cursor line.
        distanceSuffix = distance > 0 ? " von " + this.formatKm(distance) + "km" : null;

        cursorTimeText = timed > 60 ? " von " + this.formatDuration(timed, true) : null;
        cursorMetersText = meters > 0 ? " von " + meters + "m" : null;

        if (distanceSuffix != null) {
            // Kept for the placement test in draw, which moves the cursor text to the left side.
            labelWidth = DisplayController2.plainFontA.stringWidth(distanceSuffix);
        }

    }
}
