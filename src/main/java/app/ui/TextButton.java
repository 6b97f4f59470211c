/*
 * A titled row whose content is a clickable TextView, shown either as a plain text line or, in
 * mode 2, as a bold white-on-drawable button sized by its text. The constructor builds and lays
 * out the view once. The apply*Style methods restyle it afterwards, and each overwrites only the
 * properties it sets, so for shared properties such as color and gravity the last call wins. Text
 * changes in the content view are reported back to the item through onClick2.
 */
package app.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import app.R;
import app.ui.control.SpinnerControl;

public class TextButton extends TitledPanel<TextView> {
	/**
	 * Content view that remembers its item and calls the item's onClick2 whenever TextView reports
	 * a text change.
	 */
	private static class ItemTextView extends TextView implements ItemProvider {
		private ListItem item;
		
		public ItemTextView(ListItem item) {
			super(MIDlet.getContext());
			this.item = item;
		}

		@Override
		public ListItem getItem() {
			return item;
		}
		
		@Override
		public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
			// item is still null while the TextView constructor runs, because the field is
			// assigned only after super returns, so changes during construction are ignored.
			if (item != null) {
				item.onClick2();
			}
		}
	}
	/**
	 * Only the value 2 changes behavior: it picks the button view and its styling, and
	 * setHighlighted then leaves the colors alone.
	 */
	private int mode;
	
	public TextButton(String title, String content) {
		this(title, content, 0);
	}
	
	public void underline() {
		getContentView().setPaintFlags(getContentView().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	public void scaleTextSize(float f) {
		TextView c = getContentView();
		// getTextSize returns pixels, so the new size is also given in pixels and the result is a
		// plain multiple of the current size on any screen scale; for example 30 px with f = 1
		// stays 30 px.
		c.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getTextSize() * f);
	}
	
	public TextButton(String title, String content, int mode) {
		super(title);
		this.mode = mode;
		// mode 2 renders the item as a compact button
		setContentView(2 == mode ? new ItemButton(this) : new ItemTextView(this));
		View content2 = getContentView();
		content2.setFocusable(true);
		content2.setClickable(true);
		((TextView) content2).setTextColor(0xf0053868);
		setContentText(content);
		// Styling comes after setContentText so the width rule can look at the content; the white
		// text color set here replaces the color set above.
		if (2 == mode) {
			((TextView) content2).setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			int contentWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
			// No text, or text shorter than two characters, gets a fixed width; for example "X" is
			// given scaleInt(36) instead of wrapping, while "OK" wraps.
			if (content == null || content.length() < 2) {
				contentWidth = MIDlet.scaleInt(36);
			}
			// Before Jelly Bean the button fills the row height instead of taking the fixed scaled
			// height of 36.
			LinearLayout.LayoutParams contentParameter = new LinearLayout.LayoutParams(contentWidth, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? MIDlet.scaleInt(36) : LinearLayout.LayoutParams.FILL_PARENT, 1);
			contentParameter.setMargins(MIDlet.scaleInt(2), 0, 0, 0);
			content2.setLayoutParams(contentParameter);
			content2.setBackgroundResource(R.drawable.custom_button);
			((TextView) content2).setTextColor(0xffffffff);
			((TextView) content2).setPadding(MIDlet.scaleInt(2), MIDlet.scaleInt(2), MIDlet.scaleInt(2), MIDlet.scaleInt(2));
		}
		else {
			LinearLayout.LayoutParams contentParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			content2.setLayoutParams(contentParameter);
		}
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		TextView c = getContentView();
		// A disabled view ignores clicks; in mode 2 the white text is kept whether or not the view
		// is highlighted.
		c.setEnabled(highlighted);
		if (2 != mode) {
			if (highlighted) {
				c.setTextColor(0xf0053868);
			}
			else {
				c.setTextColor(0x60606060);
			}
		}
	}

	public void applyDefaultStyle() {
		setIndex(0xff053868);
		getContentView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		getContentView().setTypeface(Typeface.DEFAULT);
		// Unlike scaleTextSize, this size is in scaled pixels, the unit TextView uses by default.
		getContentView().setTextSize(20);
		getContentView().setAllCaps(false);
		getContentView().setBackgroundDrawable(SpinnerControl.createBackground(true, 0xff053868));
	}

	@Override
	public String toString() {
		// Gives for example "Name : Value".
		return getTitle() + " : " + getContentText();
	}

	public void applyFlatStyle() {
		setBackgroundVisible(false);
		getContentView().setAllCaps(false);
	}

	public void applyHeaderStyle() {
		getContentView().setTextColor(0xf0053868);
		getContentView().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		getContentView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		// setBackground exists only from Jelly Bean on, so older systems keep their current
		// background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getContentView().setBackground(MIDlet.getContext().getResources().getDrawable(R.drawable.form_separator));
		}
		// This call comes after the first color, so header text ends up gray; the new layout
		// params give a fixed scaled height of 40 and drop the weight of 1 set by the constructor.
		getContentView().setTextColor(0xff808080);
		getContentView().setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, MIDlet.scaleInt(40)));
	}

	public void applyTitleStyle() {
		getContentView().setTextColor(0xf0053868);
		getContentView().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		getContentView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}
}
