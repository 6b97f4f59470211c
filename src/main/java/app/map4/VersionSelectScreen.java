/*
 * Shows a choice of versions for a set of related maps, preselecting the map's highest version. On
 * the title command it applies the selected version to every related map and runs switchVersion on
 * the given executor. With one related map or none, the title simply shows the single version.
 */
package app.map4;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.LabeledItem;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.ElementId;
import app.util.NamedTask;
import app.util.ObjectList;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;
import fendelor.map.descriptor.LayerComparator;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

/**
 * Item that lets the user choose which version of a map is used.
 */
public abstract class VersionSelectScreen extends LabeledItem implements ActionListener {
  private ObjectList<MultiMap> versions;
  private ChoiceItem versionMenu;
  private int currentVersion;
  private ElementId executor;

  public VersionSelectScreen(final MultiMap mp, ElementId executor) {
    super(mp.getDisplayNickname(false), Visualisation.EMPTY);
    setCommandListener(this);
    addCommand(DisplayController2.titleStyle);
    this.executor = executor;
    // Starting at the highest version means the menu entry with that version is the one
    // preselected.
    this.currentVersion = mp.getMaxVersion();

    versions = mp.getRelatedMaps();
    if (versions != null && versions.size() > 1) {
      // Sorting happens before the menu is filled, so menu index i matches versions index i, which
      // onItemAction relies on.
      versions.sortBy(new LayerComparator());

      versionMenu = new ChoiceItem(StringTable.usedVersion, 1);
      int n = 0;
      for (MapDescriptor2 mr : versions) {
        versionMenu.appendItem(StringTable.versionLabel + " " + mr.mapVersion, null);
        if (mr.mapVersion == currentVersion)
          versionMenu.setSelected(n, true);

        n++;
      }
      addItem(versionMenu);

      // update title to context map
      setTitle(mp.getAlternateName(true));
    }
    else
      // show single map version
      setTitle(mp.getAlternateName(true) + " " + StringTable.versionLabel + " " + mp.mapVersion);

  }

  protected abstract void switchVersion(MultiMap map) throws Exception;

  @Override
  public void onItemAction(ActionLabel choice, WidgetContract widget) {
    if (choice == DisplayController2.titleStyle) {
      // set the map version
      if (versionMenu != null) {
        int vmSel = versionMenu.getSelectedIndex();
        if (vmSel >= 0 && versions != null && versions.size() > vmSel) {
          final MultiMap mn = versions.elementAt(vmSel);
          // Choosing the version already in use changes nothing except the dialog refresh below.
          if (mn.mapVersion != currentVersion) {
            // propagate the new version to all layers
            for (MultiMap mv : versions)
              mv.setUseVersion(mn.mapVersion);
            currentVersion = mn.mapVersion;

            TaskExecutor.executeOn(new NamedTask("Version select") {
              @Override
              protected void execute() throws Exception {
                switchVersion(mn);
              }
            }, executor);
          }
        }
      }
    }

    // The dialog is refreshed after every action, including commands other than the title command.
    updateDialog();
  }

}
