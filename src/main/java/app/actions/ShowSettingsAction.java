/*
 * Menu action that ignores its pair and session, opens the account settings screen with the app's
 * location provider, and returns null.
 */
package app.actions;

import account.ui.AccountSettingsScreen;
import app.menu.KeyValuePair;
import core.base.util.MenuEntry;
import app.util.Session;
import fendelor.apps.common.AppContext;

public final class ShowSettingsAction extends ConditionalAction
{
	ShowSettingsAction(MenuEntry h)
	{
		super(h);
	}

	@Override
	public Object invoke(KeyValuePair pair, Session session)
	{
		AccountSettingsScreen.open(AppContext.getApp().getLocationProvider());
		return null;
	}
}
