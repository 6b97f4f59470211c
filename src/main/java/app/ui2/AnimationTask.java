package app.ui2;

import app.scene.GameLoop;
import app.scene.GameView;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.util.BufferedCanvas;

import device.info.DeviceInfo;

/**
 * Base class for animated objects on screen. Holds the bounds of the animated
 * area, an optional image buffer and the timing of the animation run.
 */
public class AnimationTask implements GameLoop {
	/**
	 * Time the last frame was painted.
	 */
	private long startedAt = now();
	
	/**
	 * The GameView this runnable is displayed on.
	 */
	protected GameView view;
	/** Whether a time-controlled run has already been granted its final frame. */
	protected boolean reachedEnd = false;

	/**
	 * Margin around the content and the size of the content.
	 */
	protected int border;
	protected int contentWidth;
	protected int contentHeight;

	/** Current position of this effect. */
	protected int posX, posY;

	protected int duration;
	/**
	 * Minimum time in ms between two frames.
	 */
	protected int frameDelay;
	public int frameCounter;

	/**
	 * All timing in this class uses the device's animation clock.
	 */
	public static final long now() {
		return DeviceInfo.instance.currentAnimationTime();
	}

	public boolean enabled = true;
	
	/**
	 * Minimum constructor.
	 */
	public AnimationTask(int x, int y, int w, int h, int frameDelay) {
		this(x, y, w, h, 0, frameDelay, 0, 1, true);
	}

	/**
	 * Creates a new animation without border.
	 * 
	 * @param x
	 *            Initial x-position.
	 * @param y
	 *            Initial y-position.
	 * @param w
	 *            Width of the bitmap buffer.
	 * @param h
	 *            Height of the bitmap buffer.
	 * @param frameDelay
	 *            Time to wait between frames.
	 * @param duration
	 * @param aniMode
	 * @param continuous
	 */
	public AnimationTask(int x, int y, int w, int h, int frameDelay, int duration,
			int aniMode, boolean continuous) {
		this(x, y, w, h, 0, frameDelay, duration, aniMode, continuous);
	}

	/**
	 * Creates a new animation object.
	 * 
	 * @param x
	 *            Initial x-position.
	 * @param y
	 *            Initial y-position.
	 * @param w
	 *            Width of the bitmap buffer.
	 * @param h
	 *            Height of the bitmap buffer.
	 * @param border
	 *            additional buffer area appended on each side.
	 * @param frameDelay
	 *            Time to wait between frames.
	 */
	public AnimationTask(int x, int y, int w, int h, int border, int frameDelay,
			int duration, int aniMode, boolean continuous) {
		this.posX = x;
		this.posY = y;
		this.contentWidth = w;
		this.contentHeight = h;

		this.frameDelay = frameDelay;
		this.border = border;

		this.continuous = continuous;

		start(duration, aniMode);
	}

	/** Whether the view repaints this task instead of painting it in a loop. */
	protected boolean continuous;


	/**
	 * Start a new animation run.
	 * 
	 * @param duration
	 *            Duration of the animation in ms or frames.
	 * @param aniMode
	 *            Mode of the animation. 2 = time-controlled, 1 = frame-control,
	 *            3 = one frame-event
	 */
	public void start(int duration, int aniMode) {
		this.aniMode = aniMode;

		if (aniMode == 2) {
			this.duration = duration;
			timeStop = -1;
		} else {
			this.duration = duration;
			timeStop = 0;
		}
	}

	/** Stops further rendering. */
	@Override
	public void pause() {
		stopRendering = true;
	}

	public void drawCached(CanvasGraphics g) {
		if(g == null || buffer == null) {
			return;
		}
		if( explicitSize ) {
			g.drawImageAligned(buffer, 0, 0, 0);
		} else {
			g.drawImageAligned(buffer, posX - border, posY - border, 0);
		}
	}

	/**
	 * Frame count for frame-controlled animations, otherwise the start time
	 * (negative until the first frame).
	 */
	protected long timeStop;
	protected int aniMode;

	/** Returns the animation mode. */
	@Override
	public int getFrameRate() {
		return aniMode;
	}

	public float scaleX(float x) {
		return DeviceInfo.instance.easeOutQuad(x);
	}
	
	public float scaleY(float x) {
		return DeviceInfo.instance.interpolate(x);
	}

	/**
	 * Whether a buffer may be created for this task.
	 */
	protected boolean canRender() {
		return true;
	}

	/**
	 * Paints the buffer and resets the task.
	 * 
	 * @return This task.
	 * */
	@Override
	public Runnable createTask(CanvasGraphics g) {
		try {
			drawCached(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reset();
	}

	public void paintFrame(CanvasGraphics g) {
	}

	public boolean fullRedraw;

	/**
	 * width() is built from contentHeight and height() from contentWidth. run() relies on this
	 * swap when it sets the clip.
	 */
	public int width() {
		return contentHeight + 2*border;
	}

	public int height() {
		return contentWidth + 2*border;
	}

	@Override
	public void setPaused(boolean value) {
		alive = !value;
	}
	public int left() {
		return posX - border;
	}

	public int top() {
		return posY - border;
	}
	
	@Override
	public boolean isAlive() {
		return alive;
	}

	public int remaining() {
		return duration - elapsed();
	}

	public long startTime() {
		return startedAt;
	}
	
	protected boolean isIdle(int count) {
		return false;
	}

	protected void onLayout(int x, int y, int width, int height) {
	}

	protected void onResize(int x, int y) {
	}
	
	protected void onMove(int x, int y) {
	}

	protected void onScroll(int x, int y) {
	}

	protected void onChange(int x, int y, int width, int height) {
	}

	private boolean visibleFlag;

	protected boolean isVisibleFlag() {
		return visibleFlag;
	}

	/**
	 * In mode 2, elapsed time counts in ms from the first frame and is 0 before that frame. In
	 * other modes it is the frame count. The value is cast to int.
	 */
	private int elapsed() {
		int elapsed = 0;
		if (aniMode == 2) {
			if (timeStop < 0) {
				elapsed = 0;
			} else {
				elapsed = (int) (now() - timeStop);
			}
		} else {
			elapsed = (int) timeStop;
		}
		return elapsed;
	}

	@Override
	public void attach(GameView view) {
		this.view = view;
	}

	@Override
	public boolean isRunning() {
		return !stopRendering;
	}

	@Override
	public void stop() {
		frameCounter = 0;
	}

	/** Whether the animation is active. */
	public boolean alive;

	/**
	 * Indicates whether rendering has been stopped explicitly.
	 */
	public boolean stopRendering;

	/**
	 * Despite its name, this returns true while the animation should keep running, and it updates
	 * alive. Once rendering has been stopped, it always returns false.
	 */
	@Override
	public boolean isStopped() {
		boolean diff = elapsed() < duration;
		if (stopRendering) {
			alive = false;
			return false;
		} else {
			// A time-controlled run gets one more frame after its end.
			if (!diff && !reachedEnd && aniMode == 2) {
				diff = true;
				reachedEnd = true;
			}

			alive = diff;
			return diff;
		}
	}

	@Override
	public void run() {
		if (view == null) {
			return;
		}

		final int clipX = left();
		final int clipY = top();
		final int clipW = height();
		final int clipH = width();

		// In continuous mode, only the task's area is repainted when it is valid and the task is
		// alive. Otherwise the whole view is repainted.
		if (continuous) {
			if (!fullRedraw && clipX >= 0 && clipY >= 0
					&& clipW > 0 && clipH > 0 && alive) {
				view.setBounds(clipX, clipY, clipW, clipH);
			} else {
				view.repaint();
			}
			frameCounter++;
		} else {
			// In non-continuous mode, frames are painted synchronously until isStopped() returns
			// false, and then the task is reset.
			while (true) {
				if (isStopped()) {
					createPainter(null);
					frameCounter++;
				} else {
					break;
				}
			}
			reset();
		}
	}

	/**
	 * Paint the frame and wait for the frame delay.
	 * @param g The canvas to paint on.
	 */
	@Override
	public Runnable createPainter(CanvasGraphics g) {
		if (frameCounter > 0) {
			frameCounter--;
		}

		// Mode 1 counts frames. Mode 2 records its start time at the first frame.
		if (aniMode == 1) {
			timeStop++;
		} else if (aniMode == 2 && timeStop < 0) {
			timeStop = now();
		}

		if (aniMode == 3) {
			try {
				drawCached(g);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} else {
			try {
				drawCached(g);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The sleep lasts for the rest of frameDelay since the last frame. For example, with a
			// delay of 50 ms and 20 ms already elapsed, it sleeps 30 ms.
			long pauseDiff = frameDelay - (now() - startedAt);

			if (pauseDiff > 0) {
				try {
					Thread.sleep(pauseDiff);
				} catch (Exception e) {
				}
			}
			startedAt = now();
			return this;
		}
	}

	/**
	 * Resets frame-bound variables and drops the buffer.
	 */
	public Runnable reset() {
		frameCounter = 0;
		buffer = null;
		alive = false;
		return this;
	}

	private boolean explicitSize;
	public BitmapImage buffer;

	/**
	 * Return a graphics object that paints into a new image buffer for this
	 * task, or null if none can be created.
	 * 
	 * @return
	 */
	public CanvasGraphics getClip() {
		// No buffer is made when the view reports ready. While the map is active, the buffer
		// covers the full screen.
		if (view.isReady()) {
			return null;
		}
		if (DisplayController2.isMapActive()) {
			return getClipFor(view.getScreenWidth(),
					view.getScreenHeight());
		}
		return getCurrentClip();
	}

	public CanvasGraphics getCurrentClip() {
		explicitSize = false;
		CanvasGraphics clip = null;
		if (contentWidth == 0 || contentHeight == 0 || canRender() == false) {
			clip = null;
		} else {
			buffer = BufferedCanvas.createImage(
					contentWidth + this.border * 2,
					contentHeight + this.border * 2, false);
			clip = buffer.getCanvas();
			// Translates the canvas so that drawing at screen coordinates lands inside the buffer.
			// The buffer's origin is the top-left corner of the border.
			clip.translate(-(this.posX - this.border) - clip.getOriginX(),
					-(this.posY - this.border) - clip.getOriginY());
		}
		return clip;
	}

	public CanvasGraphics getClipFor(int clipWidth, int clipHeight) {
		explicitSize = true;
		CanvasGraphics clip = null;
		if (clipWidth == 0 || clipHeight == 0 || canRender() == false) {
			clip = null;
		} else {
			buffer = BufferedCanvas.createImage(clipWidth,
					clipHeight, false);
			clip = buffer.getCanvas();
		}
		return clip;
	}

	@Override
	public String toString() {
		return "Alive = " + alive + "mStopRendering = " + stopRendering;
	}
}
