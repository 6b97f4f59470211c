/*
 * Draws a toolbar button as a chevron pointing right for direction 1 or left for any other value,
 * plus an optional X or three-bar glyph; each shape is built once as a Path in the constructor
 * from the height and padding. onDraw fills the chevron only while highlighted, then draws the
 * bars for direction 1 or the X otherwise, so a glyph built for the other direction is not drawn.
 * Subclasses supply the click handling, because the view registers itself as its own click
 * listener.
 */
package onyx.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.ImageView;

import javax.microedition.midlet.MIDlet;

abstract class NavArrowView extends ImageView implements View.OnClickListener {
    private Path arrowPath;
    private Path crossPath;
    private Path barsPath;
    private Paint paint;
    private int direction;
    private boolean highlighted;

    public NavArrowView(final int dir, final int h, final int pad,
            final boolean cross, boolean bars) {
        super(MIDlet.getContext());
        setOnClickListener(this);
        final int halfH = h / 2;
        final int penWidth = MIDlet.scaleInt(5);

        paint = new Paint();
        paint.setStrokeWidth(penWidth);
        paint.setAntiAlias(true);

        // The chevron runs from halfH (shifted by 2*pad when pointing right) to its tip; e.g. h 36
        // and pad 3 give halfH 18 and a right chevron (24,3),(36,18),(24,33) or a left one
        // (18,3),(6,18),(18,33).
        arrowPath = new Path();
        int x1 = 2 * halfH;
        int y1 = halfH;
        int x2 = halfH;
        int y2 = 2 * halfH - pad;
        if (1 == dir) {
            x2 += 2 * pad;
        } else {
            x1 = 2 * pad;
        }
        arrowPath.moveTo(x2, pad);
        arrowPath.lineTo(x1, y1);
        arrowPath.lineTo(x2, y2);

        // Built only when cross is set; with h 36, pad 3 and a left chevron the two diagonals span
        // x 27 to 42 and y 6 to 30.
        if (cross) {
            crossPath = new Path();
            x1 = halfH + 3 * pad;
            x2 = 2 * halfH + 2 * pad;
            y1 = 2 * pad;
            y2 = 2 * halfH - 2 * pad;
            if (1 == dir) {
                x1 = pad;
                x2 = halfH;
            }

            crossPath.moveTo(x1, y1);
            crossPath.lineTo(x2, y2);

            crossPath.moveTo(x2, y1);
            crossPath.lineTo(x1, y2);
        }

        // Three rectangles 2*pad tall with tops at pad, halfH-pad and 2*halfH-3*pad; for direction
        // 1 with h 36 and pad 3 each spans x 3 to 9, with tops at 3, 15 and 27.
        if (bars) {
            barsPath = new Path();
            int middleTop = halfH - pad;
            int right = 3 * pad;
            int bottomTop = 2 * halfH - 3 * pad;
            int left = 2 * halfH - pad;
            if (1 == dir) {
                left = pad;
            } else {
                right = 2 * halfH + pad;
            }

            int barHeight = 2 * pad;
            barsPath.addRect(left, pad, right, pad + barHeight, Path.Direction.CW);
            barsPath.addRect(left, middleTop, right, middleTop + barHeight, Path.Direction.CW);
            barsPath.addRect(left, bottomTop, right, bottomTop + barHeight, Path.Direction.CW);
        }

        setHighlighted(false);
        direction = dir;
    }

    public void setHighlighted(boolean on) {
        highlighted = on;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (highlighted) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xAA053868);
            canvas.drawPath(arrowPath, paint);
        }

        // Each branch sets its own style because the Paint keeps whatever style the highlight pass
        // left; the X is stroked at the scaled pen width.
        paint.setColor(0xFF909090);
        if (1 == direction) {
            if (null != barsPath) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(barsPath, paint);
            }
        } else { // back
            if (null != crossPath) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(crossPath, paint);
            }
        }
    }
}
