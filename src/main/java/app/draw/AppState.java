/*
 * Renders either a GameScreen or an attached GameLoop onto this SurfaceView's surface.
 * requestRepaint and setBounds queue work on ElementId.TEST_THREAD through TaskExecutor. That work
 * ends in repaintFullScreen or repaintRect, which set the clip of the shared CanvasGraphics, and
 * then drawToSurface locks a canvas, calls drawFrame and posts the canvas. The surface callbacks
 * keep holder and surfaceValid current, and nothing is drawn until one of them has run. The
 * drawing flag makes a second drawToSurface return at once while one is in progress.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.scene.GameLoop;
import app.scene.GameScreen;
import app.scene.GameView;
import app.ui.CanvasGraphics;
import app.ui.PlatformHost;
import app.util.ElementId;
import app.util.Logger2;
import app.util.TaskExecutor;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.LayeredItem;

/**
 * Draws the screen, or the current animation, onto a SurfaceView.
 */
public class AppState extends SurfaceView implements SurfaceHolder.Callback, GameView,
        LayeredItem, Runnable {

    private CanvasGraphics graphics;
    private GameLoop animation;
    private GameScreen renderer;
    private SurfaceHolder holder;
    /**
     * Set by surfaceCreated and surfaceChanged; drawToSurface draws nothing while it is false.
     */
    public boolean surfaceValid;
    private static AppState instance;
    /**
     * Static, so it is shared by all instances; it turns true once a frame has been drawn into a
     * locked canvas.
     */
    public static boolean hasDrawn;

    public AppState(GameScreen screen) {
        super(MIDlet.getContext());
        holder = getHolder();  
        // API 26 and later get a 32-bit format without alpha; older versions use the normal
        // surface type with 16-bit RGB_565.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.setFormat(PixelFormat.RGBX_8888);
        }
        else {
            holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            holder.setFormat(PixelFormat.RGB_565);
        }
        holder.addCallback(this);
        holder.setSizeFromLayout();

        setFocusable(true);
        setFocusableInTouchMode(true);

        renderer = screen;
        instance = this;
    }

    /**
     * One CanvasGraphics is reused for every frame and rebound to the new canvas and the current
     * view size. With no live animation the GameScreen paints. A stopped animation draws through
     * createPainter. A running animation is not drawn here; its task is queued on TEST_THREAD
     * instead.
     */
    private void drawFrame(Canvas gc) {
        if (graphics == null)
            graphics = new CanvasGraphics(gc, getWidth(), getHeight());
        else {
            graphics.canvas = gc;
            graphics.width = getWidth();
            graphics.height = getHeight();
        }
        graphics.setColor(0xFFFFFF);
        if (animation == null || !animation.isAlive()) {
            renderFrame(graphics);
        } else if (animation.isStopped()) {
            animation.createPainter(graphics);
        } else {
            Runnable r2 = animation.createTask(graphics);
            TaskExecutor.executeOn(r2, ElementId.TEST_THREAD);
        }
    }

    /**
     * A null argument first pauses the current animation through refresh. The rest runs on
     * TEST_THREAD: a new animation is attached to this view and paused, and null clears the field.
     * If the installed animation reports stopped and its frame rate is anything but 3, it is
     * driven here by alternating stop and run until it dies or the view is hidden. It is then
     * dropped.
     */
    private void setAnimationInt(Object newAnimation) {
        if (newAnimation == null) 
            refresh();
        final AppState view = this;
        TaskExecutor.executeOn(new Runnable() {
            public void run() {
                if (newAnimation != null) {
                    animation = (GameLoop) newAnimation;
                    animation.attach(view);
                    animation.setPaused(true);
                        
                }
                else 
                    animation = null;
                if (animation != null && animation.isStopped() && animation.getFrameRate() != 3) {
                    while (animation.isAlive() && view.isShown()) {
                        animation.stop();
                        animation.run();
                    }
                    animation = null;
                }
            }
        }, ElementId.TEST_THREAD);
    }

    public void renderFrame(CanvasGraphics g) {
        renderer.paint(g);
    }

    boolean drawing;
    private Canvas lockedCanvas;
    /**
     * Returns without drawing if a draw is already in progress, no surface callback has run, the
     * view is hidden or the surface is gone. From API 26 the whole hardware canvas is locked and
     * invalidRect is ignored. Before that, only the dirty rectangle is locked when one is given.
     */
    public void drawToSurface(Rect invalidRect) {
        if (drawing || !surfaceValid || !isShown() 
            || !holder.getSurface().isValid())
            return;
        drawing = true;
        lockedCanvas = null;
        
        Canvas c = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                c = holder.lockHardwareCanvas();
            } else if (invalidRect != null) {
                c = holder.lockCanvas(invalidRect);
            } else {
                c = holder.lockCanvas();
            }
            if (c != null) {
                drawFrame(c);
                hasDrawn = true;
            }
        } catch (Throwable e) {
            Logger2.write("ERR: " + e);
        } finally {
            if (c != null) {
                try {
                    holder.unlockCanvasAndPost(c);
                } catch (Throwable e3) {
                    Logger2.logErrorDetail("unlock error ", e3);
                }
            }
            drawing = false;
        }
    }

    @Override
    public void hide() {
        if (!isPaused())
            requestRepaint();
    }

    @Override
    public void refresh() {
        if (animation != null)
            animation.pause();
    }

    /**
     * Does nothing unless a PlatformHost with a UI thread exists. Resets the clip to the whole
     * view, then draws with no dirty rectangle.
     */
    public void repaintFullScreen() {
        PlatformHost host = PlatformHost.instance;
        if (host != null && host.uiThread != null) {
            if (graphics != null) {
                graphics.clipBounds.left = graphics.clipBounds.top = 0;
                graphics.clipBounds.right = getWidth();
                graphics.clipBounds.bottom = getHeight();
            }
            drawToSurface(null);
        }
    }

    @Override
    public void onStart() {
        if (!isPaused())
            requestRepaint();
    }

    @Override
    public boolean isPaused() {
        // Reads the field once so all three checks see the same object. Paused means alive but not
        // running.
        GameLoop current = animation;
        return current != null && current.isAlive() && !current.isRunning();
    }

    /**
     * Converts width and height into right and bottom edges clamped to the view. Example: x2 = 50
     * and width2 = 100 on a 120-wide view give 150, clamped to 120. Left and top are not clamped.
     * Before the first frame graphics is null, so the whole canvas is locked.
     */
    public void repaintRect(int x2, int y2, int width2, int height2) {
        PlatformHost host = PlatformHost.instance;
        if (host != null && host.uiThread != null) {
            int xd = width2+x2;
            int yd = height2+y2;
            if (xd > getWidth())
                xd = getWidth();
            if (yd > getHeight())
                yd = getHeight();
            if (graphics != null) {
                graphics.clipBounds.left = x2;
                graphics.clipBounds.top = y2;
                graphics.clipBounds.right = xd;
                graphics.clipBounds.bottom = yd;
            }
            drawToSurface(graphics != null ? graphics.clipBounds : null);
        }
    }

    @Override
    public void repaint() {
        repaintFullScreen();
    }

    public void requestRepaint() {
        if (!drawing && PlatformHost.getInstance(null) != null) {
            TaskExecutor.executeOn(this, ElementId.TEST_THREAD);
        }
    }

    public Object getCurrentAnimation() {
        return animation;
    }

    @Override
    public int getLayerZPosition() {
        return renderer.getLayerZPosition();
    }

    @Override
    public int getScreenHeight() {
        return getHeight();
    }

    @Override
    public int getScreenWidth() {
        return getWidth();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void setBounds(final int x2, final int y2, final int width2, final int height2) {
        // Does not move the view; it queues a repaint of this rectangle on TEST_THREAD, skipped
        // while paused or when there is no host.
        if (isPaused() || PlatformHost.getInstance(null) == null)
            return;
        TaskExecutor.executeOn(new Runnable() {
            public void run() {
                repaintRect(x2, y2, width2, height2);
            }
        }, ElementId.TEST_THREAD);
    }

    @Override
    public String toString() {
        return "2DPainter";
    }

    @Override
    public void onDraw(Canvas c) {
        drawToSurface(null);
    }

    @Override
    public void showDialog(Object dialog, GameScreen screen) {
        setAnimation(dialog);
    }

    @Override
    public void run() {
        repaintFullScreen();
    }

    @Override
    public void setAnimation(final Object newAnimation) {
        // Runs on the UI thread first, so the refresh for a null animation happens there, before
        // setAnimationInt moves the rest onto TEST_THREAD.
        PlatformHost.getInstance(null).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setAnimationInt(newAnimation);
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int w, int h) {
        if (holder != sh) {
            holder = sh;
            holder.addCallback(this);
        }
        surfaceValid = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        holder = sh;
        surfaceValid = true;
        drawToSurface(null);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
        if (sh != null) {
            try { 
                // Above Ice Cream Sandwich the Surface is released. On older versions a canvas is
                // posted only while drawing with lockedCanvas set. Errors here are swallowed.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    sh.getSurface().release();
                else if (drawing && lockedCanvas != null)
                    sh.unlockCanvasAndPost(lockedCanvas); 
            } catch (Throwable e){
            }
            lockedCanvas = null;
        }
    }
}
