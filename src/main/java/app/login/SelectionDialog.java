package app.login;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.util.Callback;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;

/**
 * One check box per item of a DataList, ticked where the item is set. OK tells onResult whether
 * any box was changed; OK and cancel both close the dialog and then run the callback given to show.
 */
public class SelectionDialog extends ActionDialog implements ActionListener {
	private final ActionLabel okCommand = new ActionLabel(StringTable.ok, 4, 1);
	private final DataItem[] items;
	private final CheckBoxItem[] boxes;
	private Callback callback;

	public SelectionDialog(DataList list) {
		super(StringTable.selectionLabel);
		// Boxes are built once in list order, so box i stays paired with items[i].
		items = list.toArray();
		boxes = new CheckBoxItem[items.length];
		for (int i = 0; i < items.length; i++)
			addItem(boxes[i] = new CheckBoxItem(items[i].getKey(), items[i].isSet()));
		addCommand(okCommand);
		setCommandListener(this);
	}

	public void show(Callback callback) {
		this.callback = callback;
		onShow();
	}

	@Override
	public void onItemAction(ActionLabel command, WidgetContract owner) {
		// Closed first, so the result and the callback both run with the dialog already closed.
		close();
		if (command == okCommand) {
			boolean changed = false;
			for (int i = 0; i < items.length; i++)
				changed |= boxes[i].isChecked() != items[i].isSet();
			onResult(changed);
		}
		// Runs on cancel as well; nothing runs when show was never called.
		if (callback != null)
			callback.run2();
	}

	protected void onResult(boolean changed) {
	}
}
