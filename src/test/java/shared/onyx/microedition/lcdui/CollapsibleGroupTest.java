package shared.onyx.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.ui.ActionDialog;
import app.ui.ListItem;
import app.ui.TextButton;

@RunWith(MidletTestRunner.class)
public class CollapsibleGroupTest {
	private Object previous;
	private final Map<String, String> values = new HashMap<String, String>();
	private final PropertyStore store = new PropertyStore() {
		public String getValue(String key) {
			return values.get(key);
		}

		public void putValue(String key, String value) {
			values.put(key, value);
		}
	};

	@Before
	public void useAnActivity() {
		previous = MIDlet.currentContext;
		MIDlet.currentContext = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void restore() {
		MIDlet.currentContext = (android.content.Context) previous;
	}

	private static void tap(ListItem header) {
		((TextButton) header).getContentView().performClick();
	}

	@Test
	public void aTapOnTheHeaderShowsAndHidesTheChildrenAndTheStateIsKept() {
		ListItem a = new TextButton(null, "a"), b = new TextButton(null, "b");
		ActionDialog dialog = new ActionDialog("form");
		CollapsibleGroup group = new CollapsibleGroup("group", new ListItem[] { a, b });
		group.setStorage("g", store);
		group.attachTo(dialog);
		// A separator and the header (row 1); the children stay hidden.
		assertEquals(2, dialog.itemCount());
		tap(dialog.getItem2(1));
		assertSame(a, dialog.getItem2(2));
		assertSame(b, dialog.getItem2(3));

		// A new form with the same store opens the group as it was left.
		ActionDialog again = new ActionDialog("form");
		group = new CollapsibleGroup("group", new ListItem[] { new TextButton(null, "c") });
		group.setStorage("g", store);
		group.attachTo(again);
		assertEquals(3, again.itemCount());

		tap(dialog.getItem2(1));
		assertEquals(2, dialog.itemCount());
	}

	@Test
	public void childrenAddedOrClearedStayBelowTheHeader() {
		ActionDialog dialog = new ActionDialog("form");
		CollapsibleGroup group = new CollapsibleGroup("group", new ListItem[0]);
		group.attachTo(dialog);
		ListItem after = new TextButton(null, "after"), x = new TextButton(null, "x");
		dialog.addItem(after);
		group.setCollapsed(false);
		group.addItem(x);
		assertSame(x, dialog.getItem2(2));
		assertSame(after, dialog.getItem2(3));
		group.clearItems();
		assertSame(after, dialog.getItem2(2));
	}

	@Test
	public void aGroupWithAMissingChildShowsAndHidesOnlyItsOwnRows() {
		ListItem a = new TextButton(null, "a"), b = new TextButton(null, "b"), c = new TextButton(null, "c");
		ActionDialog dialog = new ActionDialog("form");
		CollapsibleGroup group = new CollapsibleGroup("group", new ListItem[] { a, null, b });
		group.attachTo(dialog);
		ListItem after = new TextButton(null, "after");
		dialog.addItem(after);
		tap(dialog.getItem2(1));
		assertSame(a, dialog.getItem2(2));
		assertSame(b, dialog.getItem2(3));
		group.addItem(c);
		assertSame(c, dialog.getItem2(4));
		assertSame(after, dialog.getItem2(5));
		tap(dialog.getItem2(1));
		assertEquals(3, dialog.itemCount());
		assertSame(after, dialog.getItem2(2));
	}
}
