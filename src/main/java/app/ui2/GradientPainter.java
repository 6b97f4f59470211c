/*
 * Paints a filled background rectangle in one of three ways, chosen on each call: a plain fill, a
 * banded pixel fill, or, for rounded painters taller than four bands, a precomputed top image, a
 * solid middle and a bottom image. Both banded paths share the pixels buffer, which persists
 * between calls and is rebuilt only when its needed size or the colour changes. The colour comes
 * from setColor and defaults to -1.
 */
package app.ui2;

import app.draw.CanvasTransforms;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;

public class GradientPainter {
    private static boolean useFallback = true;
    private boolean rounded;
    private boolean plain;
    private int color = -1;

    private BitmapImage topImage;
    private BitmapImage bottomImage;
    /**
     * Rows per band; the gradient image is two bands tall.
     */
    private static int bandHeight = 8;
    private int[] pixels;
    private int height;

    public GradientPainter(boolean isWindow, boolean isPlain) {
        rounded = isWindow;
        plain = isPlain;
    }

    private void buildGradient(int col, int width, int height) {
        final int bandHeightX2 = bandHeight * 2;
        // The buffer must hold two bands, so a width change, or a one-band buffer left by
        // fillPixels, forces a new array and drops the image so the check below cannot skip the
        // rebuild.
        if (pixels == null || pixels.length != width * bandHeightX2) {
            pixels = new int[width * bandHeightX2];
            topImage = null;
        }
        // pixels[0] holds the last colour because the first band is never shaded, so an unchanged
        // colour reuses both images.
        if (col == pixels[0] && topImage != null) return;
        for (int y = 0; y < bandHeight; y++) {
            for (int x = 0; x < width; x++) {
                pixels[width * y + x] = col;
            }
        }
        // alpha added per row of the lower band
        int shadeStep = (0xff000000 - (col & 0xff000000)) >>> 3;
        int k = 0;
        for (int y = bandHeight; y < bandHeightX2; y++, k++) {
            // Example: col alpha 0x80 gives shadeStep 0x7f000000 >>> 3 = 0x0fe00000, so row k=1
            // adds 0x0f (alpha 0x8f) and k=7 adds 0x6f (alpha 0xef); an opaque col such as the
            // default -1 gives 0 and both bands match.
            int rowColor = (shadeStep * k & 0xff000000) + col;
            for (int x = 0; x < width; x++) {
                pixels[width * y + x] = rowColor;
            }
        }
        topImage = BitmapImage.fromPixels(pixels, width, bandHeightX2, true);
        bottomImage = BitmapImage.cropRotate(topImage, 0, 0, width, bandHeightX2, 3);
    }

    private void fillPixels(int col, int width, int height) {
        if (width == 0) return;
        if (pixels == null || pixels.length != bandHeight * width) {
            pixels = new int[bandHeight * width];
        }
        // A fresh array is all zeros, so for col 0 the skip is still correct.
        if (col == pixels[0] || width == 0) return;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = col;
        }
    }

    public void paint(CanvasGraphics g, int x, int y, int width, int height) {
        int oldColor = g.getColor();
        // Stored before the negative-y clipping below changes the local copy, so getHeight reports
        // the caller's height.
        this.height = height;

        if (plain) {
            CanvasTransforms.setColor(g, color);
            g.fillRect(x, y, width, height);
        } else if (useFallback) {
            g.setColor(this.color & 0x00ffffff);
            // Only the visible part is filled, flat and without alpha: y=-3 with height 10 fills
            // rows 0 to 6.
            if (y < 0) {
                height += y;
                if (height > 0) {
                    g.setColor(0x00ffffff & this.color);
                    g.fillRect(x, 0, width, height);
                }
                g.setColor(oldColor);
                return;
            }

            int bands = height / bandHeight;

            // Example: height 50 gives 6 bands, so the 16-row top image, a 50-32=18-row middle
            // fill and the 16-row bottom image cover it exactly.
            if (rounded && bands > 4) {
                buildGradient(color, width, height);
                // 20: top-left anchor
                g.drawImageAligned(topImage, x, y, 20);
                g.fillRect(x, y + bandHeight * 2, width, height - 4 * bandHeight);
                g.drawImageAligned(bottomImage, x, y + height - 2 * bandHeight, 20);
            } else {
                // Alpha is cut to at most 0xc0, e.g. 0xffRRGGBB becomes 0xc0RRGGBB.
                fillPixels(color & 0xc0ffffff, width, height);
                int n;
                for (n = 0; n < bands; n++) {
                    g.drawPixels(pixels, 0, width, x, y + n * bandHeight, width, bandHeight, true);
                }
                // Leftover rows: height 20 draws bands at y and y+8, then 4 rows at y+16.
                if (height % bandHeight != 0) {
                    g.drawPixels(pixels, 0, width, x, y + n * bandHeight, width, height % bandHeight, true);
                }
            }
        } else {
            pixels = null;
            g.setColor(color & 0x00ffffff);
            g.fillRect(x, y, width, height);
        }
        g.setColor(oldColor);
    }

    public int getHeight() {
        return this.height;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
