package shared.onyx.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.ui.TextButton;

@RunWith(MidletTestRunner.class)
public class ItemGroupTest {

	@Test
	public void aRowShowsItsItemsSideBySideAndLeavesOutMissingOnes() {
		Object previous = MIDlet.currentContext;
		MIDlet.currentContext = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			TextButton a = new TextButton(null, "a"), b = new TextButton(null, "b");
			ViewGroup row = (ViewGroup) ItemGroup.ofFour(a, null, b, null).getView();
			assertEquals(2, row.getChildCount());
			assertSame(a.getView(), row.getChildAt(0));
			assertSame(b.getView(), row.getChildAt(1));
		} finally {
			MIDlet.currentContext = (android.content.Context) previous;
		}
	}
}
