package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidletTestRunner.class)
public class TextInputItemTest {

	/**
	 * Depth-first search for the first EditText, whether the item's view is the field itself or a
	 * group holding it.
	 */
	private static EditText findEdit(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) view).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	@Test
	public void typingIntoTheFieldTellsItsListenerAndKeepsTheInputType() {
		Object previous = MIDlet.currentContext;
		MIDlet.currentContext = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			TextInputItem item = new TextInputItem("Name", "12", 20, InputType.TYPE_CLASS_NUMBER);
			final ListItem[] told = new ListItem[1];
			item.setClickListener(new ScreenListener() {
				public void onScreenChanged(ListItem active) {
					// This stores item, not the argument, so the later assertSame shows only that
					// the listener ran.
					told[0] = item;
				}
			});
			EditText edit = findEdit(item.getView());
			assertEquals("Name", item.getLabelText());
			// The input type given to the constructor reaches the EditText.
			assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());

			// append goes through the field's text change, so the item then holds "12" followed by
			// "3".
			edit.append("3");
			assertEquals("123", item.getEditText());
			assertSame(item, told[0]);
		} finally {
			MIDlet.currentContext = (android.content.Context) previous;
		}
	}
}
