/*
 * Dialog showing app information, release notes and, when opened from the GUI, a way to rate the
 * app. shouldPrompt keeps a counter under the "VOTING" setting that decides how often the prompt
 * appears, and -1 in that setting switches the prompt off. Opening the market and the remind-later
 * action both store that -1. The constructor picks its commands by whether the device has Google
 * Play.
 */
package app.core;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.SeparatorWidget;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.Logger2;
import device.info.DeviceInfo;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;

public class RatingScreen extends ActionDialog implements ActionListener {

	public static final ActionLabel remindLaterAction = new ActionLabel(StringTable.no, 2, 0);
	public static final ActionLabel rateAction = new ActionLabel(StringTable.yes, 4, 1);
	public static final ActionLabel neverAction = new ActionLabel(StringTable.later, 1, 2);
	public static final ActionLabel okAction = new ActionLabel(StringTable.ok, 4, 0);

	public RatingScreen(boolean startedFromGui) {
		this(startedFromGui, null, null);
	}

	public static boolean shouldPrompt(boolean request) {

		int votes = 0;
		boolean shouldPrompt = false;

		try {
			votes = PropertyManager.getInstance().getInt("VOTING");
			if (votes == -1) // disabled
				return shouldPrompt;

			if  (request)
				votes = 0; // always show
			
			// Example: a stored 0 prompts and saves 1, then 1 and 2 do not prompt, and 3 prompts
			// again, so every third call prompts; a missing key reads as 0.
			shouldPrompt = votes % 3 == 0;
			votes++;

			PropertyManager.getInstance().putString("VOTING",
					String.valueOf(votes));

		} catch (Exception e) {
			Logger2.logErrorDetail(
					"Store voting failed " + votes + " / " + e.getMessage(), e);
		}

		return shouldPrompt;
	}

	public static void disableVoting(boolean disable) {

		try {
			PropertyManager.getInstance().putString("VOTING",
					String.valueOf(-1));
		} catch (Exception e1) {
			// ignore
		}
	}

	private void addReleaseNotes() {

		ReleaseNotes source = new ReleaseNotes();
		for (ReleaseNotes.ReleaseNote item : source.getNotes()) {
			addItem(new SeparatorWidget(StringTable.versionInfo + " " + item.getTitle()));
			addText(item.getBody());
		}
	}

	private void addRateOption() {
		
		addText(StringTable.rateAppHint);
		addItem(new ActionWidget(StringTable.rateNow) {
			@Override
			protected void onAction() {
				openMarket();
			}
		});
	}

	/**
	 * Returns the hint text only when the dialog is opened from the GUI on a device without Google
	 * Play; otherwise null is passed as the text.
	 */
	private static String getRateText(boolean startedFromGui_) {
		if (startedFromGui_) {
			if (!isRatingSupported())
				return StringTable.rateAppHint;
		}
		return null;
	}

	private static boolean isRatingSupported() {
		return DeviceInfo.instance.hasGooglePlay();
	}

	private void openMarket() {
		Alerts.openUrl("market://details?id=fendelor.apps.navBrowser");
		disableVoting(true);
	}

	public void onItemAction(ActionLabel a, WidgetContract e) {

		DisplayController2.showCanvas();

		// remindLaterAction, labelled no, switches prompting off; neverAction and okAction fall
		// through to onDismiss, which does nothing here.
		if (a == rateAction) {

			openMarket();
		}

		else if (a == remindLaterAction) {

			disableVoting(true); // never show again
		} else {

			onDismiss();
		}
	}

	public void onDismiss() {

	}

	public RatingScreen(boolean startedFromGui_, String name, String desc) {

		super(StringTable.appInfos, getRateText(startedFromGui_));
		setIconImage(IconLoader.getIconOrDefault("ape.svg"));
		setCommandListener(this);

		// From the GUI with Google Play the dialog gets an OK command and a rate-now entry, and
		// without it three commands; otherwise it gets only OK.
		if (startedFromGui_) {

			if (isRatingSupported()) {
				addCommand(RatingScreen.okAction);
				addRateOption();
			} else {

				addCommand(remindLaterAction);
				addCommand(neverAction);
				addCommand(rateAction);
			}
		} else {
			addCommand(RatingScreen.okAction);
		}
		
		if (name != null) {
			addItem(new SeparatorWidget(name));
			addText(desc);
		}

		addReleaseNotes();
	}
}
