/*
 * Options panel whose six checkboxes choose which diagrams and info values are shown, grouped
 * under two separators. StateManager loads the states from and saves them to
 * "prop_lastgraph_state". Any command on the panel saves them and refreshes the dialog.
 */
package app.navigation.graph;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.LabeledItem;
import app.ui.SeparatorWidget;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.StateManager;
import shared.onyx.microedition.lcdui.Visualisation;

public class GraphSettings extends LabeledItem implements ActionListener
{
	public CheckBoxItem showAltitude= createToggle(StringTable.altitudeDiagram);
	public CheckBoxItem showSpeed= createToggle(StringTable.speedDiagram);
	public CheckBoxItem showDistance= createToggle(StringTable.heartDiagram);
	public CheckBoxItem showSlope= createToggle(StringTable.heightCurrentTotal);
	public CheckBoxItem showTemperature= createToggle(StringTable.timeCurrentTotal);
	public CheckBoxItem showGrid= createToggle(StringTable.distanceCurrentTotal);

	public GraphSettings()
	{super(StringTable.optionsLabel , Visualisation.EMPTY);
     this.addItem(new SeparatorWidget(StringTable.diagram , 10));
	 this.addItem(showAltitude);
	 this.addItem(showSpeed);
	 this.addItem(showDistance);
     this.addItem(new SeparatorWidget(StringTable.infoHeader , 10));
	 this.addItem(showSlope);
	 this.addItem(showTemperature);
	 this.addItem(showGrid);
     this.addCommand(DisplayController2.titleStyle);
     this.setCommandListener(this);
     // When no stored state loads, altitude, speed and grid are set checked; createToggle has
     // already checked every box.
     if(!StateManager.loadState2("prop_lastgraph_state", getToggleStates()))
     {this.showAltitude.setChecked(true);
      this.showSpeed.setChecked(true);
      this.showGrid.setChecked(true);
     }
	}


	private static CheckBoxItem createToggle(String label)
	{
	CheckBoxItem bool= new CheckBoxItem(label);
	bool.setChecked(true);
	return bool;
	}

	/**
	 * Store and load both use this array, so its order decides which saved value goes to which
	 * box.
	 */
	private Object[] getToggleStates()
	{return new Object[]{showAltitude, showSpeed, showDistance,
	                      showSlope, showTemperature, showGrid};
	}

	@Override
	public void onItemAction(ActionLabel cmd, WidgetContract item)
	{	StateManager.storeState2("prop_lastgraph_state", getToggleStates());
		updateDialog();
	}
	
}
