/*
 * Vertical up / value / down widget stepping an int either through a numeric range or through the
 * indices of an options array, wrapping round at both ends. Each button click refreshes the text
 * and calls onValueChanged, which users must override because the base version throws.
 */
package app.widgets;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.TextPaint;

import javax.microedition.midlet.MIDlet;

class NumberPicker2 extends LinearLayout implements View.OnClickListener {
	private final ImageButton upButton;
	private final ImageButton downButton;
	private final TextView valueText;
	private final String[] options;
	private int minValue;
	private int maxValue;
	private int value;

	public void onValueChanged( int newValue ) {
		// throw null raises a NullPointerException, so any instance whose click handler is not
		// overridden fails on the first click.
		throw null;
	}

	public NumberPicker2(int minValue, int maxValue) {
		// Builds the numeric-mode widget through the options constructor with null options. The
		// bounds are set only afterwards, so value starts at the default 0 and shows "0" until
		// setValue is called.
		this(null);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public NumberPicker2(String [] options) {
		super( MIDlet.getContext());

		setOrientation(VERTICAL);

		upButton = new ImageButton( MIDlet.getContext()  );
		upButton.setImageResource(android.R.drawable.arrow_up_float);
		upButton.setOnClickListener(this);
		downButton = new ImageButton( MIDlet.getContext() );
		downButton.setImageResource(android.R.drawable.arrow_down_float);
		downButton.setOnClickListener(this);
		valueText = new TextView( MIDlet.getContext() );
		this.options = options;
		// minValue is still its default 0 at this point in either constructor.
		value = minValue;
		valueText.setTextSize(TextPaint.SMALL_SIZE);
		valueText.setGravity(Gravity.CENTER);
		valueText.setTextColor(Color.BLACK);
		addView( upButton );
		addView(  valueText );
		addView(  downButton );
		updateText();
		setMinimumWidth( TextPaint.SMALL_SIZE * 4);
	}
	
	private void updateText() {
		if ( options == null ) {
			valueText.setText( "" + value );
		} else {
			// Options mode: value must be a valid index, 0 to options.length - 1, or this throws.
			valueText.setText( "" + options[value] );
		}
	}

	public int getValue() {
		return value;
	}

	/**
	 * No range check, and onValueChanged is not called, so programmatic changes are silent.
	 */
	public void setValue(int value) {
		this.value = value;
		updateText();
	}
	
	@Override
	public void onClick(View v) {
		if ( v == upButton) {
			if ( options == null ) {
				if ( value < maxValue ) {
					value++;
				} else {
					// Wrap-around: stepping up from maxValue returns to minValue, e.g. 31 goes to
					// 1.
					value = minValue;
				}
			} else {
				if ( value < options.length - 1 ) {
					value++;
				} else {
					value = 0;
				}
			}
		} else if ( v == downButton ) {
			if ( options == null ) {
				if ( value > minValue ) {
					value--;
				} else {
					// Stepping down from minValue jumps to maxValue.
					value = maxValue;
				}
			} else {
				if ( value > 0 ) {
					value--;
				} else {
					value = options.length - 1;
				}
			}		
		}
		updateText();
		onValueChanged(value);
	}
	
}
