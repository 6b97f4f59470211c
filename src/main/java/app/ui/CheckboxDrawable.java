/*
 * Builds checkbox images by drawing a stroked tick over a base drawable in a LayerDrawable. These
 * layered images go into a StateListDrawable keyed on the checked, pressed and enabled states,
 * with the plain base drawables used when neither checked nor pressed.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import app.R;

import javax.microedition.midlet.MIDlet;

/**
 * Draws a tick mark as a stroked path. All sizes go through MIDlet.scaleInt.
 */
public class CheckboxDrawable extends BaseDrawable {

    private Paint paint;

    private Path path;

    @SuppressWarnings("deprecation")
	public CheckboxDrawable(boolean blackOnWhite) {
        // The tick sits in a 30-unit box shifted down by y0. At a scale of 1 the path runs (23,10)
        // to (15,26) to (7,18), because bottom is 33.
        int y0 = MIDlet.scaleInt(3);
        int height = MIDlet.scaleInt(30);
        int width = MIDlet.scaleInt(30);
        int bottom = MIDlet.scaleInt(30) + y0;
        MIDlet.scaleInt(30);
        int pad = MIDlet.scaleInt(7);
        int strokeWidth = MIDlet.scaleInt(5);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // Grey marks the inactive variant and green the normal one.
        paint.setColor(blackOnWhite ? 0xffaaaaaa : 0xff05d205);

        path = new Path();
        path.moveTo(height - pad, y0 + pad);
        path.lineTo(width - MIDlet.scaleInt(15), bottom - pad);
        path.lineTo(pad, bottom - MIDlet.scaleInt(15));
    }

	@Override
    public void draw(Canvas canvas) {
        // The path uses fixed coordinates from the origin, so the drawable's bounds do not move or
        // stretch the tick.
        canvas.drawPath(path, paint);
    }

    public static Drawable withCheckBorder(Drawable drawable, boolean blackOnWhite) {
    	Drawable checkDrawable = new CheckboxDrawable(blackOnWhite);
    	// Layers draw in array order, so the tick is painted on top of the base box.
    	Drawable d = new LayerDrawable(new Drawable[]{drawable, checkDrawable});
    	return d;
    }

	public static StateListDrawable createCheckboxDrawable() {
		Context context = MIDlet.getContext();
		StateListDrawable d = new StateListDrawable();
		Drawable disabledChecked = CheckboxDrawable.withCheckBorder(context.getResources().getDrawable(R.drawable.checkbox_unchecked_inactive), true);
		Drawable normal = CheckboxDrawable.withCheckBorder(context.getResources().getDrawable(R.drawable.checkbox_unchecked), false);
		// StateListDrawable picks the first entry that matches, so the disabled entries must come
		// before the plain checked and pressed ones. Otherwise a disabled checked box would show
		// the green tick. The final empty state set matches anything.
		d.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled}, disabledChecked);
		d.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_enabled}, disabledChecked);
		d.addState(new int[]{android.R.attr.state_checked}, normal);
		d.addState(new int[]{android.R.attr.state_pressed}, normal);

		// empty check box
		d.addState(new int[]{-android.R.attr.state_enabled}, context.getResources().getDrawable(R.drawable.checkbox_unchecked_inactive)); //if disable
		d.addState(new int[]{}, context.getResources().getDrawable(R.drawable.checkbox_unchecked)); // enabled
		return d;
	}
}
