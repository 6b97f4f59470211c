/*
 * A labelled text field laid out as a vertical column: an optional label on top, then the
 * inherited button row holding the EditText. The field class is picked by Android version; it
 * reports edits that change the length through onClick2, and touching it makes this item the
 * focused one of its menu holder. Highlighting toggles whether the field can be edited and swaps
 * its background.
 */
package app.ui;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import app.R;

public class TextInputItem extends CommandScreen {
	private LinearLayout container;
	private int inputType;
	private int maxSize;
	private EditText editText;
	private ListItem owner;

	public TextInputItem(String title, String content, int compoundHint, int inputHint) {
		super();
		
		// The third argument is only kept as the size returned by getMaxSize; nothing here limits
		// the field with it.
		this.maxSize = compoundHint;
		// Kept so the anonymous field classes can hand this item to setFocusedItem.
		this.owner = this;
		container = new ItemLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		editText = createEditText();
		editText.setTextColor(0xf0053868);
		// The text is set before labelView exists, so this initial text does not trigger onClick2.
		editText.setText(content);
		editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
		editText.setBackgroundResource(R.drawable.texteditbg);
		editText.setMinimumHeight(MIDlet.scaleInt(36));
		// Lowers the opacity of the initial background to 160 of 255; the null check covers a
		// resource that yields no drawable.
		if (editText.getBackground() != null) {
			editText.getBackground().setAlpha(160);
		}
		// Without a title no label is created and labelView stays null, so setLabel and
		// getLabelText must not be called on such an item.
		if (title != null && title != "") {
			labelView = new TextView(MIDlet.getContext());
			labelView.setTextColor(0xf0000000);
			labelView.setText(title);
			labelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			container.addView(labelView);
		}
		
		this.setInputType(inputHint);

		// The field goes into the button row, and the row is added after the label, so the label
		// sits above the field.
		getButtonRow().addView(editText);
		container.addView(getButtonRow());
		
		container.invalidate();
	}

	private EditText createEditText() {
		EditText et = null;
		// Below Android O a plain EditText is used and from O on the AppCompat one; both get the
		// same two overrides.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			et = createPlainEditText();
		}
		else {
			et = createAppCompatEditText();
		}
		return et;
	}

	private EditText createPlainEditText() {
		return new EditText(MIDlet.getContext()) {
		    @Override
		    protected void onTextChanged(CharSequence text, int start,
					int lengthBefore, int lengthAfter) {
	    		// Edits that keep the length, such as replacing one character with another, and
	    		// any edit made before a label exists, do not call onClick2.
	    		if (lengthBefore != lengthAfter && labelView != null) {
    				onClick2();
	    		}
			}
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Focus moves in the menu before the field handles the touch itself.
				if (getMenuHolder() != null) {
					getMenuHolder().setFocusedItem(owner);
				}
				return super.onTouchEvent(event);
			}
		};
	}

	private EditText createAppCompatEditText() {
		return new androidx.appcompat.widget.AppCompatEditText(MIDlet.getContext()) {
		    @Override
		    protected void onTextChanged(CharSequence text, int start,
		    		int lengthBefore, int lengthAfter) {
		    	if (lengthBefore != lengthAfter && labelView != null) {
					onClick2();
		    	}
		    }
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (getMenuHolder() != null) {
					getMenuHolder().setFocusedItem(owner);
				}
				return super.onTouchEvent(event);
			}
		};
	}

	@Override
	protected View createContentView() {
		// There is no separate content view; getView returns the container built in the
		// constructor instead.
		return null;
	}

	public void setLabel(String title) {
		labelView.setText(title);
	}

	public void setText(String contentString) {
		editText.setText(contentString);
	}

	public int getInputType() {
		return this.inputType;
	}

	public int getMaxSize() {
		return maxSize;
	}

	private TextView labelView;

	public String getLabelText() {
		return labelView.getText().toString();
	}

	@Override
	public View getView() {
		return container;
	}
	
	@Override
	public void setHighlighted(boolean highlighted) {
		super.setHighlighted(highlighted);
		editText.setEnabled(highlighted);
		// The color is read from the superclass after its highlight state has been updated.
		editText.setTextColor(getForegroundColor());
		editText.setBackgroundResource(highlighted ? R.drawable.texteditbg : R.drawable.texteditbg_disabled);
	}


	public int getEditWidth() {
		// Returns zero until the field has been laid out.
		return editText.getWidth();
	}

	public String getEditText() {
		return editText.getText().toString();
	}

	/**
	 * Stores the value so that getInputType returns the last type applied.
	 */
	public void setInputType(int compoundHint) {
		editText.setInputType(compoundHint);
		this.inputType = compoundHint;
	}

	public void setHint(String hint) {
		editText.setHint(hint);
		editText.setHintTextColor(0xffa8a8a8);
	}
}
