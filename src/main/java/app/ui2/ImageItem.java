/*
 * Icon widget that loads a normal and a focused bitmap at construction and paints the one that
 * matches its selected state, centred in the size given to setSize. A layout owner places it with
 * pressAt and setBounds, and canFocus and contains test points against those bounds. A single
 * Timer is shared by every instance: startTimer replaces it, and one second later it sets active
 * on the UI thread, which contains reports until pointerReleased clears it.
 */
package app.ui2;

import app.core.IconLoader;
import app.core.Region2;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.util.BackgroundStyle;
import app.util.BoxSpec;

import java.util.Timer;
import java.util.TimerTask;

import shared.onyx.microedition.lcdui.GraphicsSurface;

public class ImageItem implements Widget {

	/**
	 * Static, so starting or stopping it from any instance affects the timer of all of them.
	 */
	private static Timer timer;
	private int posX, posY;
	private boolean selected, active;
	private int width, height;
	private WidgetListener listener;
	private Region2 bounds = null;
	private boolean visible = true;
	private boolean focusable;
	private Object data;
	private BitmapImage image;
	private BitmapImage image2;

	public ImageItem(
			int id,
			String name,
			String name2,
			boolean focusable,
			Object data,
			boolean primary) throws Exception {
		this.focusable = focusable;
		this.data = data;

		BoxSpec box;
		BackgroundStyle back, back2;

		// primary selects the large tile box, otherwise the small icon box. A missing first image
		// throws. The focused image falls back to name when name2 is null, and paint also falls
		// back if that image is null.
		if (primary) {
			box = IconLoader.defaults.tile;
			back = BackgroundStyle.WHITE;
			back2 = BackgroundStyle.GREEN;
		} else {
			box = IconLoader.defaults.icon;
			back = BackgroundStyle.SMALL_WHITE;
			back2 = BackgroundStyle.GREY_GREEN_SMALL;
		}

		image = IconLoader.loadIconFor(box, back, name);
		if (image == null) {
			throw new Exception("Image not found \"" + name + "\"!");
		}
		if (name2 != null) {
			image2 = IconLoader.loadIconFor(box, back2, name2);
		} else {
			image2 = IconLoader.loadIconFor(box, back2, name);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public Object getContent() {
		return data;
	}

	public void pointerReleased(int x, int y) {
		active = false;
	}

	/**
	 * Any pending timer is cancelled first. Outside the bounds, or once the timer has fired, this
	 * just reports active. keepOpen returns true here, so the listener is asked to update only in
	 * a subclass that returns false.
	 */
	public boolean contains(int x, int y) {
		stopTimer();
		if (active || !canFocus(x, y)) {
			return active;
		}
		if (!keepOpen()) if (listener != null) {
			listener.onUpdate();
			return false;
		}

		return active;
	}

	public boolean canFocus(int x, int y) {
		return bounds != null && bounds.contains(x, y);
	}

	public void pressAt(int x, int y) {
		posX = x;
		posY = y;
	}

	public void paint(boolean selected, CanvasGraphics g, GraphicsSurface gs, int offsetX, int shiftX) {
		if (!visible) return;
		BitmapImage img = isFocused() ? image2 : image;
		if (img == null) img = image;
		// Centres the image when the set size is larger: width 60 with a 40-pixel image gives
		// spaceX 10. Otherwise fixed offsets are used.
		int spaceX = width > img.getWidth() ? (width - img.getWidth())/2 : 9;
		int spaceY = height > img.getHeight() ? (height - img.getHeight())/2 : 0;
		g.drawImageAligned(img, posX + spaceX, posY + spaceY, 20);
	}

	public boolean isFocusable() {
		return focusable;
	}

	public int getHeight() {
		int h0 = image != null ? image.getHeight() : 0;
		if (h0 < height) h0 = height;
		return h0;
	}

	public int getWidth() {
		int w0 = image != null ? image.getWidth() : 0;
		if (w0 < width) w0 = width;
		return w0;
	}

	public void setBounds(int x0, int y0, int x1, int y1) {

		if (bounds == null || bounds.left != x0 ||
				bounds.top != y0 || bounds.right != x1 || bounds.bottom != y1) {
			bounds = new Region2(x0, y0, x1, y1);
		}
	}

	public void onTimeout() {
	}

	public boolean isEnabled() {
		return visible;
	}

	/**
	 * Always false, so MenuBar gives every ImageItem its own bounds and the full layout step.
	 */
	public boolean isVisible() {
		return false;
	}

	public boolean isFocused() {
		return selected;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * When effect is set, a listener that returns false from handleSelect leaves selected
	 * unchanged, and this method returns false.
	 */
	public boolean setSelected(boolean selected, boolean effect) {
		if (effect && listener != null) {
			if (!listener.handleSelect(this, selected)) {
				return false;
			}
		}
		this.selected = selected;
		return true;
	}

	protected void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				DisplayController2.runOnUiThread(new Runnable() {
					public void run() {
						active = true;
						onTimeout();
					}
				});
			}
		}, 1000);
	}

	public boolean keepOpen() {
		return true;
	}
}
