/*
 * Offers a choice among the maps that cover one or more coordinates and reports the choice through
 * `onChoiceSelected`. `setCandidate` or `setCandidateList` fills `candidates` from the maps
 * returned by `listMaps(3)` that cover the given locations. `showChoices` then either reports a
 * choice directly or fills this list screen and displays it. `loadChoices` runs the candidate
 * search as a task and calls `showChoices` when it completes without error. The OK command and
 * list actions come back through `onItemAction`.
 */
package app.map4;

import app.geo.Coordinate;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.Task;
import app.util.TaskExecutor;
import app.core.IconLoader;
import app.ui2.DisplayController2;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ListScreen;
import app.ui.WidgetContract;
import shared.onyx.lang.StringTable;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public abstract class MapListChooser extends ListScreen implements ActionListener {

  private static final ActionLabel backCommand5 = DisplayController2.titleStyle;
  private static final ActionLabel okCommand = new ActionLabel(StringTable.selectionLabel, 4, 2);

  Coordinate selectedItem;
  MapDescriptor2[] candidates;
  MapDescriptor2 selectedChoice;

  public MapListChooser() {
    super(StringTable.selectMap, 3);
    addCommand(backCommand5);
    addCommand(okCommand);
    setListener(this);
  }

  private void selectAt(int i, MapDescriptor2 choice) {
    onChoiceSelected(i, choice);
  }

  @Override
  public void onItemAction(ActionLabel label, WidgetContract widget) {
    // A label whose width is neither 4 nor 1, or an empty candidate list, is reported as a cancel
    // with index −1 and a null choice.
    int i = getSelectedIndex();
    if ((candidates == null || candidates.length == 0)
        || (label.getWidth() != 4
        && label.getWidth() != 1)) {
      selectAt(-1, null);
    } else {
      selectAt(i, i >= 0 ? candidates[i] : null);
    }
  }

  public void setCandidate(Coordinate coordinate,
      MapDescriptor2 selectedChoice) {
    this.selectedChoice = selectedChoice;
    this.selectedItem = coordinate;
    candidates = MultiMap.filterByLocation(MultiMap.listMaps(3), coordinate);
  }

  public void setCandidateList(ObjectList<Coordinate> coordinate,
      MapDescriptor2 selectedChoice) {
    this.selectedChoice = selectedChoice;
    // The first coordinate, or null for an empty list, is the reference point later used by
    // `showChoices`.
    this.selectedItem = coordinate.size() > 0 ? coordinate.elementAt(0) : null;
    candidates = MultiMap.filterByLocations(MultiMap.listMaps(3), coordinate);
  }

  public void showChoices() {

    if (candidates != null) {
      for (int i = 0; i < candidates.length; i++) {
        // `selectedChoice` must be a `MultiMap` or null here. If it is among the candidates and
        // `indexOfCovering` for the reference point is below 2, the list shrinks to that one map
        // and is chosen without asking.
        MultiMap theChoice = (MultiMap) selectedChoice;
        if (theChoice != null
            && candidates[i].equals(theChoice)
            && theChoice.indexOfCovering(selectedItem) < 2) {
          candidates = new MapDescriptor2[]{selectedChoice};
          break;
        }
      }
      if (candidates.length > 1) {
        int sel = -1;
        for (int i = 0; i < candidates.length; i++) {
          MapDescriptor2 m = candidates[i];
          boolean selected = m.equals(selectedChoice);

          // Labels get the prefix "net." when type bit 8 is set, otherwise "3d." for overlays,
          // otherwise just the nickname. The icon marks the current choice.
          appendItem((m.type & 8) != 0 ? "net."+ m.nickName :
                  (m.isOverlay() ? "3d."+ m.nickName : m.nickName),
                  IconLoader.getMapIcon(false, true, selected, false));
          if (selected) {
            sel = i;
          }
        }
        if (sel >= 0) {
          setSelected(sel, true);
        }
        DisplayController2.getScreen().setCurrent(this);
      } else if (candidates.length == 1) {
        selectAt(0, candidates[0]);
      } else {
        appendItem(StringTable.noMapsAvailable, null);
        DisplayController2.getScreen().setCurrent(this);
      }
    } else {
      appendItem(StringTable.noMapsAvailable, null);
      DisplayController2.getScreen().setCurrent(this);
    }
  }

  public abstract void onChoiceSelected(int i,
      MapDescriptor2 choice);

  public void loadChoices(final ObjectList<Coordinate> list,
      final MapDescriptor2 choice) {

    // `init` computes the candidates and `complete` shows them. If an error occurred, it is only
    // logged, and no screen or callback follows.
    TaskExecutor.executeDefault(new Task() {
      @Override
      public void init() {
        setCandidateList(list, choice);
      }

      @Override
      public void complete() {
        if (error == null) {
          showChoices();
        } else {
          error.printStackTrace();
          Logger2.error(StringTable.errOpenTrack2 + " (MapList)", error);
        }

      }
    });
  }
}
