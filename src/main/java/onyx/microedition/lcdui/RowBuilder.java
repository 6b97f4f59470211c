package onyx.microedition.lcdui;

import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

/**
 * Builds a horizontal row in which each view gets width in proportion to its weight.
 */
public class RowBuilder {
	private final LinearLayout row = new LinearLayout(MIDlet.getContext());

	public RowBuilder() {
		row.setOrientation(LinearLayout.HORIZONTAL);
	}

	public void addItem(View view, int weight) {
		// Zero width plus weight splits the row width by weights, e.g. 1 and 3 give a quarter and
		// three quarters.
		row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
	}

	public LinearLayout getRow() {
		return row;
	}
}
