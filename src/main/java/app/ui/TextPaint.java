/*
 * Builds anti-aliased Android Paint objects for text from three size tiers kept in static fields.
 * setSizeLevel rescales those tiers and rebuilds the shared default font at the small size. create
 * maps numeric face and style codes onto a Typeface, and the measuring helpers return integer
 * widths and a line height.
 */
package app.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextPaint extends Paint {
    public static int SMALL_SIZE, MEDIUM_SIZE, LARGE_SIZE;
    /**
     * Starts at size 12 and stays so until setSizeLevel replaces it with a font at the current
     * small size.
     */
    private static TextPaint defaultFont = new TextPaint(Typeface.DEFAULT, 12, false);

    static {
        SMALL_SIZE = 10;
        MEDIUM_SIZE = 16;
        LARGE_SIZE = 24;
    }

    public TextPaint(Typeface font, int size, boolean style) {
        super(ANTI_ALIAS_FLAG);
        setTypeface(font);
        setTextSize(size);
        setUnderlineText(style);
    }

    public static TextPaint getDefault() {
        return defaultFont;
    }

    public static TextPaint create(int face, int style, int size) {
        Typeface base = Typeface.SANS_SERIF;
        if (face == 0) base = Typeface.DEFAULT;
        else if (face == 32) base = Typeface.MONOSPACE;
        boolean ubr = false;
        int typeStyle = Typeface.NORMAL;
        // Bit 1 picks bold, bit 2 italic and bit 4 underline; italic is assigned after bold, so
        // style 3 gives ITALIC, not bold italic.
        boolean bold = (style & 1) != 0;
        if (bold) typeStyle = Typeface.BOLD;
        if ((style & 2) != 0) typeStyle = Typeface.ITALIC;
        if ((style & 4) != 0) ubr = true;
        // Only the three configured pixel sizes are accepted; anything else gives size 0
        int fontSize = 0;
        if (size == SMALL_SIZE) fontSize = SMALL_SIZE;
        else if (size == MEDIUM_SIZE) fontSize = MEDIUM_SIZE;
        else if (size == LARGE_SIZE) fontSize = LARGE_SIZE;
        TextPaint paint = new TextPaint(Typeface.create(base, typeStyle), fontSize, ubr);
        return paint;
    }

    public static TextPaint ofSize(int size) {
        return new TextPaint(Typeface.DEFAULT, size, false);
    }

    /**
     * Levels 3 and 2 pick larger tiers, and any other level falls back to 12, 16 and 24; callers
     * of create must pass sizes from the tiers current at that moment.
     */
    public static void setSizeLevel(int level) {
        if (level == 3) {
            SMALL_SIZE = 34;
            MEDIUM_SIZE = 48;
            LARGE_SIZE = 60;
        } else if (level == 2) {
            SMALL_SIZE = 24;
            MEDIUM_SIZE = 32;
            LARGE_SIZE = 40;
        } else {
            SMALL_SIZE = 12;
            MEDIUM_SIZE = 16;
            LARGE_SIZE = 24;
        }
        defaultFont = new TextPaint(Typeface.DEFAULT, SMALL_SIZE, false);
    }

    public int charWidth(char aChar) {
        // measureText returns a float, and the cast drops the fraction, so a width of 7.9 becomes
        // 7.
        return (int) measureText(new char[]{aChar}, 0, 1);
    }

    public int getLineHeight() {
        // The FontMetricsInt overload returns the font's recommended line spacing as an int.
        return getFontMetricsInt(getFontMetricsInt());
    }

    public int stringWidth(String str) {
        return (int) measureText(str);
    }
}
