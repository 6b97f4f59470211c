/*
 * An abstract Android view that hosts a canvas-style screen: subclasses draw in onPaint through a
 * CanvasGraphics wrapper, which onDraw creates once and then re-points at each new Canvas and view
 * size. Repaint requests (requestRepaint via onStart, and setBounds) first set the wrapper's clip
 * rectangle and then invalidate. They invalidate directly when called on the UI thread held by
 * PlatformHost.instance and post the invalidation from any other thread. Both return early when
 * that host or its thread is not yet set. Trackball input becomes key codes passed to onKey, and a
 * gesture listener stores the latest fling velocities that getPreferredWidth and
 * getPreferredHeight report. Calling setFrameLayout(true) wraps the view in a WidgetHost that
 * getLayoutView then returns.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.util.LayoutOptions;
import shared.onyx.microedition.lcdui.LayoutItem;

import javax.microedition.midlet.MIDlet;

public abstract class CanvasView extends View implements WidgetContract, LayoutItem {

	private CanvasGraphics graphics = null;
	private ProgressToast ticker;
	protected GestureDetector gestureDetector;

	private WidgetHost frameLayout;

	protected CanvasView() {
		super(MIDlet.getContext());
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Takes the default display from the window manager service of the MIDlet context;
		// getDisplayHeight reads this field later.
		if (display == null) {
			WindowManager wm = (WindowManager) MIDlet.getContext().getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
		}

		display.getWidth();
		display.getHeight();

		// Field initializers run before the rest of the constructor body, so gestureListener is
		// already assigned when the detector is built here.
		gestureDetector = new GestureDetector(MIDlet.getContext(), gestureListener);
	}

	@Override
	public boolean isItemSelectable(Object item) {
		// With no frame layout every item counts as selectable; otherwise the answer is whatever
		// frameLayout.addWidget returns for the item.
		return frameLayout == null || frameLayout.addWidget(item);
	}

	public final void requestRepaint() {
		this.onStart();
	}

	protected void postTask(Runnable run) {
		this.post(run);
	}

	protected void postInvalidateView() {
		super.postInvalidate();
	}

	@Override
	public boolean isItemFocusable(Object item) {
		return frameLayout == null || frameLayout.hideWidget(item);
	}

	public void onStart() {
		PlatformHost ui = PlatformHost.instance;
		if (ui == null || ui.uiThread == null) {
			return;
		}

		// Resets the clip to the whole view, so the next paint is not limited to a rectangle left
		// over from an earlier setBounds call.
		if (graphics != null) {
			graphics.clipBounds.left = 0;
			graphics.clipBounds.top = 0;
			graphics.clipBounds.right = this.getWidth();
			graphics.clipBounds.bottom = this.getHeight();
		}

		// invalidate may only be called on the UI thread, and postInvalidate queues the same
		// request from other threads.
		if (PlatformHost.instance.uiThread != Thread.currentThread()) {
			super.postInvalidate();
		} else {
			super.invalidate();
		}
	}

	public Display display;
	protected float flingX;
	protected float flingY;

	@Override
	public float getPreferredWidth() {
		// GestureDetector reports velocity in pixels per second, so this gives pixels per
		// millisecond; a fling of 1500 returns 1.5.
		return flingX / 1000f;
	}

	protected long lastTime;
	protected int getDisplayHeight() {
		return display.getHeight();
	}

	public View getLayoutView() {
		return frameLayout != null ? frameLayout : this;
	}

	public ProgressToast getTicker() {
		return ticker;
	}

	@Override
	public void attachTo(WidgetContract layout, int position, LayoutOptions options) {
		throw new RuntimeException("Not implemented!");
	}

	@Override
	public boolean isShown() {
		return super.isShown();
	}

	@Override
	public Object getView() {
		return this;
	}

	public void setBounds(int x, int y, int width, int height) {
		PlatformHost ui = PlatformHost.instance;
		if (ui == null || ui.uiThread == null) {
			return;
		}

		// From here on width and height hold the right and bottom edges, clamped to the view. For
		// example, x=10 and width=50 on a 40-pixel-wide view gives right=60, which is cut to 40.
		// Android's four-argument invalidate expects these edges, not sizes.
		width += x;
		height += y;
		if (width > this.getWidth()) {
			width = this.getWidth();
		}

		if (height > this.getHeight()) {
			height = this.getHeight();
		}

		if (graphics != null) {
			graphics.clipBounds.left = x;
			graphics.clipBounds.top = y;
			graphics.clipBounds.right = width;
			graphics.clipBounds.bottom = height;
		}

		if (PlatformHost.instance.uiThread != Thread.currentThread()) {
			super.postInvalidate(x, y, width, height);
		} else {
			super.invalidate(x, y, width, height);
		}
	}


	public void refresh() {
		throw new RuntimeException("Not implemented!");
	}

	public void onResize(int w, int h) {
	}

	@Override
	public float getPreferredHeight() {
		return flingY / 1000f;
	}

	protected abstract void onPaint(CanvasGraphics graphics);

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	protected void onPointerPressed(int x, int y) {
	}

	protected void onPointerPressedArea(int x, int y, int w, int h) {
	}

	protected void onPointerReleased(int x, int y) {
	}

	protected void onPointerReleasedArea(int x, int y, int w, int h) {
	}

	protected void onPointerDragged(int x, int y) {
	}

	protected void onPointerDraggedArea(int x, int y, int w, int h) {
	}

	@Override
	protected void onDraw(Canvas c) {
		// The first draw builds the wrapper. Later draws reuse it but refresh the canvas and size,
		// and replace the clip with the canvas's own clip bounds.
		if (graphics == null) {
			graphics = new CanvasGraphics(c, this.getWidth(), this.getHeight());
		} else {
			graphics.canvas = c;
			graphics.width = this.getWidth();
			graphics.height = this.getHeight();
			graphics.clipBounds = c.getClipBounds();
		}
		onPaint(graphics);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only the new size is passed on; the old width and height are dropped.
		onResize(w, h);
	}

	@Override
	public void setFrameLayout(boolean frameLayout) {
		// Passing false leaves any existing wrapper in place.
		if (frameLayout) {
			this.frameLayout = new WidgetHost();
			this.frameLayout.addWidget(this);
		}
	}

	public void setHeight(int h) {
		this.setMinimumHeight(h);
	}

	@Override
	public void setTicker(ProgressToast tick) {
		if (tick != null) {
			// The ticker is centred unless the platform widget mode is 1.
			tick.setCentered(!(PlatformHost.getInstance(null).getWidgetMode() == 1));
		}

		// The previous ticker is cancelled before the new one is shown, so passing null just
		// removes the current one.
		if (this.ticker != null) {
			this.ticker.cancel2();
			this.ticker = null;
		}

		if (tick != null) {
			this.ticker = tick;
			this.ticker.show2();
		}
	}

	public void setWidth(int w) {
		this.setMinimumWidth(w);
	}

	public void addCommand(ActionLabel cmd) {
	}

	public int mapKeyCode(int keyCode) {
		// Passes through only the five codes that onTrackballEvent produces (1, 2, 5, 6, 8) and
		// maps every other code to 0.
		switch (keyCode) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 5:
			return 5;
		case 6:
			return 6;
		case 8:
			return 8;
		}

		return 0;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// A press sends 8. Motion is summed per axis until it passes the threshold: positive X
		// sends 5 and negative X sends 2, while positive Y sends 6 and negative Y sends 1. That
		// axis then resets to 0. For example, two X moves of 0.15 reach 0.3 and send 5. Every
		// trackball event is consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			onKey(8);
		} else {
			trackballX += event.getX();
			trackballY += event.getY();
			if (trackballX > trackballThreshold) {
				onKey(5);
				trackballX = 0;
			} else if (trackballX < -trackballThreshold) {
				onKey(2);
				trackballX = 0;
			}

			if (trackballY > trackballThreshold) {
				onKey(6);
				trackballY = 0;
			} else if (trackballY < -trackballThreshold) {
				onKey(1);
				trackballY = 0;
			}
		}
		return true;
	}

	private float trackballX;
	private float trackballY;
	/**
	 * Static, so the same threshold applies to every instance.
	 */
	private static float trackballThreshold = 0.2f;

	protected void onKey(int keyCode) {
	}

	public boolean canHandleKeys() {
		return true;
	}

	@Override
	public String getWidgetId() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	public void setTitle(String title) {
	}

	public void setCommandListener(ActionListener cl) {
	}

	public void setVisualisationMode(shared.onyx.microedition.lcdui.Visualisation visualisation) {
	}

	@Override
	public shared.onyx.microedition.lcdui.Visualisation getVisualisationMode() {
		return null;
	}

	@Override
	public shared.onyx.microedition.lcdui.Widget getWidget() {
		return null;
	}

	@Override
	public Object getContentView() {
		return null;
	}

	@Override
	public void close() {
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only the last fling is kept; each new fling overwrites both velocities.
			flingX = velocityX;
			flingY = velocityY;
			return true;
		}
	};
}
