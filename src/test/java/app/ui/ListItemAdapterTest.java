package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import javax.microedition.midlet.MidletTestRunner;

import shared.onyx.microedition.lcdui.ListItem;

@RunWith(MidletTestRunner.class)
public class ListItemAdapterTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aRowShowsTitleAndSubtitleInTheLayoutOfItsKindAndIsReusedOnlyForThatKind() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		ListItemAdapter adapter = new ListItemAdapter(activity, parent);
		// Four rows of three kinds: a plain row, two rated rows of the same kind, and a row with a
		// subtitle but no rating.
		adapter.addItem("plain", null);
		adapter.addWidgetItem(new ListItem("rated", null, "two stars", 2, false));
		adapter.addWidgetItem(new ListItem("unrated", null, "none", 0, false));
		adapter.addWidgetItem(new ListItem("other", null, "text"));

		View plain = adapter.getView(0, null, parent);
		assertEquals("plain", text(plain, app.R.id.text));
		// The plain layout has no second text line.
		assertEquals(null, plain.findViewById(app.R.id.text2));

		View rated = adapter.getView(1, null, parent);
		RatingBar bar = (RatingBar) rated.findViewById(app.R.id.ratingbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(2f, bar.getRating(), 0.25f);
		// A row of the same kind is refilled; another kind gets its own layout.
		assertSame(rated, adapter.getView(2, rated, parent));
		assertEquals("unrated", text(rated, app.R.id.text));
		// A zero rating hides the bar as INVISIBLE, so it keeps its space in the row.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// Passing a row of another kind as the view to reuse still yields a new layout.
		View other = adapter.getView(3, rated, parent);
		assertNotSame(rated, other);
		assertEquals(null, other.findViewById(app.R.id.ratingbar));
		assertEquals("other", text(other, app.R.id.text));
		assertEquals("text", text(other, app.R.id.text2));
	}
}
