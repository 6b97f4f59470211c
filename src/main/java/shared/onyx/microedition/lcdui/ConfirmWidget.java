/*
 * A row that, when selected, shows a question alert with yes and no buttons and calls onConfirm
 * only when yes is pressed; any other button does nothing here.
 */
package shared.onyx.microedition.lcdui;

import app.platform.AppInitializer;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.util.BackgroundStyle;
import onyx.microedition.lcdui.AlertPresenter;
import shared.onyx.lang.StringTable;

public abstract class ConfirmWidget extends ActionWidget {
	private String caption;

	public ConfirmWidget(String text, String caption) {
		super(text);
		this.caption = caption;
	}

	protected abstract void onConfirm();

	@Override
	protected void onAction() {
		// Buttons are rebuilt each time the alert opens.
		final ActionLabel noButton = new ActionLabel(StringTable.no,
				3, 2);
		final ActionLabel yesButton = new ActionLabel(StringTable.yes,
				4, 1);

		AlertPresenter.getInstance().onRouteFound(StringTable.question, caption,
				AppInitializer.getSettings().createRequest(
				AppInitializer.getSettings().getSettings().icon, BackgroundStyle.WHITE,
				"ape.svg"),
				new ActionLabel[] { yesButton, noButton },
				new ActionListener() {
					@Override
					public void onItemAction(ActionLabel command, WidgetContract item) {
						// Identity comparison against the local yesButton, so only that instance
						// triggers onConfirm.
						if (command == yesButton) {
							onConfirm();
						}
					}

				});
		
	}

}
