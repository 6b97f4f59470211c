/*
 * Dialog in which the user types a new group name or picks one from the supplied list; the choice
 * goes to the subclass through onGroupSelected and the dialog then hides. The last reported name
 * is kept in a static field shared by all instances, so the next dialog preselects that group in
 * the list.
 */
package app.map4;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.SeparatorWidget;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.core.IconLoader;
import app.util.ObjectList;

/**
 * either create a new group or choose an existing one
 */
public abstract class MapGroupChooser extends ActionDialog implements ActionListener {
  private static final ActionLabel backCommand = DisplayController2.titleStyle;
  private static final ActionLabel addGroupCommand = new ActionLabel("Hinzuf\u00fcgen", 4, 1);
  private static String lastGroup;

  private ChoiceItem groupList = null;
  private TextInputItem nameField = new TextInputItem("Neue Gruppe", "", 32, 1);

  public MapGroupChooser(ObjectList<String> groups) {
	super("Kartengruppen");
	addItem(nameField);
	addItem(new SeparatorWidget(5, 5));
	groupList = new ChoiceItem("oder bestehende Kartengruppe w\u00e4hlen", 0x4);
	int groupCount = groups.size();
	for (int i = 0; i < groupCount; i++) {
	  String group = groups.elementAt(i);
	  groupList.appendItem(group, IconLoader.getMapIcon(true, true, false, false));
	  // Preselects the entry equal to the previous choice; while lastGroup is null, nothing is
	  // preselected.
	  if (group.equals(lastGroup)) {
		groupList.setSelected(i, true);
	  }
	}
	addItem(groupList);
	addCommand(addGroupCommand);
	addCommand(backCommand);
	setCommandListener(this);
  }

  @Override
  public void onItemAction(ActionLabel command, WidgetContract widget) {
	if (command == backCommand) {
	  hide();
	} else if (command == addGroupCommand) {
	  String name = nameField.getEditText();

	  // A typed name takes priority; an empty or null field falls back to the entry selected in
	  // the list.
	  if (name == null || name.length() <= 0) {
		name = groupList.getLabel(groupList.getSelectedIndex());
	  }
	  onGroupSelected(name);
	  // Remembered only after the callback has returned.
	  lastGroup = name;
	  hide();
	}
  }

  public abstract void onGroupSelected(String group);

  @Override
  public abstract void hide();

}
