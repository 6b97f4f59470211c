/*
 * Menu action that ignores its pair and session, opens the product catalog with the license
 * manager singleton, and returns null.
 */
package app.actions;

import app.license2.LicenseManager;
import app.license.ui.ProductCatalog;
import app.menu.KeyValuePair;
import core.base.util.MenuEntry;
import app.util.Session;

public final class ExportAction extends ConditionalAction
{
	ExportAction(MenuEntry h)
	{
		super(h);
	}

	@Override
	public Object invoke(KeyValuePair pair, Session session)
	{
		ProductCatalog.getInstance().showCatalog(LicenseManager.getInstance(),
				null, false);
		return null;
	}
}
