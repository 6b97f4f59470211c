/*
 * Registers a plugin that adds one menu entry which, when chosen, opens an AppCommandView over the
 * children of the host's track storage. start must run before the entry fires, because it fills
 * the static context and instance that the listener and openCommands read, while init clears both.
 * Equality is by name: equals and hashCode both go through toString, which returns getName2.
 */
package app.commands;

import app.menu2.ItemDef;
import app.menu2.ItemListener;
import app.menu2.MenuModel;

import app.plugin.Plugin;

import app.license2.TreeNode;

import app.util.Logger2;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppCommandView;
import fendelor.apps.common.AppHost;

public class CommandsApp implements Plugin {
	
	private static CommandsApp instance;

	private static AppHost context;

	@Override
	public void init(AppHost context) {
		CommandsApp.context = null;
		CommandsApp.instance = null;
	}

	private void openCommands() {
		try {
			new AppCommandView(context.getTrackStorage().getChildren(), false).showAll();
		} catch (Exception e) { Logger2.logErrorDetail("", e); e.printStackTrace(); }
	}
	
	@Override
	public void start(AppHost context) {
		CommandsApp.context = context;
		// The listener calls openCommands on this new object, not on the one start runs on; both
		// read the same static context.
		CommandsApp.instance = new CommandsApp();
		MenuModel mainMenu = CommandsApp.context.getIconSet().getAlarmIcon();
		ItemDef commandsItem = new ItemDef(StringTable.contentUpdatedOnServer,
				"quickcommands.svg", new ItemListener() {
					public void onEvent(Object event) {
						instance.openCommands();
					}
				});
		commandsItem.withCaption(StringTable.commandsOnMapHint);
		mainMenu.addItem(commandsItem, true);
	}

	/**
	 * Because getName2 returns a fixed string, any two CommandsApp objects compare equal unless a
	 * subclass overrides getName2.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof CommandsApp)) {
			return false;
		}
		return toString().equals(((CommandsApp) object).toString());
	}
	
	public int hashCode() {
		return toString().hashCode();
	}
	
	public String toString() {
		return getName2();
	}
	
	@Override
	public String getName2() {
		return "AppCommands";
	}
	
	@Override
	public TreeNode getConfig() {
		return null;
	}

}
