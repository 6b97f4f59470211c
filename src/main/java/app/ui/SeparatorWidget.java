/*
 * Makes a form divider that is not focusable: a blank view sized by minimum width and height, or
 * an uppercase grey title on the separator drawable, filling the width and 40 scaled units high.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import app.R;

/**
 * Spacer or section header; getView returns the plain view or the styled text.
 */
public class SeparatorWidget extends CommandScreen {
	
	private View view;
	
	public SeparatorWidget(int width, int height) {
		view = new View(MIDlet.getContext());
		view.setMinimumHeight(height);
		view.setMinimumWidth(width);
	}

	public SeparatorWidget(String text) {
		this(text, MIDlet.scaleInt(6));
	}
	
	public SeparatorWidget(String text, int minHeight) {
		view = new TextView(MIDlet.getContext());
		styleTitle(text);
	}
	
	public void styleTitle(String text) {
		// Casts the view to TextView, so calling this on an instance built with the width and
		// height constructor throws ClassCastException.
		TextView v = (TextView)view;
		// The text must not be null, because it is uppercased before display.
		v.setText(text.toUpperCase());
		v.setTextColor(0xff808080);
		v.setGravity(Gravity.CENTER_VERTICAL);
		Drawable divider = MIDlet.getContext().getResources().getDrawable(R.drawable.form_separator);
		v.setBackgroundDrawable(divider);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, MIDlet.scaleInt(40));
		v.setLayoutParams(lp);
		v.setFocusable(false);
	}

	@Override
	public View getView() {
		return view;
	}
	
}
