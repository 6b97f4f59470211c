/*
 * Builds the map menu tree from the descriptors. collectNames maps each multi-map nickname to a
 * group name, buildEntries turns the distinct group names into header entries, and buildTree files
 * each visible map under its header or, without one, in a top-level list. Ungrouped maps come
 * first, then the headers, each list sorted, with an AddMapsEntry inserted at the front.
 */
package fendelor.map.menu;

import java.util.Enumeration;
import java.util.Hashtable;

import app.util.ObjectList;

import app.map4.MapGroups;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public final class MapTreeBuilder
{
  /**
   * Create the group headers
   */
  private static Hashtable<String, MapEntry> buildEntries(
      Hashtable<String, String>names,
      int index, 
      ObjectList<MapEntry> dest)
  {
    Hashtable<String, MapEntry> result = new Hashtable<String, MapEntry>();
    // Deduplicates by group name, so several titles that share a group point to one header.
    Hashtable<String, MapEntry> entriesByTitle = new Hashtable<String, MapEntry>();
    if (names != null)
    {
      Enumeration<String> keys = names.keys();
      while (keys.hasMoreElements())
      {
        String label = keys.nextElement();
        String mangled = names.get(label);
        MapEntry entry = entriesByTitle.get(mangled);
        if(entry == null)
        {
          // Indices continue after the start value: called with raster.length 5 and two group
          // names, the headers get 6 and 7.
          index++;
          entry = new MapEntry(mangled,index);
          entriesByTitle.put(mangled, entry);
        }
        result.put(label, entry);
      }
    }
    // Record entries
    if(dest!=null)
    {
      Enumeration<String> entries = entriesByTitle.keys();
      while(entries.hasMoreElements()){
        // Hashtable order is unspecified; buildTree sorts the headers afterwards.
        dest.append(entriesByTitle.get(entries.nextElement()));
      }
    }
    return result;
  }
  
  /**
   * Map each multi-map title to its group name
   */
  private static Hashtable<String, String> collectNames(
      MapDescriptor2[] raster,
      MapGroups mapGroups)
  {
    Hashtable<String, String> result = new Hashtable<String, String>();
    for (MapDescriptor2 entry : raster)
    {
      if (entry instanceof MultiMap)
      {
        MapDescriptor2 multi = (MultiMap) entry;
        String title = multi.getDisplayNickname(false);
        // Titles with no group are left out, so their maps stay ungrouped unless they are
        // external.
        String mangled = mapGroups.getGroup(title, multi.isOverlay());
        if(mangled!=null)
        {
          result.put(title, mangled);
        }
      }
    }
    // Always adds a Vektor group, which collects external maps that have no group of their own.
    result.put("Vektor", "Vektor");
    return result;
  }
  
  public static ObjectList<MapEntry> buildTree(MapGroups mapGroups, MapDescriptor2[] raster)
  {
    ObjectList<MapEntry> headers = new ObjectList<MapEntry>();
    
    // Collect names
    Hashtable<String, String>names=collectNames(raster, mapGroups);
    // Add entries for all
    Hashtable<String, MapEntry>entries=buildEntries(names,raster.length, headers);
    ObjectList<MapEntry> primaryEntries = new ObjectList<MapEntry>();
    ObjectList<MapEntry> rowEntries = new ObjectList<MapEntry>();
    // Populate groups
    for(int index = 0;index<raster.length;index++){
      // Every descriptor must be a MultiMap, or the cast throws ClassCastException.
      MultiMap multi = (MultiMap)raster[index];
      if(multi.isHidden()){
        continue;
      }
      MapEntry first = entries.get(multi.getDisplayNickname(false));
      if((first==null)&&multi.isExternal()){
        first = entries.get("Vektor");
      }
      // Add
      if(first==null){
        primaryEntries.append(new MapEntry(multi,index));
      } else {
        first.children.append(new MapEntry(multi,index));
      }
    }
    // Sort groups
    for(MapEntry entry: headers){
      entry.children.sort();
      rowEntries.append(entry);
    }
    primaryEntries.sort();
    rowEntries.sort();
    // Ungrouped entries first, then the groups
    primaryEntries.addAll(rowEntries);
    // The AddMapsEntry is always the first entry.
    primaryEntries.insert(new AddMapsEntry(),0);
    return primaryEntries;
  }
}
