/*
 * Shows a small "Info" popup for one navigation target and keeps its distance line current. The
 * target is fixed at construction. showInfo builds a fresh dialog with the target's icon, an empty
 * name button and an empty distance label, and attaches it to the main canvas. The dialog and
 * label stay in fields so that updateDistance and hideInfo can reach them later, and both calls do
 * nothing before showInfo has run.
 */
package app.nav.poi;

import app.core.IconLoader;
import app.nav.NavSource;
import app.resource.ResourceHelper;
import app.ui.ActionDialog;
import app.ui.BitmapImage;
import app.ui.ImageTextItem;
import app.ui.TextButton;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import app.util.LayoutOptions;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.WeightedItem;

public class NavInfoBubble {

	private ActionDialog infoPopup;
	private TextButton distanceLabel;
	private NavSource target;

	public NavInfoBubble(NavSource target) {
		this.target = target;
	}
	
	/**
	 * Rounds to the nearest ten metres by adding half a step before the int cast truncates: 1234
	 * gives 123.9, then 123 and "1230m", while 1235 gives 124 and "1240m".
	 */
	private static String formatDistance(double distance) {
		int rounded = (((int) (distance / 10 + 0.5)) * 10);
		return rounded + "m";
	}
	
	public NavSource getTarget() {
		return target;
	}
	
	public void hideInfo() {
		if (infoPopup != null) {
			this.infoPopup.invalidate();
		}
	}

	/**
	 * Each call replaces infoPopup and distanceLabel with new ones, so hideInfo only reaches the
	 * latest dialog.
	 */
	public void showInfo() {
		infoPopup = new ActionDialog("Info");
		// Top element: icon and name
		int iconSize = ResourceHelper.getDensity() * 3;
		BitmapImage icon = IconLoader.loadIconFor(new BoxSpec(iconSize, iconSize, BoxSpec.BoxStyle.NoBoxCenter), BackgroundStyle.SMALL_WHITE, target.getRootNode().getDescription());
		ImageTextItem poiLabel = new ImageTextItem(null, icon, 0, "");
		TextButton poiName = new TextButton(null, "");
		poiName.scaleTextSize(1.0f);
		ItemGroup header = new ItemGroup(new WeightedItem[]{
			new WeightedItem(poiLabel, 30),
			new WeightedItem(poiName, 60),
		});
		header.attachTo(infoPopup);
		distanceLabel = new TextButton(null, "");
		infoPopup.addItem(distanceLabel);
		LayoutOptions options = new LayoutOptions(LayoutOptions.AnchorMode.ShiftFromTop);
		options.setFlag(true);
		infoPopup.attachTo(DisplayController2.getInstance().canvas, 10, options);
	}

	public void updateDistance(double distance) {
		if (distanceLabel != null) {
			distanceLabel.setContentText(formatDistance(distance));
		}
	}
}
