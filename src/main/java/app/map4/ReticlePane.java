/*
 * Draws the map's centre overlay: cross lines, a centre point, a heading pointer and an optional
 * compass ring. Three options are registered with PropertyManager with this pane as callback.
 * log(key) copies each option's current integer into a field that the drawing reads. handleKey
 * does the drawing, choosing what to draw from compassId, centralPointId and the static
 * directionPointerId, and hands the ring to drawDirection and drawReticle. The ring's path and
 * arrow are built once and rebuilt only when the centre moves.
 */
package app.map4;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;
import app.core.PropertyManager;
import app.draw.Brush;
import app.draw.CanvasTransforms;
import app.location2.HeadingTracker;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui2.DisplayController2;
import app.util.ArrayOptionSet;
import app.util.Logger;
import app.util.Logger2;
import app.util.MeasureType;
import app.util.OptionSpec;
import device.info.DeviceInfo;

public class ReticlePane extends MapComponent implements Logger {
    /**
     * Static, so every instance shares one pointer choice and the static directionValue can read
     * it.
     */
    private static int directionPointerId;
    private boolean tapArmed;
    private int compassId;
    private BitmapImage centerSprite;
    private int pressX;
    private int pressY;
    private Brush ringPath;
    /**
     * lastWidth and lastHeight hold the centre x and y that ringPath was built for, not a size.
     */
    private int lastWidth;
    private int lastHeight;
    private int centralPointId;
    MapSymbols.Marker ringGraphic;
    private boolean pointerShown;
    private int screenWidth2;
    private int letterWidth;
    private int reticleSize;

    public ReticlePane(MapDataSource i_data) {
        super(i_data);
        pointerShown = true;
        try {
            // Each option is registered with a default value and this pane as callback, then log
            // is called directly so the field holds the stored value from the start.
            PropertyManager.getInstance().putWithCallback("direction pointer", "1", new OptionSpec(MeasureType.INTEGER, 3, 2, StringTable.directionPointerTitle, StringTable.directionPointerHelp, new ArrayOptionSet(StringTable.directionPointerChoices), this));
            log("direction pointer");
            PropertyManager.getInstance().putWithCallback("compass", "2", new OptionSpec(MeasureType.INTEGER, 3, 2, StringTable.compassTitle, StringTable.compassHelp, new ArrayOptionSet(StringTable.compassChoices), this));
            log("compass");
            PropertyManager.getInstance().putWithCallback("central point", "2", new OptionSpec(MeasureType.INTEGER, 3, 2, StringTable.centralPointTitle, StringTable.centralPointHelp, new ArrayOptionSet(StringTable.centralPointChoices), this));
            log("central point");
            this.screenWidth2 = DisplayController2.boldFontB.getLineHeight();
            this.letterWidth = DisplayController2.boldFontB.charWidth('W');
            this.reticleSize = (this.reticleSize % 2 == 0) ? (this.reticleSize / 2) : (this.reticleSize / 2 + 1);
            // The bold font's line height becomes the ring band thickness, and screenWidth2 ends
            // as half of it.
            this.reticleSize = this.screenWidth2;
            this.screenWidth2 /= 2;
        } catch (Exception e) {
            Logger2.logErrorDetail("Can't init Reticle properties", e);
        }
    }
    
    private void drawReticle(final CanvasGraphics g, final int width, final double heading) {
        int centerX = halfWidth;
        int centerY = halfHeight;
        int markWidth = MapSymbols.theme;
        // The outer arcs sit MapSymbols.theme inside the radius and the inner arcs a further
        // reticleSize in: width 113, theme 4 and reticleSize 20 give 109 and 89.
        int radiusOuter = width - markWidth;
        int radiusInner = radiusOuter - reticleSize;
        int j;
        // Both cached graphics depend on the centre, so moving it drops the path here and the
        // arrow below.
        if (lastWidth != centerX || lastHeight != centerY) {
            ringPath = null;
        }
        if (ringPath == null) {
            ringGraphic = null;
            ringPath = new Brush();
            lastWidth = centerX;
            lastHeight = centerY;
            // each quarter: a short inner arc followed by a long outer arc
            float start = -5.0f;
            // In the first quarter the inner arc runs from -5 to 5 and the outer arc from 8 to 82,
            // then start becomes 85. After four rounds start is 355, so the pattern covers the
            // full circle with 3-degree gaps.
            for (j = 0; j < 4; ++j) {
                float end = start + 10.0f;
                ringPath.addDot(centerX, centerY, radiusInner, start, end);
                float outerEnd = end + 80.0f - 3.0f;
                ringPath.addDot(centerX, centerY, radiusOuter, end + 3.0f, outerEnd);
                start = outerEnd + 3.0f;
            }
            ringPath.close();
            // After the tick pattern is closed, a full circle at radius width is added as two half
            // arcs.
            ringPath.continueTo(centerX + width, centerY);
            ringPath.addDot(centerX, centerY, width, 0.0f, 180.0f);
            ringPath.addDot(centerX, centerY, width, 180.0f, 360.0f);
        }
        g.setColor(MapSymbols.markColor);
        ringPath.draw(g);
        ringPath.drawOutline(g);
        g.setColor(16777215);
        g.setFont(DisplayController2.boldFontB);
        final int labelOffset = MIDlet.scaleInt(3);
        j = 0;
        // On large screens all four labels move down by half the band thickness.
        if (DeviceInfo.instance.isLargeScreen()) {
            j = reticleSize / 2;
        }
        // Direction names 0 and 2 are drawn at top and bottom. Names 3 and 1 go at left and right,
        // inset by a small scaled offset, and the right one is pulled in further by the width of a
        // 'W'.
        g.drawTextAligned(HeadingTracker.getDirectionName(0), centerX, centerY - width + reticleSize / 2 + j, 65);
        g.drawTextAligned(HeadingTracker.getDirectionName(2), centerX, centerY + width - reticleSize / 2 + j, 65);
        g.drawTextAligned(HeadingTracker.getDirectionName(3), centerX - width + labelOffset, centerY + j, 64);
        g.drawTextAligned(HeadingTracker.getDirectionName(1), centerX + width - labelOffset - letterWidth, centerY + j, 64);
        g.setColor(MapSymbols.markColor);
        final int tick = MapSymbols.pointer.getLength();
        // The cross lines run from the inner radius in to the pointer length, leaving the centre
        // clear, and are drawn only when the centre lies on screen.
        if (centerX >= 0 && centerX <= screenWidth) {
            g.drawLine(centerX, centerY - radiusInner, centerX, centerY - tick);
            g.drawLine(centerX, centerY + tick, centerX, centerY + radiusInner);
        }
        if (centerY >= 0 && centerY <= screenHeight) {
            g.drawLine(centerX - radiusInner, centerY, centerX - tick, centerY);
            g.drawLine(centerX + tick, centerY, centerX + radiusInner, centerY);
        }
        if (this.ringGraphic == null) {
            // The arrow is sized from the band once: reticleSize 20 gives a half-width of 14 and a
            // length of 19, with its offset set to the outer radius less that length and half a
            // line width.
            markWidth = (int)(reticleSize * 0.7f);
            final int arrowLength = (int)(markWidth * 1.41);
            this.ringGraphic = new MapSymbols.Marker(radiusOuter - arrowLength - MapSymbols.lineWidth / 2, 0, -markWidth, 0, markWidth, arrowLength, 0);
        }
        int shadow = MapSymbols.markColor;
        // With compass option 2 or higher under autoAnchor, the shadow becomes a fixed colour
        // while heading tracking is active with stableCount 0, and otherwise the pointer colour
        // with a fixed high byte.
        if (compassId >= 2 && autoAnchor) {
            if (HeadingTracker.active && HeadingTracker.stableCount == 0) {
                shadow = -1600061632;
            } else {
                shadow = 0xa0000000 | MapSymbols.pointerColor;
            }
        }
        ringGraphic.draw(g, halfWidth, halfHeight, heading, shadow, MapSymbols.pointerColor);
        CanvasTransforms.getFontHeight(g, 1);
    }
    
    public static int directionValue() {
        // Maps directionPointerId 1 to 4 onto four HeadingTracker readings; any other value gives
        // -1, which handleKey takes as no pointer.
        switch (ReticlePane.directionPointerId) {
            case 1: {
                return HeadingTracker.getRawHeading();
            }
            case 2: {
                return HeadingTracker.getLastHeading();
            }
            case 3: {
                return HeadingTracker.getFilteredHeading();
            }
            case 4: {
                return HeadingTracker.getDisplayHeading();
            }
            default: {
                return -1;
            }
        }
    }
    
    @Override
    public String toString() {
        return "ReticlePane";
    }
    
    @Override
    public synchronized void log(final String key) {
        // One callback serves all three options; any key other than the first two refreshes the
        // central point value.
        if (key.equals("direction pointer")) {
            ReticlePane.directionPointerId = PropertyManager.getInstance().getInt(key);
        } else if (key.equals("compass")) {
            this.compassId = PropertyManager.getInstance().getInt(key);
        } else {
            this.centralPointId = PropertyManager.getInstance().getInt("central point");
        }
    }
    
    @Override
    public boolean pointerReleased(final int x, final int y) {
        // Stores the release position for isHit to compare against; the event is never consumed.
        this.pressX = x;
        this.pressY = y;
        return false;
    }
    
    @Override
    public boolean handleKey(final CanvasGraphics g) {
        // Draws the overlay, with the centre shifted down by panStep.
        final int centerX = halfWidth;
        final int centerY = halfHeight + panStep;
        HeadingTracker.getScale();
        CanvasTransforms.setAntiAlias(g, true);
        g.setColor(DisplayController2.checkValue);
        final int tick = MapSymbols.pointer.getLength();
        // Compass option 0 draws cross lines out to the screen edges, with a gap the pointer's
        // length around the centre.
        if (compassId == 0) {
            if (centerX >= 0 && centerX <= screenWidth) {
                g.drawLine(centerX, 0, centerX, centerY - tick);
                g.drawLine(centerX, centerY + tick, centerX, screenHeight);
            }
            if (centerY >= 0 && centerY <= screenHeight) {
                g.drawLine(0, centerY, centerX - tick, centerY);
                g.drawLine(centerX + tick, centerY, screenWidth, centerY);
            }
        }
        // The point, pointer and ring need the centre more than 7 pixels inside every edge.
        if (centerX > 7 && centerX < screenWidth - 7 && centerY > 7 && centerY < screenHeight - 7) {
            // The point is drawn only below density 16, and for options above 1 only under
            // autoAnchor.
            if (centralPointId > 0 && density < 16.0f && (MapComponent.autoAnchor || centralPointId == 1)) {
                final int radius = MapSymbols.dotRadius;
                g.setColor(MapSymbols.pointColor);
                // Without a centre sprite, a plain filled circle of dotRadius is drawn.
                if (centerSprite == null) {
                    g.fillArc(centerX - radius, centerY - radius, radius * 2, radius * 2, 0, 360);
                } else {
                    MapSymbols.drawPoint(g, centerX, centerY);
                }
            }
            g.setColor(DisplayController2.checkValue);
            if (pointerShown && HeadingTracker.isEnabled()) {
                final int direction = directionValue();
                if (direction != -1) {
                    MapSymbols.pointer.draw(g, centerX, centerY, direction);
                }
                // Options 1 and 3 draw the ring with the filtered heading, 2 and 4 with the
                // display heading, and 0 draws no ring.
                switch (compassId) {
                    case 1: {
                        drawDirection(g, HeadingTracker.getFilteredHeading());
                        break;
                    }
                    case 2: {
                        drawDirection(g, HeadingTracker.getDisplayHeading());
                        break;
                    }
                    case 3: {
                        drawDirection(g, HeadingTracker.getFilteredHeading());
                        break;
                    }
                    case 4: {
                        drawDirection(g, HeadingTracker.getDisplayHeading());
                        break;
                    }
                }
            }
        }
        CanvasTransforms.setAntiAlias(g, false);
        locked = true;
        return true;
    }
    
    public void drawDirection(final CanvasGraphics g, final double heading) {
        int radius;
        // The radius is half the shorter screen side less 7, so a 240 by 320 screen gives 113.
        if (screenWidth < screenHeight) {
            radius = halfWidth;
        } else {
            radius = halfHeight;
        }
        radius -= 7;
        drawReticle(g, radius, heading);
    }
    
    public boolean drawWithoutCentral(final CanvasGraphics g) {
        // Draws with centralPointId set to 0 so the centre point is skipped, then puts the option
        // back.
        final int i = centralPointId;
        centralPointId = 0;
        handleKey(g);
        centralPointId = i;
        return true;
    }
    
    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }
    
    public int handleTapToggle(final int action, final int id) {
        // Actions 1, 2, 5 and 6 alternate: the first returns -1 and arms, the next returns 3 and
        // disarms; any other action returns 0 and leaves tapArmed as it was.
        if ((action == 1 || action == 2 || action == 5 || action == 6)) {
            if (this.tapArmed) {
                this.tapArmed = false;
                return 3;
            }
            this.tapArmed = true;
            return -1;
        }
        return 0;
    }
    
    @Override
    public void reapplyAnchor() {
        // Re-anchoring drops a half-finished tap, so the next tap starts from the arming step.
        this.tapArmed = false;
    }
    
    public void setPointerVisible(final boolean visible) {
        this.pointerShown = visible;
    }
    
    @Override
    public boolean isHit(final int x, final int y) {
        final int dx = this.pressX - x;
        final int dy = this.pressY - y;
        // A squared offset under 26 means at most 5 pixels each way. Release at (100,100) and hit
        // at (104,97) give 16 and 9, which calls handleTapToggle with action 8, one that does not
        // toggle. The method always reports no hit.
        if (dx * dx < 26 && dy * dy < 26) {
            this.handleTapToggle(8, 0);
        }
        return false;
    }
    
    @Override
    public boolean isAnchored() {
        return true;
    }
    
    @Override
    public void setEnabled(final boolean b) {
        super.setEnabled(b);
        // Enabling or disabling also switches heading tracking; a non-zero panStep clears the
        // shared static pan offsets back to 0.
        HeadingTracker.setEnabled(b);
        if (MapComponent.panStep != 0) {
            MapComponent.offsetX = 0;
            MapComponent.offsetY = 0;
            MapComponent.panStep = 0;
        }
    }
}
