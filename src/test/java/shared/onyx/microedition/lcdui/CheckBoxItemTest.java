package shared.onyx.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidletTestRunner.class)
public class CheckBoxItemTest {

	/**
	 * Depth-first search for the first CompoundButton in the view tree. Gives null when there is
	 * none.
	 */
	public static CompoundButton box(View view) {
		if (view instanceof CompoundButton)
			return (CompoundButton) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CompoundButton b = box(((ViewGroup) view).getChildAt(i));
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	public void aTapOnTheBoxTellsItsNewState() {
		// currentContext is static, so it is restored in finally for the tests that follow.
		Object previous = MIDlet.currentContext;
		// Item views need an Android context, and a Robolectric activity gives one.
		MIDlet.currentContext = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			final List<Boolean> told = new ArrayList<Boolean>();
			CheckBoxItem item = new CheckBoxItem("route") {
				@Override
				protected void onCheckChanged(boolean state) {
					told.add(state);
				}
			};
			assertFalse(item.isChecked());
			box(item.getView()).performClick();
			assertTrue(item.isChecked());
			box(item.getView()).performClick();
			// Both taps reach onCheckChanged, in order, each with the new state.
			assertEquals(Arrays.asList(true, false), told);
		} finally {
			MIDlet.currentContext = (android.content.Context) previous;
		}
	}
}
