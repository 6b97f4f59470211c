package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidletTestRunner.class)
public class ListScreenTest {

	@Test
	public void aTapOrLongPressOnARowSendsACommandForIt() {
		Object previous = MIDlet.currentContext;
		MIDlet.currentContext = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			ListScreen screen = new ListScreen("pick", 1);
			screen.appendItem("a", null);
			shared.onyx.microedition.lcdui.ListItem withIcon = new shared.onyx.microedition.lcdui.ListItem("b",
					BitmapImage.createBlank(48, 48));
			withIcon.action = new ActionLabel("Go", 4, 1);
			screen.appendItem(withIcon);
			final List<String> sent = new ArrayList<String>();
			screen.setListener(new ActionListener() {
				public void onItemAction(ActionLabel item, WidgetContract where) {
					sent.add(item.getText() + ((ListScreen) where).getSelectedIndex());
				}
			});
			ListView list = (ListView) screen.getContentView();
			for (int row = 0; row < 2; row++)
				list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			assertEquals(Arrays.asList("Select0", "Go1"), sent);
			// a long press on a row whose menu has one command sends it for that row
			screen.addCommand(new ActionLabel("Open", 8, 1));
			list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
			assertEquals("Open0", sent.get(2));
		} finally {
			MIDlet.currentContext = (android.content.Context) previous;
		}
	}
}
