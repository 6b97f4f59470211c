/*
 * Base for menu actions built from a MenuEntry. It gives the menu item the entry's name at low
 * level and keeps the entry's pro flag to gate availability.
 */
package app.actions;

import app.menu.AbstractMenuItem;
import app.menu.Level;
import core.base.util.MenuEntry;
import device.info.DeviceInfo;

public abstract class ConditionalAction extends AbstractMenuItem
{
	private boolean requiresPro;
	private MenuEntry descriptor;

	protected ConditionalAction(MenuEntry d)
	{
		super(d.getName(), Level.LOW);
		requiresPro = d.isRequiresPro();
		descriptor = d;
	}

	@Override
	public boolean isDebug()
	{
		// An entry that doesn't require pro always passes; a pro entry passes only while the
		// device reports the app as active.
		return !requiresPro || DeviceInfo.instance.isAppActive();
	}

	public MenuEntry getDescriptor()
	{
		return descriptor;
	}
}
