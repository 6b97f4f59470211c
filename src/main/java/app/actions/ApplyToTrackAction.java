/*
 * Menu action used for most entries; it hands off to PropertyLoader with its own MenuEntry.
 */
package app.actions;

import app.property.PropertyLoader;
import app.menu.KeyValuePair;
import core.base.util.MenuEntry;
import app.util.Session;
import app.util.Updater;

public final class ApplyToTrackAction extends ConditionalAction
{
	ApplyToTrackAction(MenuEntry h)
	{
		super(h);
	}

	@Override
	public Object invoke(KeyValuePair pair, Session session)
	{
		// The pair's value is passed on only when it is an Updater; any other value, including
		// null, becomes null.
		PropertyLoader.open(pair.getValue() instanceof Updater ? (Updater) pair.getValue()
				: null, getPreferences().getName(), getDescriptor());
		return null;
	}
}
