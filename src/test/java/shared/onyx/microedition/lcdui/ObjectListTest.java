package shared.onyx.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.util.Named;

@RunWith(MidletTestRunner.class)
public class ObjectListTest {

	@Test
	public void aChoiceListShowsEachObjectByNameAndGivesBackTheChosenObject() {
		Object previous = MIDlet.currentContext;
		MIDlet.currentContext = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			Named named = new Named() {
				public String getName() {
					return "by name";
				}
			};
			Integer seven = 7;
			ObjectList list = new ObjectList("choose", new Object[] { named, seven });
			// Named objects show getName(). Others show their text, so 7 shows as "7".
			assertEquals("by name", list.getLabel(0));
			assertEquals("7", list.getLabel(1));

			// Autoboxing uses Integer.valueOf, and its cache makes this the same object as seven.
			// The test therefore does not tell matching by equals from matching by identity.
			list.selectItem(Integer.valueOf(7));
			assertSame(seven, list.getSelectedItem());
			// Unknown objects and null keep the choice.
			list.selectItem("other");
			list.selectItem(null);
			assertSame(seven, list.getSelectedItem());
			list.selectItem(named);
			assertSame(named, list.getSelectedItem());
		} finally {
			MIDlet.currentContext = (android.content.Context) previous;
		}
	}
}
