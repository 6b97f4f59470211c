/*
 * Root menu entry holding action entries that open pages for external maps and map packages, plus
 * one for vector maps when the device supports them.
 */
package fendelor.map.menu;

import app.archive.ServiceUrls;

import device.info.DeviceInfo;

import shared.onyx.lang.StringTable;

public class AddMapsEntry extends MapEntry
{

  AddMapsEntry()
  {
    super(StringTable.add,-1);
    children.add(new ActionEntry(
        StringTable.addExternalMap,
        ServiceUrls.externalMapsPage,
        StringTable.extraExternalMaps));
    children.add(new ActionEntry(
            StringTable.addMapPackage,
            ServiceUrls.mapPackagesPage,
            StringTable.downloadMapPackages));
    // The third child is added only if isAddAllowed is true, and subclasses can override that
    // check.
    if (isAddAllowed())
    {
      children.add(
          new ActionEntry(StringTable.addVectorMap, ServiceUrls.vectorMapsPage, StringTable.downloadVectorMap));
    }
  }

  protected boolean isAddAllowed() {
    return DeviceInfo.instance.supportsVectorMaps();
  }

  @Override
  public Runnable getAction() {
    // Has no action of its own although isActionable is true; its children carry the actions.
    return null;
  }

  @Override
  public String getTitle(){
    // This fixed title replaces the StringTable.add caption passed to the constructor.
    return "Weitere Karten hinzuf\u00fcgen";
  }
  
  @Override
  public String getIconName(){
    return "add.svg";
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public boolean isActionable(){
    return true;
  }
}
