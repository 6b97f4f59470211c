/*
 * Builds and holds the shared map overlay symbols as static state: dot and ring images, a notched
 * pointer arrowhead, a navigation mark, a course cross, an icon bitmap and a caret-shaped shadow
 * image. setVariant registers property callbacks on a lazily created instance, creates the shared
 * Transform2D, and rebuilds every symbol for the small, medium or large size set through
 * initSmall, initMedium or initLarge. Property changes arrive through log, which updates the pen
 * size, colours, pointer scale or point size, then rebuilds the affected symbols or images.
 * Pointer, Marker, NavigationMark and CourseIndicator all rotate their points through the one
 * shared transform, so setVariant must run before they draw. dispose recycles the images and nulls
 * all of this state.
 */
package app.map4;

import javax.microedition.midlet.MIDlet;

import app.draw.Brush;
import app.draw.CanvasTransforms;
import app.core.PropertyManager;
import app.core.Transform2D;
import app.location2.HeadingTracker;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui2.AnimationTask;
import app.ui2.DisplayController2;
import app.util.ArrayOptionSet;
import app.util.BufferedCanvas;
import app.util.Logger;
import app.util.Logger2;
import app.util.MathUtil;
import app.util.MeasureType;
import app.util.OptionSpec;
import shared.onyx.lang.StringTable;

/**
 * Apart from the lazily created instance that receives property callbacks through log, every
 * member used for drawing is static.
 */
public class MapSymbols implements Logger {

    /**
     * Shared by every nested drawing class and overwritten on each draw call. It is null until
     * setVariant runs and again after dispose, and while it is null applyVariant does nothing.
     */
    private static Transform2D transform;
    /**
     * Both images are rebuilt by updateImages at the size returned by getScaledSize. The dot uses
     * pointColor throughout, and the ring uses markColor inside.
     */
    public static BitmapImage dotImage;
    public static BitmapImage ringImage;

    public static BitmapImage iconImage;

    public static BitmapImage shadowImage;

    /**
     * Set by the variant initialisers to 16, 24 or 32 before updateImages runs, because
     * getScaledSize reads it.
     */
    private static int baseSize;

    /**
     * Stays 0 until the point.size property is handled, then holds 1 plus the chosen index and
     * acts as a multiplier in getScaledSize.
     */
    private static int pointSize;

    public static Pointer pointer;

    public static NavigationMark navigation;

    public static CourseIndicator course;

    private static MapSymbols instance;

    /**
     * After a pointer.color change, this holds only the low 24 bits of the stored choice value.
     */
    public static int pointerColor = 0xFFA040;

    public static int outlineColor = 0xC8FFA040;

    /**
     * Multiplies the pointer and navigation-mark coordinates when a variant is built. The
     * pointer.size handler replaces it with one of four dp-scaled factors.
     */
    public static float scale = MIDlet.scaleInt(1);

    public static int penSize = 3;
    /**
     * Each of these is a one-element array, and the handlers write element 0. Any code holding the
     * array reference therefore sees the new value without re-reading the field.
     */
    public static int[] trackColor = {0xA0F020F0};
    public static int[] spurColor = {0xA0F020F0};
    public static int[] courseColor = {0xA0F020F0};

    /**
     * The colour from DisplayController2.checkValue with the alpha bits 0xA0 ORed in.
     */
    public static int markColor = DisplayController2.checkValue | 0xa0000000;

    public static int pointColor = DisplayController2.checkValue | 0xa0000000;

    /**
     * Set to 30 by the small variant and to 46 by the medium and large ones.
     */
    public static int baseRadius = 0;
    /**
     * Pen widths picked by trk.pen.size indices 0 to 3. The medium and large variants overwrite
     * them; the small variant leaves whatever values were there before.
     */
    public static int penSizeLow = 3;
    public static int penSizeMid = 5;
    public static int penSizeHigh = 7;
    public static int penSizeMax = 10;

    /**
     * Theme ids: the small variant selects styleA, medium selects styleB and large selects styleC.
     */
    public static int styleA = 1;

    public static int styleB = 2;

    public static int styleC = 3;

    public static int theme = styleA;

    /**
     * Half-length of each arrow arm: 7, 11 or 15 for the small, medium and large variants.
     * drawArrow divides it by its scale argument.
     */
    private static int arrowLength = 11;

    /**
     * Radius of the circle filled by drawText: 10, 14 or 18 for the small, medium and large
     * variants.
     */
    private static int labelSize = 10;

    /**
     * Stroke width used for arrows, segments and markers: 3, 5 or 7 for the small, medium and
     * large variants.
     */
    public static int lineWidth = 3;

    /**
     * Half the width of dotImage. It is used to centre the dot and ring images on a point.
     */
    public static int dotRadius = 1;

    /**
     * The current size set: 0 is small, 1 is medium and 2 is large. Any other value makes
     * applyVariant build nothing.
     */
    public static int variant = 0;

    // Palette indices for the small icon bitmap (11x6); 0 stays transparent.
    public static final byte[] smallIconCodes = new byte[]{0, 0, 0, 0, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 2, 2, 1, 2, 2, 0, 0, 0, 0, 0, 2, 2, 1, 1, 1, 2, 2, 0,
            0, 0, 2, 2, 1, 1, 1, 1, 1, 2, 2, 0, 2, 2, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2};

    // Palette indices for the large icon bitmap (13x7); 0 stays transparent.
    public static final byte[] largeIconCodes = new byte[]{0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1,
            1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Fills a size-by-size canvas with checksums[0] and draws two strokes that meet at the top
     * middle, forming a caret. Example with size 64: margin is 8, end is 56, mid is 32 and the
     * width is 2, giving (8,56) to (32,8) and (32,8) to (56,56). With size 32 the stroke width is
     * 1; below 32 it would be 0.
     */
    private static BitmapImage createShadowImage(int size) {
        int shadowColor = DisplayController2.checksums[0];
        int margin = size / 8;
        int dotSize = (size / 32);
        int end = size - margin;
        int mid = size / 2;
        BufferedCanvas cb = new BufferedCanvas(size, size);
        CanvasGraphics g = cb.getGraphics();
        CanvasTransforms.setAntiAlias(g, true);
        cb.reset();
        cb.setBackground(shadowColor);

        drawSegment(g, margin, end, mid, margin, dotSize);
        drawSegment(g, mid, margin, end, end, dotSize);

        CanvasTransforms.setAntiAlias(g, true);
        return cb.toImage();
    }

    /**
     * Turns a table of palette codes into ARGB pixels. Each code c other than zero becomes
     * palette[c-1], and zero stays 0, which is fully transparent. With the two-entry palettes used
     * here, only codes 1 and 2 are valid; a larger code throws ArrayIndexOutOfBoundsException.
     */
    private static BitmapImage buildIcon(byte[] icon, int[] palette, int width, int height) {
        int len = icon.length;
        int[] argb = new int[len];
        for (int i = 0; i < len; ++i) {
            if (icon[i] != 0) {
                argb[i] = palette[icon[i] - 1];
            }
        }
        return BitmapImage.fromPixels(argb, width, height, true);
    }

    /**
     * Draws a full circle spanning the square with outer as the background. It then draws the
     * circle again with inner's RGB (alpha cleared), plus a copy inset by one pixel. The two
     * branches differ only in whether the background is switched to inner before the inset circle
     * is drawn.
     */
    private static BitmapImage createDot(int dotSize, int outer, int inner) {
        BufferedCanvas buffer = new BufferedCanvas(dotSize, dotSize);
        CanvasGraphics g = buffer.getGraphics();
        CanvasTransforms.setAntiAlias(g, true);
        buffer.reset();
        buffer.setBackground(outer);
        buffer.drawRegionTracked(0, 0, dotSize - 1, dotSize - 1, 0, 360);
        if (outer == inner) {
            buffer.setColor(inner & 0x00FFFFFF);
            buffer.drawRgbTracked(0, 0, dotSize - 1, dotSize - 1, 0, 360);

            buffer.drawRgbTracked(1, 1, dotSize - 3, dotSize - 3, 0, 360);
        } else {
            buffer.setColor(inner & 0x00FFFFFF);
            buffer.drawRgbTracked(0, 0, dotSize - 1, dotSize - 1, 0, 360);
            buffer.setBackground(inner);
            buffer.drawRgbTracked(1, 1, dotSize - 3, dotSize - 3, 0, 360);
        }
        // Anti-aliasing is switched off on the buffer before the pixels are taken as an image.
        CanvasTransforms.setAntiAlias(buffer.getGraphics(), false);
        return buffer.toImage();
    }

    /**
     * A base of zero or less leaves the existing images and dotRadius untouched. Example: the
     * small variant with pointSize 1 gives base 16, and dotRadius becomes half the new dot's
     * width.
     */
    private static void updateImages(int base) {
        if (base > 0) {
            ringImage = createDot(base, DisplayController2.checksums[0], markColor);
            dotImage = createDot(base, pointColor, pointColor);
            dotRadius = dotImage.getWidth() / 2;
        }
    }

    /**
     * (x, y) is the centre of the dot. In direct-draw mode it fills a circle of diameter 2r.
     * Otherwise it draws the prebuilt dotImage shifted up and left by the radius, so it must have
     * been built by updateImages.
     */
    public static void drawPoint(CanvasGraphics g, int x, int y) {
        g.setColor(pointColor);
        int r = dotRadius;
        if (DisplayController2.directDraw) {
            CanvasTransforms.translate(g, x, y);
            int ds = r * 2;
            g.fillArc(x - r, y - r, ds, ds, 0, 360);
            CanvasTransforms.reset(g);
        } else {
            CanvasTransforms.setAntiAlias(g, true);
            g.drawImageAligned(dotImage, x - r, y - r, 20);
            CanvasTransforms.setAntiAlias(g, false);
        }
    }

    /**
     * The sizes use integer division. With scale 2 and the medium variant, length is 11/2 = 5 and
     * thickness is 5/2 = 2. A scale of 0 throws ArithmeticException.
     */
    public static void drawArrow(CanvasGraphics g, int x, int y, int gap, int scale) {
        drawArrowShape(g, x, y, arrowLength / scale, lineWidth / scale, gap);
    }

    /**
     * Draws a plus sign of two centred bars in markColor, each 2*length+1 long and thickness
     * thick. It then repaints one arm in a fixed orange chosen by gap: 1 is the upper arm, 2 the
     * left, 5 the right and 6 the lower. Any other gap leaves the cross one colour. Example:
     * length 11, thickness 3 and half 1 give bars 23 long; with gap 1 the upper arm is repainted
     * 10 tall from y-11.
     */
    private static void drawArrowShape(CanvasGraphics g, int x, int y, int length, int thickness, int gap) {
        g.setColor(markColor);
        int half = thickness / 2;
        float fLen = (float) length, fThick = (float) thickness, fHalf = half;
        g.fillRect((float) (x - length), (float) (y - half), (2 * length) + 1, fThick);
        g.fillRect((float) (x - half), (float) (y - length), fThick, (2 * length) + 1);

        g.setColor(0xFFFD7B1C);
        switch (gap) {
            case 1: {
                float fy = (float) (y - length);
                g.fillRect((float) (x - half), fy, fThick, fLen - half);
                break;
            }
            case 2:
                float fx = (float) (x - length);
                float fw = fLen - fHalf;
                float fy = (float) (y - half);
                g.fillRect(fx, fy, fw, fThick);
                break;
            case 5:
                g.fillRect((float) (x + half + 1), (float) (y - half), (float) (length - half + 1), (float) (thickness));
                break;
            case 6:
                g.fillRect((float) (x - half), (float) (y + half + 1), (float) thickness, (float) (length - half + 1));
                break;
            default:
                break;
        }
    }

    /**
     * Fills a circle of radius labelSize centred on (x, y). The caller's colour is read first and
     * restored afterwards, so whatever setRegion changes does not leak out.
     */
    public static void drawText(CanvasGraphics g, int x, int y) {
        int prev = g.getColor();
        g.setRegion(0, 0, 255, 100);
        g.fillCircle(x, y, labelSize);
        g.setColor(prev);
    }

    /**
     * A thin wrapper so the nested classes and the shadow builder share one way of drawing thick
     * lines.
     */
    public static void drawSegment(CanvasGraphics g, int x0, int y0, int x1, int y1, int w) {
        CanvasTransforms.drawRegion(g, x0, y0, x1, y1, w);
    }

    /**
     * v holds count (x, y) pairs, so it needs at least 2*count entries and count must be at least
     * 1. The path starts at the first pair, runs through the rest and closes back to the start.
     * Example: count 3 reads v[0] to v[5]. The stroke width goes through getFontHeight and is put
     * back to 1 afterwards, and the paint mode is set to 1 and back to 0 around the draw.
     */
    public static void drawPolygon(CanvasGraphics g, int[] v, int count, int color, int width) {
        Brush polygon = new Brush();
        polygon.continueTo(v[0], v[1]);
        for (int i = 1; i < count; ++i) {
            int idx = i * 2;
            polygon.lineTo(v[idx], v[idx + 1]);
        }
        polygon.close();
        polygon.applyPaint(1, g);
        g.setColor(color);
        CanvasTransforms.getFontHeight(g, width);
        polygon.draw(g);
        polygon.applyPaint(0, g);
        CanvasTransforms.getFontHeight(g, 1);
    }

    /**
     * Lazily creates the single callback receiver. dispose clears it, so the next setVariant
     * creates a new one and registers the settings again.
     */
    private static MapSymbols getInstance() {
        if (instance == null) {
            instance = new MapSymbols();
        }
        return instance;
    }

    /**
     * Returns baseSize alone while pointSize is 0, and otherwise baseSize times pointSize.
     * Example: baseSize 24 with point.size index 1 gives pointSize 2 and a result of 48.
     */
    public static int getScaledSize() {
        int factor = pointSize;
        int base = baseSize;
        return factor > 0 ? base * factor : base;
    }

    // Rebuilds the symbols for the current size variant (0 small, 1 medium, 2 large).
    private static void applyVariant() {
        // A null transform means setVariant has not run or dispose has been called. Property
        // callbacks arriving then change only the stored values and rebuild no symbols.
        if (transform != null) {
            if (variant == 0) {
                initSmall();
            } else if (variant == 1) {
                initMedium();
            } else if (variant == 2) {
                initLarge();
            }
        }
    }

    /**
     * Registers the settings on every call, before the transform exists; the rebuild is skipped
     * while transform is null. On the first call v must be 0, 1 or 2; otherwise no initialiser
     * runs, dotImage stays null and the last line throws NullPointerException.
     */
    public static void setVariant(int v) {
        getInstance().registerSettings();
        if (transform == null) {
            transform = new Transform2D();
        }
        variant = v;
        applyVariant();
        dotRadius = dotImage.getWidth() / 2;
    }

    /**
     * Registers eight properties, each with a default and an OptionSpec that calls back into this
     * instance. Each registration is followed by an immediate log call for that key, so the static
     * state reflects the stored value straight away. The trk.pen.size default comes from a device
     * info value, not from a literal.
     */
    private void registerSettings() {
        PropertyManager.getInstance().putWithCallback("trk.pen.size", fendelor.apps.common.DeviceInfo.getInstance().version, new OptionSpec(MeasureType.LIST, 3, 2, StringTable.trackLineWidth, StringTable.trackLineWidthHint, new ArrayOptionSet(StringTable.trackWidthOptions), this));
        log("trk.pen.size");
        PropertyManager.getInstance().putWithCallback("pointer.size", "2", new OptionSpec(MeasureType.LIST, 3, 2, StringTable.pointerSize, StringTable.navArrowSize, new ArrayOptionSet(StringTable.sizeOptions), this));
        log("pointer.size");
        PropertyManager.getInstance().putWithCallback("point.size", "0", new OptionSpec(MeasureType.LIST, 3, 2, StringTable.centerSize, StringTable.centerSizeHint, new ArrayOptionSet(StringTable.sizeOptions), this));
        log("point.size");
        PropertyManager.getInstance().putWithCallback("trk.color", "0", new OptionSpec(MeasureType.COLOR, 5, 2, StringTable.trackColor, StringTable.trackColorHint, OptionSpec.NO_VALIDATOR, this));
        log("trk.color");
        PropertyManager.getInstance().putWithCallback("spur.color", "3", new OptionSpec(MeasureType.COLOR, 5, 2, StringTable.trailColor, StringTable.trailColorHint, OptionSpec.NO_VALIDATOR, this));
        log("spur.color");
        PropertyManager.getInstance().putWithCallback("course.color", "13", new OptionSpec(MeasureType.COLOR, 5, 2, StringTable.courseColor, StringTable.courseColorHint, OptionSpec.NO_VALIDATOR, this));
        log("course.color");
        PropertyManager.getInstance().putWithCallback("pointer.color", "5", new OptionSpec(MeasureType.COLOR, 5, 2, StringTable.pointerColor, StringTable.navPointerColorHint, OptionSpec.NO_VALIDATOR, this));
        log("pointer.color");
        PropertyManager.getInstance().putWithCallback("point.color", "12", new OptionSpec(MeasureType.COLOR, 5, 2, StringTable.positionColor, StringTable.centerColor, OptionSpec.NO_VALIDATOR, this));
        log("point.color");
    }

    /**
     * Recycles each image that exists, including the navigation mark's halo image, before nulling
     * the fields. Afterwards, any nested drawing class that reaches the transform would
     * dereference null until setVariant runs again.
     */
    public static void dispose() {
        transform = null;
        if (dotImage != null) {
            dotImage.recycleNow();
        }
        if (ringImage != null) {
            ringImage.recycleNow();
        }
        if (iconImage != null) {
            iconImage.recycleNow();
        }
        if (navigation != null) {
            navigation.image.recycleNow();
        }
        if (shadowImage != null) {
            shadowImage.recycleNow();
        }
        dotImage = null;
        ringImage = null;
        iconImage = null;
        pointer = null;
        navigation = null;
        shadowImage = null;
        course = null;
        instance = null;
    }

    /**
     * baseSize must be set before updateImages, because getScaledSize reads it. The pointer's raw
     * triangle is a tip at (36, 0) and back corners at (-12, ±33), all multiplied by scale.
     */
    private static void initMedium() {
        baseSize = 24;
        updateImages(getScaledSize());
        iconImage = buildIcon(largeIconCodes, new int[]{0xFFFD7B1C, 0xFFFFFFFF}, 13, 7);
        pointer = new Pointer(new int[]{(int) (scale * 36), 0, (int) (scale * -12), (int) (scale * 33), (int) (scale * -12), (int) (scale * -33)});
        shadowImage = createShadowImage(64);
        // The navigation mark is built only for trk.navigation values 0 or 1; other values clear
        // it. If reading the property throws, navigation keeps its previous value.
        try {
            int navMode = PropertyManager.getInstance().getInt("trk.navigation");
            if (navMode == 0 || navMode == 1) {
                int w = (int) (16 * scale);
                int left = (int) (-5 * scale);
                int right = (int) (-10 * scale);
                int s3 = (int) (15 * scale);
                int s4 = (int) (-10 * scale);
                int h = (int) (-15 * scale);
                // Five (x, y) pairs: tip, inner notch, two side corners and the centre. With scale
                // 1 these are (16,0), (-5,0), (-10,15), (-10,-15) and (0,0). NavigationMark.draw
                // renders only arrays of exactly 10 entries.
                int[] navData = {w, 0, left, 0, right, s3, s4, h, 0, 0};
                int s5 = (int) (22 * scale);
                navigation = new NavigationMark(navData, s5);
            } else {
                navigation = null;
            }
        } catch (Exception e) {
        }
        lineWidth = 5;
        arrowLength = 11;
        course = new CourseIndicator();
        new MapAnchor(144, 25);
        labelSize = 14;
        // Replaces the pen-size table and then re-runs the trk.pen.size handler, so penSize picks
        // up the new width. Example: stored index 2 gives penSize 13.
        penSizeLow = 5;
        penSizeMid = 7;
        penSizeHigh = 13;
        penSizeMax = 20;
        getInstance().log("trk.pen.size");
        baseRadius = 46;
        theme = styleB;
    }

    /**
     * Same steps as initMedium with smaller numbers: a 16-pixel base, a 32-pixel shadow and the
     * small icon table.
     */
    private static void initSmall() {
        baseSize = 16;
        updateImages(getScaledSize());
        iconImage = buildIcon(smallIconCodes, new int[]{0xFFFD7B1C, 0xFFFFFFFF}, 11, 6);
        pointer = new Pointer(new int[]{(int) (scale * 30), (int) (scale * 0), (int) (scale * -12), (int) (scale * 26), (int) (scale * -12), (int) (scale * -26)});
        shadowImage = createShadowImage(32);
        try {
            int navMode = PropertyManager.getInstance().getInt("trk.navigation");
            if (navMode == 0 || navMode == 1) {
                int w = (int) (12 * scale);
                int left = (int) (-3 * scale);
                int right = (int) (-7 * scale);
                int s3 = (int) (10 * scale);
                int s4 = (int) (-7 * scale);
                int h = (int) (-10 * scale);
                int[] navData = {w, (int) (0 * scale), left, 0, right, s3, s4, h, 0, 0};
                int s5 = (int) (15 * scale);
                navigation = new NavigationMark(navData, s5);
            } else {
                navigation = null;
            }
        } catch (Exception e) {
        }
        // The pen-size table and penSize are not touched here, so after switching from a larger
        // variant they keep the larger widths.
        lineWidth = 3;
        arrowLength = 7;
        course = new CourseIndicator();
        new MapAnchor(144, 25);
        labelSize = 10;

        baseRadius = 30;
        theme = styleA;
    }

    /**
     * Same steps as initMedium with a 32-pixel base, a 128-pixel shadow and wider pen sizes.
     */
    private static void initLarge() {
        baseSize = 32;
        updateImages(getScaledSize());
        iconImage = buildIcon(largeIconCodes, new int[]{0xFFFD7B1C, 0xFFFFFFFF}, 13, 7);
        pointer = new Pointer(new int[]{(int) (scale * 54), 0, (int) (scale * -18), (int) (scale * 50), (int) (scale * -18), (int) (scale * -50)});
        shadowImage = createShadowImage(128);
        try {
            int navMode = PropertyManager.getInstance().getInt("trk.navigation");
            if (navMode == 0 || navMode == 1) {
                int w = (int) (24 * scale);
                int left = (int) (-8 * scale);
                int right = (int) (-15 * scale);
                int s3 = (int) (22 * scale);
                int s4 = (int) (-15 * scale);
                int h = (int) (-22 * scale);
                int[] navData = {w, 0, left, 0, right, s3, s4, h, 0, 0};
                int s5 = (int) (33 * scale);
                navigation = new NavigationMark(navData, s5);
            } else {
                navigation = null;
            }
        } catch (Exception e) {
        }
        lineWidth = 7;
        arrowLength = 15;
        course = new CourseIndicator();
        new MapAnchor(144, 25);
        // Example: with these values, trk.pen.size index 3 makes penSize 22 once the handler
        // re-runs below.
        penSizeLow = 5;
        penSizeMid = 9;
        penSizeHigh = 14;
        penSizeMax = 22;
        getInstance().log("trk.pen.size");
        labelSize = 18;
        baseRadius = 46;
        theme = styleC;
    }

    @Override
    public void log(String method) {
        int token = 0;
        try {
            if (method.equals("trk.pen.size")) {
                token = PropertyManager.getInstance().getInt(method);
                switch (token) {
                    case 0:
                        penSize = penSizeLow;
                        break;
                    case 1:
                        penSize = penSizeMid;
                        break;
                    case 2:
                        penSize = penSizeHigh;
                        break;
                    case 3:
                        penSize = penSizeMax;
                        break;
                }
            } else if (method.equals("trk.color")) {
                // Stores the value returned by getChoiceIndex unchanged.
                trackColor[0] = PropertyManager.getInstance().getChoiceIndex(method);
            } else if (method.equals("spur.color")) {
                spurColor[0] = PropertyManager.getInstance().getChoiceIndex(method);
            } else if (method.equals("course.color")) {
                courseColor[0] = PropertyManager.getInstance().getChoiceIndex(method);
            } else if (method.equals("pointer.color")) {
                token = PropertyManager.getInstance().getChoiceIndex(method);
                // Keeps only the low 24 bits, so any alpha byte in the stored value is dropped.
                pointerColor = token & 0xffffff;
            } else if (method.equals("pointer.size")) {
                // The pointer and navigation coordinates are multiplied by scale only when a
                // variant is built. applyVariant therefore has to run after the new factor is set.
                token = PropertyManager.getInstance().getInt(method);
                switch (token) {
                    case 0:
                        scale = MIDlet.scaleDp(0.4f);
                        break;
                    case 1:
                        scale = MIDlet.scaleDp(0.7f);
                        break;
                    case 2:
                        scale = MIDlet.scaleDp(1.0f);
                        break;
                    case 3:
                        scale = MIDlet.scaleDp(2.0f);
                        break;
                }
                applyVariant();
            } else if (method.equals("point.color")) {
                token = PropertyManager.getInstance().getChoiceIndex(method);
                // Keeps the RGB bits and only those alpha bits that are also set in 0xA0. For
                // example, a stored alpha of 0xFF becomes 0xA0. applyVariant then rebuilds the dot
                // images in the new colour.
                pointColor = token & 0xa0ffffff;
                applyVariant();
            } else if (method.equals("point.size")) {
                // Index 0 gives a multiplier of 1, which is the base size. Only the dot and ring
                // images are rebuilt, and this works even before any variant has been applied.
                pointSize = 1 + PropertyManager.getInstance().getInt("point.size");
                updateImages(getScaledSize());
            }
        } catch (Exception e) {
            Logger2.logErrorDetail("MapSymbols.propertyChanged", e);
        }
    }

    /**
     * An animation task that draws the course cross at the screen centre, advancing either its
     * size offset or its angle on each frame. It starts with alive set to false.
     */
    public static class MapAnchor extends AnimationTask {

        int handle;

        boolean reverse;

        MapComponent anchorTarget;

        int offsetX = 0;
        int angle = 0;
        int angleStep = 0;

        int offsetStep = 0;

        public MapAnchor(int size, int speed) {
            super(0, 0, size, size, speed);
            alive = false;
        }

        /**
         * Passes handle to HeadingTracker, then asks anchorTarget to reapply. Any failure,
         * including a null target, is logged instead of propagating. The task itself is returned
         * as the Runnable.
         */
        @Override
        public Runnable reset() {
            super.reset();
            HeadingTracker.setScale(handle);
            try {
                anchorTarget.reapplyAnchor();
            } catch (Exception e) {
                Logger2.error("Set MapAnchor Error", e);
            }
            return this;
        }

        /**
         * The branch depends on remaining(). At 7 or less, offsetX shrinks. From 8 to 16, the
         * angle advances. From 17 to 25, offsetX grows if reverse is set and the angle advances
         * otherwise. Above 25, offsetX grows. Example: remaining 20 with reverse false adds
         * angleStep.
         */
        @Override
        public void paintFrame(CanvasGraphics g) {
            super.paintFrame(g);
            MapSymbols.course.draw(g, MapComponent.halfWidth, MapComponent.halfHeight, offsetX, angle % 360);
            int remaining = remaining();
            if (remaining <= 7 || (remaining > 16 && (remaining > 25 || reverse))) {
                if (remaining > 7) {
                    offsetX += offsetStep;
                } else {
                    offsetX -= offsetStep;
                }
            } else {
                angle += angleStep;
            }
        }
    }

    /**
     * Holds an arrowhead outline as float points, plus a reusable buffer for the rotated copy, so
     * drawing allocates no point arrays.
     */
    public static class Pointer {
        private float[] points;
        private float[] drawPoints;

        /**
         * Shifts every x by rawPoints[0] and appends one extra point: the midpoint between the tip
         * and a centroid computed as the sums times 2 divided by the new array length. Example
         * with medium and scale 1: the points become (72,0), (24,33), (24,-33). The centroid x is
         * 120*2/8 = 30, so the extra point is (51, 0), a notch behind the tip.
         */
        Pointer(int[] rawPoints) {
            int third = rawPoints[0];
            this.points = new float[rawPoints.length + 2];
            float sumX = 0.0f;
            float sumY = 0.0f;
            for (int p = 0; p < rawPoints.length; p += 2) {
                this.points[p + 0] = rawPoints[p + 0] + third;
                this.points[p + 1] = rawPoints[p + 1];
                sumX += this.points[p + 0];
                sumY += this.points[p + 1];
            }
            float centroidX = sumX * 2.0f / this.points.length;
            float centroidY = sumY * 2.0f / this.points.length;
            this.points[this.points.length - 2] = (centroidX + this.points[0]) / 2.0f;
            this.points[this.points.length - 1] = (centroidY + this.points[1]) / 2.0f;
            this.drawPoints = new float[this.points.length];
        }

        /**
         * Traces tip, side, notch, other side and closes the path. It strokes the path at
         * lineWidth times scale in outlineColor, then again at width 2 in pointerColor on top. The
         * outline call comes before the width is set.
         */
        private static void drawTriangle(CanvasGraphics g, int offsetX, int offsetY, float[] pts) {
            Brush b = new Brush();
            b.continueTo((int) pts[0] + offsetX, (int) pts[1] + offsetY);
            b.lineTo((int) pts[2] + offsetX, (int) pts[3] + offsetY);
            b.lineTo((int) pts[6] + offsetX, (int) pts[7] + offsetY);
            b.lineTo((int) pts[4] + offsetX, (int) pts[5] + offsetY);
            b.close();
            g.setColor(outlineColor);
            int outW = (int) (lineWidth * scale);
            b.drawOutline(g);
            CanvasTransforms.getFontHeight(g, outW);
            b.draw(g);
            g.setColor(pointerColor);
            CanvasTransforms.getFontHeight(g, 2);
            b.draw(g);
        }

        /**
         * Rotates about the origin by ang plus 270 degrees; for example, ang 90 gives a rotation
         * of 0. Java's remainder keeps the sign, so ang -100 becomes 170. The points are offset by
         * (x, y) only when the path is built.
         */
        public void draw(CanvasGraphics g, int x, int y, double ang) {
            int oldCol = g.getColor();
            transform.rotateAbout((float) Math.toRadians((ang + 270.0) % 360.0), 0.0f, 0.0f);
            transform.transformPoints(this.points, 0, this.drawPoints, 0, this.drawPoints.length / 2);
            drawTriangle(g, x, y, this.drawPoints);
            g.setColor(oldCol);
        }

        /**
         * The tip's shifted x, which is twice the raw tip x. In the medium example it is 72.
         */
        public int getLength() {
            return (int) this.points[0];
        }
    }

    /**
     * A triangle whose three points are shifted along x by offset. It is drawn rotated with the
     * same 270-degree offset as Pointer.
     */
    public static class Marker {
        private float[] points;
        private float[] drawPoints;

        Marker(int offset, int x1, int y1, int x2, int y2, int x3, int y3) {
            this.points = new float[]{
                    x1 + offset, y1,
                    x2 + offset, y2,
                    x3 + offset, y3};
            this.drawPoints = new float[this.points.length];
        }

        /**
         * Fills or outlines the triangle in bg, then strokes it in stroke at lineWidth.
         */
        private static void drawShape(CanvasGraphics g, int tx, int ty, float[] pts, int bg, int stroke) {
            Brush b = new Brush();
            b.continueTo((int) pts[0] + tx, (int) pts[1] + ty);
            b.lineTo((int) pts[2] + tx, (int) pts[3] + ty);
            b.lineTo((int) pts[4] + tx, (int) pts[5] + ty);
            b.close();
            g.setColor(bg);
            b.drawOutline(g);
            g.setColor(stroke);
            CanvasTransforms.getFontHeight(g, lineWidth);
            b.draw(g);
        }

        public void draw(CanvasGraphics g, int x, int y, double rotation, int bg, int stroke) {
            int oldCol = g.getColor();
            transform.rotateAbout((float) Math.toRadians((rotation + 270.0) % 360.0), 0.0f, 0.0f);
            transform.transformPoints(this.points, 0, this.drawPoints, 0, this.drawPoints.length / 2);
            drawShape(g, x, y, this.drawPoints, bg, stroke);
            g.setColor(oldCol);
        }
    }

    /**
     * coords are (x, y) pairs relative to the mark's centre. image is a halo of diameter 2r, drawn
     * at the centre point when requested.
     */
    public static class NavigationMark {
        private int[] coords;
        public BitmapImage image;
        private int radius;

        NavigationMark(int[] cds, int r) {
            this.coords = cds;
            this.image = MapSymbols.createDot(r * 2, 0xA0FFFFFF, 0xDDDDDD);
            this.radius = r;
        }

        /**
         * Offsets each pair by (x, y) and rotates it about (x, y) by rotation degrees, without the
         * 270-degree offset the other symbols use. The loop advances i twice per pass to handle
         * one pair at a time. Only arrays of exactly 10 entries are drawn; the colour, translation
         * and anti-alias state are restored either way.
         */
        public void draw(CanvasGraphics g, int x, int y, double rotation, boolean flag, int color) {
            CanvasTransforms.translate(g, x, y);
            CanvasTransforms.setAntiAlias(g, true);
            float[] f = new float[this.coords.length];
            float[] r = new float[this.coords.length];
            int oldCol = g.getColor();
            for (int i = 0; i < this.coords.length; i++) {
                f[i] = this.coords[i] + x;
                i++;
                f[i] = this.coords[i] + y;
            }
            transform.rotateAbout((float) Math.toRadians(rotation), x, y);
            transform.transformPoints(f, 0, r, 0, this.coords.length / 2);
            if (this.coords.length == 10) {
                int t1x = MathUtil.roundHalfUpToInt(r[0]), t1y = MathUtil.roundHalfUpToInt(r[1]);
                int t2x = MathUtil.roundHalfUpToInt(r[2]), t2y = MathUtil.roundHalfUpToInt(r[3]);
                int t3x = MathUtil.roundHalfUpToInt(r[4]), t3y = MathUtil.roundHalfUpToInt(r[5]);
                int t4x = MathUtil.roundHalfUpToInt(r[6]), t4y = MathUtil.roundHalfUpToInt(r[7]);
                int cx = MathUtil.roundHalfUpToInt(r[8]), cy = MathUtil.roundHalfUpToInt(r[9]);
                // The order matters. The halo goes first, then grey lines from the tip to both
                // sides, then the two tip-notch-side triangles in color, and finally the two
                // centre-notch-side triangles in grey over the back part.
                if (flag) {
                    g.drawImageAligned(this.image, cx - this.radius, cy - this.radius, 20);
                }
                g.setColor(0x00A0A0A0);
                g.drawLine(t1x, t1y, t3x, t3y);
                g.drawLine(t1x, t1y, t4x, t4y);
                g.setColor(color);
                g.fillTriangle(t1x, t1y, t2x, t2y, t3x, t3y);
                g.fillTriangle(t1x, t1y, t2x, t2y, t4x, t4y);
                g.setColor(0x00A0A0A0);
                g.fillTriangle(cx, cy, t2x, t2y, t3x, t3y);
                g.fillTriangle(cx, cy, t2x, t2y, t4x, t4y);
            }
            g.setColor(oldCol);
            CanvasTransforms.reset(g);
            CanvasTransforms.setAntiAlias(g, false);
        }
    }

    /**
     * Four arm ends of a cross, 30 units from the centre along each axis.
     */
    public static class CourseIndicator {

        private int[] coords = new int[]{30, 0, -30, 0, 0, 30, 0, -30};

        /**
         * The factor is s times 0.1, so s 10 keeps the 30-unit arms and s 0 collapses them to the
         * centre. Scaling, rotation and translation are applied as three separate passes that
         * alternate between the two arrays, leaving the final points in r. This relies on
         * ringImage, dotImage and dotRadius having been built by updateImages.
         */
        public void draw(CanvasGraphics g, int x, int y, int s, int rotation) {
            // Uses the same 270-degree offset as Pointer; for example, rotation 90 becomes 0.
            rotation = (rotation + 270) % 360;
            float[] arr = new float[this.coords.length];
            float[] r = new float[this.coords.length];
            float factor = s * 0.1f;
            for (int i = 0; i < this.coords.length; i++) {
                arr[i] = this.coords[i];
                i++;
                arr[i] = this.coords[i];
            }
            int oldCol = g.getColor();
            transform.setScale(factor, factor);
            transform.transformPoints(arr, 0, r, 0, this.coords.length / 2);
            transform.rotateAbout((float) Math.toRadians(rotation), 0.0f, 0.0f);
            transform.transformPoints(r, 0, arr, 0, this.coords.length / 2);
            transform.setTranslation(x, y);
            transform.transformPoints(arr, 0, r, 0, this.coords.length / 2);
            g.setColor(MapSymbols.markColor);
            int t1x = MathUtil.roundHalfUpToInt(r[0]), t1y = MathUtil.roundHalfUpToInt(r[1]);
            int t2x = MathUtil.roundHalfUpToInt(r[2]), t2y = MathUtil.roundHalfUpToInt(r[3]);
            int t3x = MathUtil.roundHalfUpToInt(r[4]), t3y = MathUtil.roundHalfUpToInt(r[5]);
            int t4x = MathUtil.roundHalfUpToInt(r[6]), t4y = MathUtil.roundHalfUpToInt(r[7]);
            // Joins opposite arm ends, so the cross is drawn as two lines. Then the ring is drawn
            // centred on the first end and dots on the other three.
            MapSymbols.drawSegment(g, t1x, t1y, t2x, t2y, MapSymbols.lineWidth);
            MapSymbols.drawSegment(g, t3x, t3y, t4x, t4y, MapSymbols.lineWidth);
            g.drawImageAligned(MapSymbols.ringImage, t1x - MapSymbols.dotRadius, t1y - MapSymbols.dotRadius, 20);
            g.drawImageAligned(MapSymbols.dotImage, t2x - MapSymbols.dotRadius, t2y - MapSymbols.dotRadius, 20);
            g.drawImageAligned(MapSymbols.dotImage, t3x - MapSymbols.dotRadius, t3y - MapSymbols.dotRadius, 20);
            g.drawImageAligned(MapSymbols.dotImage, t4x - MapSymbols.dotRadius, t4y - MapSymbols.dotRadius, 20);
            g.setColor(oldCol);
        }
    }
}
