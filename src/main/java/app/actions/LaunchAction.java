/*
 * Menu action that ignores its arguments, builds a sound settings view from the sound manager's
 * configs, applies a null style to it, and returns null.
 */
package app.actions;

import app.sound2.SoundSettingsView;
import app.sound2.SoundManager;
import app.menu.KeyValuePair;
import core.base.util.MenuEntry;
import app.util.Session;

public final class LaunchAction extends ConditionalAction
{
	LaunchAction(MenuEntry h)
	{
		super(h);
	}

	@Override
	public Object invoke(KeyValuePair pair, Session session)
	{
		new SoundSettingsView(SoundManager.instance.getConfigs())
				.applyStyle(null);
		return null;
	}

}
