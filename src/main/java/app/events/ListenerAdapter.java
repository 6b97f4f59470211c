/*
 * Turns screen-change callbacks into dismissals. The listener from createListener forwards each
 * item to dispatch, which dismisses the item only if it implements Dismissible.
 */
package app.events;

import app.ui.ListItem;
import app.ui.ScreenListener;

public final class ListenerAdapter
{
	public static ScreenListener createListener()
	{
		return new ScreenListener()
		{
			@Override
			public void onScreenChanged(ListItem item)
			{
				ListenerAdapter.dispatch(item);
			}
		};
	}

	public static boolean dispatch(ListItem item)
	{
		if(item instanceof Dismissible)
		{
			Dismissible screen = (Dismissible) item;
			screen.dismiss();
			return true;
		}

		// Null items also end here, because instanceof is false for null.
		return false;
	}
}
