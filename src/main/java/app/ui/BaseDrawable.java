package app.ui;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Drawable whose subclass only paints in draw(Canvas); alpha and colour filter are not applied and
 * the result counts as translucent.
 */
public abstract class BaseDrawable extends Drawable {
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		// Reported translucent whatever draw paints, so what lies below is never skipped as
		// hidden.
		return PixelFormat.TRANSLUCENT;
	}
}
