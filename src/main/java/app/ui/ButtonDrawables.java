/*
 * Builds a three-state button background from the app's button drawables, tinting the normal and
 * pressed shapes with the given color.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import app.R;

import javax.microedition.midlet.MIDlet;

public class ButtonDrawables {
	
	public static StateListDrawable create(int color) {
		Context context = MIDlet.getContext();
		Drawable normalStateDrawable;
		Drawable pressedStateDrawable;
		Drawable disabledStateDrawable;
		{
			normalStateDrawable = context.getResources().getDrawable(R.drawable.button_normal);
			pressedStateDrawable = context.getResources().getDrawable(R.drawable.button_pressed);
			disabledStateDrawable = context.getResources().getDrawable(R.drawable.button_disabled);
			
			if (normalStateDrawable instanceof GradientDrawable) {
				// mutate gives this drawable its own state, so setColor does not recolor other
				// users of the same resource.
				normalStateDrawable = ((GradientDrawable) normalStateDrawable).mutate();
				((GradientDrawable) normalStateDrawable).setColor(color);
			}
			// The pressed shape keeps the color's RGB with alpha 0x60: 0xFF3366CC becomes
			// 0x603366CC.
			if (pressedStateDrawable instanceof GradientDrawable) {
				pressedStateDrawable = ((GradientDrawable) pressedStateDrawable).mutate();
				((GradientDrawable) pressedStateDrawable).setColor(0x60000000 | (color & 0xffffff));
			}
			
		}
		{
			final StateListDrawable states = new StateListDrawable();
			
			// The first matching state wins, so disabled is checked before pressed and the empty
			// set is the fallback.
			states.addState(new int[] { -android.R.attr.state_enabled }, disabledStateDrawable);
			states.addState(new int[] { android.R.attr.state_pressed }, pressedStateDrawable);
			states.addState(new int[0], normalStateDrawable);
			return states;
		}
	}
	
}
