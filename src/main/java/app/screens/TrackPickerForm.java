/*
 * Form that shows a TrackListView preselected to the given activity type and reports the choice
 * through onTrackSelected. It adds the title and body style commands and listens to them itself.
 * Either command closes the form, but only the body style command passes on the selection.
 */
package app.screens;

import app.ui2.DisplayController2;
import app.profile.ActivityType;
import app.util.MenuItem2;
import shared.onyx.microedition.lcdui.Visualisation;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.LabeledItem;
import app.ui.WidgetContract;

public class TrackPickerForm extends LabeledItem implements ActionListener
{
	private TrackListView listView;

	public TrackPickerForm(ActivityType activityType)
	{
		super(MenuItem2.openTrackListItem.getName(), Visualisation.EMPTY);
		addCommand(DisplayController2.titleStyle);
		addCommand(DisplayController2.bodyStyle);
		setCommandListener(this);

		listView = new TrackListView(false);
		listView.select(activityType);
		addItem(listView.getDisplay());
	}

	@Override
	public void onItemAction(ActionLabel n1, WidgetContract u)
	{
		// The form closes on any command, before the selection is handed on.
		close();

		if(n1 == DisplayController2.bodyStyle)
			onTrackSelected((ActivityType) listView.getSelection());
	}

	// Meant to be overridden by subclasses.
	protected void onTrackSelected(ActivityType t)
	{
		// Reaching this base version raises a NullPointerException, because throwing null does
		// that.
		throw null;
	}
}
