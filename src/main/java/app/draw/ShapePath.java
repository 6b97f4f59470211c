package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

import java.util.Arrays;

public class ShapePath {
    private Path path = new Path();
    
    // Turns the approximated (fraction, x, y) points into line segments for drawLines.
    private static float[] toLineArray(Path path) {
        // Each point is a (fraction, x, y) triple. Path.approximate needs API 26, which draw()
        // checks before calling.
        float[] a = path.approximate(0.5f);
        float[] b = new float[a.length/3*2*2-2];
        // Each pair of consecutive points on the same contour becomes one line (x0, y0, x1, y1).
        // Example: 3 points give 2 lines, or 8 floats. A move shows up as two points sharing
        // the same fraction, and no line is made between them.
        int j = 0;
        for (int i=0; i<a.length-3; i+=3) {
            if (a[i+3] == a[i])
                continue;
            b[j] = a[i+1];
            b[j+1] = a[i+2];
            b[j+2] = a[i+4];
            b[j+3] = a[i+5];
            j += 4;
        }
        return Arrays.copyOf(b, j);
    }

    /**
     * Cached line array; every geometry change resets it. Fill type and bounds queries leave it.
     */
    private float[] cachedPoints;
    private float[] getLines(){
        if (cachedPoints == null)
            cachedPoints = toLineArray(path);
        return cachedPoints;
    }

    public void arcTo(RectF rectF, float startDegree, float sweepDegree) {
        path.arcTo(rectF, startDegree, sweepDegree);
        cachedPoints = null;
    }

    public void appendRect(RectF rect, boolean clockwise) {
        path.addRect(rect, clockwise ? Path.Direction.CW : Path.Direction.CCW);
        cachedPoints = null;
    }

    public void closePath() {
        path.close();
        cachedPoints = null;
    }

    public void computeBounds(RectF rectF, boolean loadBounds) {
        path.computeBounds(rectF, loadBounds);
    }

    public void cubicTo(float controlX1, float controlY1, float controlX2, float controlY2, float pointX2, float pointY2) {
        path.cubicTo(controlX1, controlY1, controlX2, controlY2, pointX2, pointY2);
        cachedPoints = null;
    }

    public void draw(Canvas gc, Paint paint) {
        try {
            // Below API 26 nothing is drawn, because approximate is unavailable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
                gc.drawLines(getLines(), paint);
        } catch (Exception e) {
            System.out.println("ER"+e);
        }
    }

    public Path getPath() {
        return path;
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
        cachedPoints = null;
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        cachedPoints = null;
    }

    public void rewind() {
        path.rewind();
        cachedPoints = null;
    }

    public void setFillType(Path.FillType fillType) {
        path.setFillType(fillType);
    }
}
