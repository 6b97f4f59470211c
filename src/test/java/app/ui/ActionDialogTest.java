package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidletTestRunner.class)
public class ActionDialogTest {

	private static String click(ActionDialog dialog, int button) {
		String text = dialog.getButton(button).getText().toString();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	@Test
	public void theDialogsCommandsGoOnItsButtonsAndAClickSendsThemToTheListener() {
		Object previous = MIDlet.currentContext;
		MIDlet.currentContext = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			ActionDialog dialog = new ActionDialog("choose");
			ActionLabel ok = new ActionLabel("OK", 4, 1), more = new ActionLabel("More", 4, 2),
					back = new ActionLabel("Back", 2, 2);
			dialog.addCommand(more);
			dialog.addCommand(ok);
			dialog.addCommand(back);
			dialog.addCommand(ok);
			final List<ActionLabel> sent = new ArrayList<ActionLabel>();
			dialog.setCommandListener(new ActionListener() {
				public void onItemAction(ActionLabel item, WidgetContract widget) {
					sent.add(item);
				}
			});
			dialog.show();
			// The lowest height is first, on the positive button; the second goes on the neutral one.
			assertEquals("OK", click(dialog, AlertDialog.BUTTON_POSITIVE));
			dialog.show();
			assertEquals("More", click(dialog, AlertDialog.BUTTON_NEUTRAL));
			assertFalse(dialog.isShowing());
			dialog.show();
			assertEquals("Back", click(dialog, AlertDialog.BUTTON_NEGATIVE));
			assertEquals(Arrays.asList(ok, more, back), sent);
		} finally {
			MIDlet.currentContext = (android.content.Context) previous;
		}
	}

	@Test
	public void aDialogShownWithoutCommandsShowsItsPositiveButtonOnceTwoAreAdded() {
		Object previous = MIDlet.currentContext;
		MIDlet.currentContext = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			ActionDialog dialog = new ActionDialog("choose");
			dialog.show();
			dialog.addCommand(new ActionLabel("OK", 4, 1));
			dialog.addCommand(new ActionLabel("More", 4, 2));
			// The first item takes focus, which refreshes the buttons.
			dialog.addText("text");
			assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
			assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		} finally {
			MIDlet.currentContext = (android.content.Context) previous;
		}
	}
}
