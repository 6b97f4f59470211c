/*
 * Shows an orientation-lock icon and switches the screen orientation mode when toggled. handleKey
 * paints the lock or unlocked icon for the current state and, on its first call, records the
 * bounds that hitTest checks, so hitTest gives useful results only after one paint. The pointer
 * callbacks do nothing, so taps reach this button only through callers that use hitTest and
 * toggleLock.
 */
package app.map4;

import app.core.IconLoader;
import app.scene.GameScreen;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui2.InputTarget;
import app.util.BackgroundStyle;
import javax.microedition.midlet.MIDlet;
import onyx.microedition.lcdui.OrientationHelper;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import fendelor.apps.common.AppContext;

public abstract class LockButton implements InputTarget {

	private boolean enabled;

	protected int x, y, width, height;
	private boolean firstDraw = true;

	private boolean locked;

	public LockButton(GameScreen scr) {
		boolean canLock = OrientationHelper.instance
				.isSensorLocked(AppContext.getApp().getMidlet());
		// The starting state is the reverse of isSensorLocked: a locked sensor gives locked false.
		if (canLock)
			locked = false;
		else
			locked = true;
		enabled = false;
	}

	@Override
	public boolean handleKey(CanvasGraphics g) {
		if (!enabled)
			return false;
		String icon = locked ? "lock.svg" : "unlocked.svg";
		BitmapImage bi = IconLoader.loadIconFor(IconLoader.defaults.icon,
				BackgroundStyle.WHITE, icon);
		// Bounds come from the first icon drawn and are kept when the other icon is shown later.
		if (firstDraw) {
			firstDraw = false;
			int bh = bi.getHeight();
			int bw = bi.getWidth();
			// Placement is in scaled MIDlet.scaleInt units, not raw pixels.
			x = MIDlet.scaleInt(25);
			y = MIDlet.scaleInt(75);
			width = bw;
			height = bh;

		}
		if (g instanceof GraphicsSurface) {
			g.drawImageAligned(bi, x, y, 4 | 16);
			return true;
		}
		g.drawImageAligned(bi, x, y, 4 | 16);
		return true;

	}

	public void toggleLock() {
		System.currentTimeMillis();
		// Unlocking sets mode 2; locking pins the mode to the present orientation, 1 when not
		// portrait and 0 when portrait.
		if (locked) {
			OrientationHelper.instance.setOrientationMode(AppContext.getApp()
					.getMidlet(), 2);
			locked = false;
		} else {
			OrientationHelper.instance.setOrientationMode(AppContext.getApp().getMidlet(),
					!OrientationHelper.instance.isPortrait() ? 1 : 0);
			locked = true;
		}
	}
	
	public boolean hitTest(int px, int py) {
		// Inclusive box widened by m = scaleInt(3) on every side: x 25 and width 40 accept px from
		// 25 - m to 65 + m.
		if( x-MIDlet.scaleInt(3) <= px && px <=  x+width+MIDlet.scaleInt(3)
					&& y-MIDlet.scaleInt(3)<=py && py <= y+height+MIDlet.scaleInt(3))
				return true;
			return false;

	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enable) {
		this.enabled = enable;
		
	}

	@Override
	public void pointerPressed(int x, int y) {
	
		
	}

	@Override
	public boolean pointerReleased(int x, int y) {
		return false;
		
	}

	@Override
	public boolean isHit(int x, int y) {
		return false;
	}
}
