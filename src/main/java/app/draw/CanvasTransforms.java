package app.draw;

import android.graphics.Camera;
import android.graphics.Matrix;

import app.ui.CanvasGraphics;

import javax.microedition.midlet.MIDlet;

public class CanvasTransforms {
    /**
     * offsetY of -1 means setScreenSize has not run; apply and restore both skip the transform
     * until then.
     */
    private static float scale = -1;
    private static int offsetY = -1, centerX, centerY;
    private static Camera camera = new Camera();

    public static void reset(CanvasGraphics g) {
        g.release();
    }

    public static void release(CanvasGraphics g) {
    }

    public static void startApp() {
        MIDlet.A();
    }

    public static void drawRegion(CanvasGraphics g, int x0, int y0, int angle, int x1, int y1) {
        g.drawThickLine(x0, y0, angle, x1, y1);
    }

    public static void restoreTransform(CanvasGraphics g) {
        // Uses the same condition as applyTransform so each save() is matched by exactly one
        // restore().
        if (offsetY != -1) { 
            g.canvas.restore();
        }
    }

    public static void applyTransform(CanvasGraphics g) {
        if (offsetY != -1)  {
            // Only used as a holder; camera.getMatrix overwrites it before concat composes it with
            // the canvas matrix.
            Matrix mat = g.canvas.getMatrix();
            g.canvas.save();
            camera.save();
            camera.rotateZ(0f);
            camera.rotateY(0f);
            // Tilts the scene 30 degrees about the X axis.
            camera.rotateX(30f);
            camera.translate(0, 0, -1f);
            camera.getMatrix(mat);
            camera.restore();
            // Moves the screen center to the origin before the tilt, then scales by 1.3 and places
            // the origin at (centerX, offsetY).
            mat.preTranslate(-centerX, -centerY);
            mat.postScale(scale, scale);
            mat.postTranslate(centerX, offsetY);
            g.canvas.concat(mat);
        } 
    }

    public static void drawText(CanvasGraphics g, String s, int a, int b, int d, int c, int w) {
        g.drawText(s, a, b, d, c, w);
    }
    
    public static void setScreenSize(int w, int h, int e) {
        centerX = w/2;
        centerY = h/2;
        scale = 1.3f;
        // Example: height 800 gives centerY 400 and offsetY 235; height 400 gives 200/1.2, or 166.
        if (h > 400)
            offsetY = (int) (centerY/1.7f);
        else
            offsetY = (int) (centerY/1.2f);
    }
    public static void setColor(CanvasGraphics g, int clr) {
        g.setColor(clr);
    }

    public static void setAntiAlias(CanvasGraphics g, boolean b) {
        g.paint.setAntiAlias(b);
    }

    public static int getFontHeight(CanvasGraphics g, int size) {
        return (int) g.scaleFor(size);
    }

    public static void translate(CanvasGraphics g, int horiz, int vert) {
        g.handleResize(horiz, vert);
    }
}
