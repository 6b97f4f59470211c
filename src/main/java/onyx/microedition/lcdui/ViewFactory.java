package onyx.microedition.lcdui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.BitmapImage;

import javax.microedition.midlet.MIDlet;

/**
 * Creates the plain Android views the toolkit uses and finds views inside a view tree.
 */
public class ViewFactory {

	/**
	 * Searches v and its descendants depth first; null when nothing matches.
	 */
	public static <T extends View> T findView(View v, Class<T> type, ViewMatch match) {
		// PREFER_EXACT first searches the whole tree for that exact class, then falls back to
		// subclasses.
		if (match == ViewMatch.PREFER_EXACT) {
			T exact = find(v, type, true);
			if (exact != null) {
				return exact;
			}
		}
		return find(v, type, false);
	}

	private static <T extends View> T find(View v, Class<T> type, boolean exact) {
		// A null view or child ends that branch with no match.
		if (v == null) {
			return null;
		}
		// The exact test compares runtime classes, so subclasses do not match.
		if (exact ? v.getClass() == type : type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are searched in index order; the first match wins.
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Empty view that takes the free space of a LinearLayout, in either direction.
	 */
	public static View createSpacer() {
		View spacer = new View(MIDlet.getContext());
		// Zero size with weight 1 lets it grow along a horizontal or vertical layout.
		spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1f));
		return spacer;
	}

	/**
	 * The icon, if any, is shown left of the text.
	 */
	public static Button createButton(String text, BitmapImage icon) {
		Button b = new Button(MIDlet.getContext());
		b.setText(text);
		if (icon != null) {
			// The first slot of the four places the icon on the left.
			b.setCompoundDrawablesWithIntrinsicBounds(
					new BitmapDrawable(MIDlet.getContext().getResources(), icon.mBitmap), null, null, null);
		}
		return b;
	}

	public static TextView createTextView(String text) {
		TextView tv = new TextView(MIDlet.getContext());
		tv.setText(text);
		return tv;
	}
}
