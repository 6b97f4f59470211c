/*
 * Keeps one shared instance of each menu action, built once when the class loads from its
 * MenuEntry. Most entries use ApplyToTrackAction, while the EXPORT, SETTINGS and LAUNCH entries
 * get their own subclasses. The action constructors are package-private, so they are created here
 * and handed out through getAll.
 */
package app.actions;

import core.base.util.MenuEntry;

public final class ActionRegistry
{
	private static final ConditionalAction exportAction = new ExportAction(MenuEntry.EXPORT);
	private static final ConditionalAction settingsAction = new ShowSettingsAction(MenuEntry.SETTINGS);
	private static final ConditionalAction statsAction = new ApplyToTrackAction(MenuEntry.STATS);
	private static final ConditionalAction graphAction = new ApplyToTrackAction(MenuEntry.GRAPH);
	private static final ConditionalAction summaryAction = new ApplyToTrackAction(MenuEntry.SUMMARY);
	private static final ConditionalAction reportAction = new ApplyToTrackAction(MenuEntry.REPORT);
	private static final ConditionalAction chartAction = new ApplyToTrackAction(MenuEntry.CHART);
	private static final ConditionalAction listAction = new ApplyToTrackAction(MenuEntry.LIST);
	private static final ConditionalAction deleteAction = new ApplyToTrackAction(MenuEntry.DELETE);
	private static final ConditionalAction launchAction = new LaunchAction(MenuEntry.LAUNCH);
	private static final ConditionalAction shareAction = new ApplyToTrackAction(MenuEntry.SHARE);
	private static final ConditionalAction helpAction = new ApplyToTrackAction(MenuEntry.HELP);

	/**
	 * Builds a new array on each call, so a caller can reorder or overwrite its copy without
	 * affecting other callers. The twelve action objects inside are the same static instances
	 * every time, and callers receive them in this order.
	 */
	public static ConditionalAction[] getAll()
	{
		return new ConditionalAction[] {exportAction, settingsAction,
				statsAction, graphAction, summaryAction, reportAction,
				chartAction, listAction, deleteAction, launchAction,
				shareAction, helpAction};
	}
}
