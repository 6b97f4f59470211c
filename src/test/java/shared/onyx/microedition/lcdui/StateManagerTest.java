package shared.onyx.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.ui.ChoiceItem;
import app.ui.TextInputItem;

@RunWith(MidletTestRunner.class)
public class StateManagerTest {
	private Object previous;

	@Before
	public void useAnActivity() {
		previous = MIDlet.currentContext;
		MIDlet.currentContext = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void restore() {
		MIDlet.currentContext = (android.content.Context) previous;
	}

	/**
	 * Restoring goes by position, so both forms must list the same items in the same order.
	 */
	private static Object[] form(String text, boolean checked) {
		ChoiceItem mode = new ChoiceItem("mode", 4, new String[] { "walk", "bike", "car" }, null);
		return new Object[] { new TextInputItem(null, text, 20, InputType.TYPE_CLASS_TEXT),
				new CheckBoxItem("route", checked), mode };
	}

	@Test
	public void aFormsEntriesComeBackInPlaceEvenAfterAnEmptyOne() {
		// The empty text comes first to check that an empty entry does not shift the entries after
		// it.
		Object[] left = form("", true);
		((ChoiceItem) left[2]).setSelected(1, true);
		Object[] again = form("old", false);
		// Restoring into a form holding other values shows every value comes from the saved text.
		StateManager.restoreItems(again, StateManager.serializeItems(left));
		assertEquals("", ((TextInputItem) again[0]).getEditText());
		assertTrue(((CheckBoxItem) again[1]).isChecked());
		assertEquals(1, ((ChoiceItem) again[2]).getSelectedIndex());

		// An unknown choice label leaves the choice as it is.
		StateManager.restoreItems(again, "x@no@plane");
		assertEquals("x", ((TextInputItem) again[0]).getEditText());
		assertFalse(((CheckBoxItem) again[1]).isChecked());
		assertEquals(1, ((ChoiceItem) again[2]).getSelectedIndex());
	}
}
