/*
 * Builds a panel for deleting a map or clearing its cache. The constructor picks the title from
 * the action, and for a delete of a map with tags it turns on multi-layer mode. loadLayers runs a
 * background task: its init resolves the map and each tagged map by name, and its complete adds
 * one row per map to the panel. In multi-layer mode each row holds a check box kept in layers, and
 * the first box switches the others. The command listener passes null or the labels from
 * collectSelection to onSelectionDone, then dismisses the panel.
 */
package app.map4;

import app.platform.AppInitializer;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ImageTextItem;
import app.ui.LabeledItem;
import app.ui.ListItem;
import app.ui.TextButton;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.ObjectList;
import app.util.Task;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.WeightedItem;
import shared.onyx.microedition.lcdui.items.BaseItem;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public class FetchListTask extends LabeledItem implements ActionListener {
  /**
   * Shared by every instance; onItemAction tells the commands apart by comparing object identity
   * with this instance.
   */
  private static final ActionLabel selectCommand = new ActionLabel(StringTable.delete, 1, 2);
  private final ObjectList<CheckBoxItem> layers = new ObjectList<>();
  private final MapDescriptor2 map;
  /**
   * Set only for the Delete action; for any other action it stays false, so only the single map is
   * shown and returned.
   */
  private boolean multiLayer;

  public FetchListTask(MapDescriptor2 map, MapCacheAction action) {
	super(action == MapCacheAction.Delete ? StringTable.deleteMap : StringTable.clearCache, Visualisation.EMPTY);
	this.map = map;
	if (action == MapCacheAction.Delete) {
	  multiLayer = hasSubLayers(map);
	}
	// The task reads the multiLayer field rather than this argument, so the field must be assigned
	// before this call.
	loadLayers(true);
	addCommand(selectCommand);
	addCommand(DisplayController2.titleStyle);
	setCommandListener(this);
  }

  /**
   * Builds one row: an icon (the layers shape when the map has tags) with weight 10 beside a label
   * with weight 99. In multi-layer mode the label is a check box whose data is a LayerSelection
   * with selected=true, and the box is appended to layers, so layers follows the order in which
   * rows are created. Otherwise the label is a plain TextButton.
   */
  private ListItem createMapItem(MapDescriptor2 map) {
	final String iconShape = hasSubLayers(map) ? "map_layers.svg" : "map.svg";
	BitmapImage icon = AppInitializer.getSettings().createRequest(AppInitializer.getSettings().getSettings().icon, BackgroundStyle.WHITE_ON_BLUE, iconShape);
	final ImageTextItem text = new ImageTextItem(null, icon, 0, null);

	final ListItem check;
	if (multiLayer) {
	  check = new CheckBoxItem(map.nickName, new LayerSelection(map, multiLayer), true) {
		// the first layer's check box switches all other layers
		@Override
		public void onScreenChanged(ListItem source) {
		  // Only boxes carrying a selected LayerSelection react, and only when this box is first
		  // in layers. Checking it checks and unhighlights every other box; unchecking it
		  // highlights the others but leaves them checked.
		  if (data instanceof LayerSelection && ((LayerSelection) data).selected) {
			if (layers.first() == this) {
			  if (isChecked()) {
				for (final CheckBoxItem item : layers) {
				  if (item != this) {
					item.setChecked(true);
					item.setHighlighted(false);
				  }
				}
			  } else {
				for (final CheckBoxItem item : layers) {
				  if (item != this) {
					item.setHighlighted(true);
				  }
				}
			  }
			}
		  }
		}
	  };
	  layers.add((CheckBoxItem) check);
	} else {
	  check = new TextButton(map.nickName, null);
	}

	ItemGroup group = new ItemGroup(new WeightedItem[]{
			new WeightedItem(text, 10),
			new WeightedItem(check, 99)
	});
	return group;
  }

  /**
   * Returns one slot per check box, in layers order. An unchecked box leaves a null slot instead
   * of shrinking the array, so three boxes with the second unchecked give {label, null, label}.
   * Outside multi-layer mode the result is the single map.
   */
  private MapLabel[] collectSelection() {
	final MapLabel[] labels;
	if (multiLayer) {
	  labels = new MapLabel[layers.size()];
	  for (int i = 0; i < labels.length; i++) {
		CheckBoxItem layer = layers.get(i);
		if (layer.isChecked()) {
		  labels[i] = new MapLabel(((LayerSelection) layer.data).map);
		}
	  }
	} else {
	  labels = new MapLabel[]{new MapLabel(map)};
	}
	return labels;
  }

  private boolean hasSubLayers(MapDescriptor2 map) {
	// A map counts as layered when its tags list is non-null and non-empty.
	return map.tags != null && map.tags.size() > 0;
  }

  @Override
  public void applyStyle(BaseItem source) {
	super.applyStyle(source);
  }

  public void loadLayers(final boolean multiLayer) {
	TaskExecutor.executeDefault(new Task() {
	  private MapDescriptor2[] descriptors;

	  @Override
	  public void init() {
		// Index 0 holds the map itself and index i+1 the map found for the i-th tag name, so two
		// tags give a three-element array; each findByName result is stored as returned.
		if (FetchListTask.this.multiLayer) {
		  int count = map.tags.size();
		  this.descriptors = new MapDescriptor2[count + 1];
		  this.descriptors[0] = map;
		  for (int i = 0; i < count; i++) {
			String mapName = map.tags.elementAt(i);
			this.descriptors[i + 1] = MultiMap.findByName(mapName);
		  }
		} else {
		  this.descriptors = new MapDescriptor2[]{map};
		}
	  }

	  @Override
	  public void complete() {
		// Runs after init. The main map row is added first, so its box becomes layers.first(),
		// which the switching logic in createMapItem relies on.
		addItem(createMapItem(map));
		if (FetchListTask.this.multiLayer) {
		  TextButton restoreButton = new TextButton(null, StringTable.restore);
		  restoreButton.applyHeaderStyle();
		  restoreButton.setIndex(0xFF000000);
		  addItem(restoreButton);
		  // Starts at 1 because descriptors[0] is the main map, already added above.
		  for (int i = 1; i < descriptors.length; i++) {
			addItem(createMapItem(descriptors[i]));
		  }
		  layers.first().setChecked(true);
		  layers.first().setHighlighted(FetchListTask.this.multiLayer);
		}
		applyStyle(null);
	  }
	});
  }

  @Override
  public void onItemAction(ActionLabel source, WidgetContract widget) {
	// The title command reports null and the select command reports the collected labels; every
	// command, handled or not, ends in dismiss().
	if (source == DisplayController2.titleStyle) {
	  onSelectionDone(null);
	} else if (source == selectCommand) {
	  onSelectionDone(collectSelection());
	}
	dismiss();
  }

  public void onSelectionDone(MapLabel[] result) {
	throw null;
  }

  /**
   * Ties a check box to its map; collectSelection reads the map back from the box's data.
   */
  private static class LayerSelection {
	MapDescriptor2 map;
	boolean selected;

	public LayerSelection(MapDescriptor2 map, boolean selected) {
	  this.map = map;
	  this.selected = selected;
	}
  }

}
