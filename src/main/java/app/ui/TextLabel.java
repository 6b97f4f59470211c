/*
 * Draws one line of text centred in a canvas view, over an optional background fill, and sizes
 * itself from the measured text bounds. setText and setTextSize remeasure, request layout and
 * redraw. While useDigits is set, measuring uses a copy of the text with its digits replaced, so
 * numbers of the same shape get the same size. The line height adds ten percent of the bound
 * height.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Text label drawn on a canvas.
 */
public class TextLabel extends CanvasView2 {
    private TextPaint font;
    /**
     * Zero alpha here means drawContent skips the background fill.
     */
    private int background = 0x00;
    private int textColor = Color.BLACK;
    private Rect bounds = new Rect();
    private String text;
    private int lineExtra = 0;
    private String digits;
    private boolean useDigits = true;
    private String lastMeasured;
    private TextPaint lastFont;

    public TextLabel() {
        font = new TextPaint(Typeface.DEFAULT, 30, false);
    }

    /**
     * Replaces every digit and the first minus sign with 0 and keeps other characters, e.g.
     * "-12.5" becomes "000.0", so the bounds depend on the number's shape rather than its digits.
     */
    private String normalizeDigits(String value) {
        final int range = value.length();

        StringBuffer out = new StringBuffer();
        boolean allowNegetive = true;
        for (int i = 0; i < range; i++) {
            final char c = value.charAt(i);
            char n;
            if ('0' <= c && c <= '9') {
                n = '0';
            } else if (allowNegetive && c == '-') {
                n = '0';
                allowNegetive = false;
            } else {
                n = c;
            }
            out.append(n);
        }
        return out.toString();
    }

    private void measure() {
        String measured = null;
        // While useDigits is set, the normalized copy is measured, but text is still what gets
        // drawn.
        if (useDigits) {
            measured = digits;
        } else {
            measured = text;
        }

        // Measurement is skipped only when both the string and the TextPaint instance are
        // unchanged; setTextSize makes a new TextPaint, so a size change always remeasures.
        if (lastMeasured != null && lastMeasured.equals(measured) && font == lastFont) {
            // nop

        } else {
            font.getTextBounds(measured, 0, measured.length(), bounds);
            // Adds ten percent of the bound height as line spacing, e.g. 30 px bounds give 3.
            lineExtra = (int) ((double) (bounds.bottom - bounds.top) * 0.10);
            lastMeasured = measured;
        }

    }

    @Override
    protected void drawContent(CanvasGraphics paint) {
        // Fills only when the background color has nonzero alpha.
        if ((background & 0xFF000000) != 0) {
            paint.setColor(background);
            paint.fillRect(0, 0, getWidth(), getHeight());
        }

        paint.setColor(textColor);
        paint.setFont(font);
        // anchor 3: centred horizontally and vertically
        paint.drawTextInRect(text, getWidth() / 2, getHeight() / 2, 3, null, 0, 0, bounds);
        // Copies the color held by paint.paint into fontPaint.
        paint.fontPaint.setColor(paint.paint.getColor());
    }

    public int getLineHeight() {
        return (bounds.bottom - bounds.top) + lineExtra;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: the height is one line, and the width is the text bounds plus
        // 50.
        int minw = (bounds.bottom - bounds.top) + lineExtra;
        setMeasuredDimension(bounds.right - bounds.left + 50, minw);
    }

    public void setText(String value) {
        text = value;
        // digits is derived before measure() because measure reads it; a null value fails inside
        // normalizeDigits.
        digits = normalizeDigits(text);
        measure();
        requestLayout();
        postInvalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        postInvalidate();
    }

    /**
     * Set the font size
     *
     * @param size
     */
    public void setTextSize(int size) {
        // A new TextPaint replaces the old one, and the label is remeasured with it.
        font = new TextPaint(Typeface.DEFAULT, size, false);
        measure();
        requestLayout();
        postInvalidate();

    }

    public void setGravity(int gravity) {
    }

    public void setIncludeFontPadding(boolean b) {
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
    }

}
