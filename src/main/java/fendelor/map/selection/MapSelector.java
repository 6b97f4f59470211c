/*
 * Collects layer labels under map kinds and returns arrays of the labels matching each network
 * category. After restrict is called, every later add is marked restricted, and restricted entries
 * are left out unless the constructor allowed them. Each result array is built on first request
 * and cached, so entries added after that request do not appear in it.
 */
package fendelor.map.selection;

import app.ui.ActionLabel;
import app.util.ObjectList;

public class MapSelector
{
   private boolean restricted;
   private boolean allowRestricted;
   private ObjectList<MapSelection> entries = new ObjectList<MapSelection>();
   /**
    * Per-category result caches, filled on first request and never cleared.
    */
   private ActionLabel[] offlineCache;
   private ActionLabel[] netCache;
   private ActionLabel[] apemapCache;

   public MapSelector(boolean showRestrictedLayers)
   {
      allowRestricted = showRestrictedLayers;
   }

   // ///////////////////////////////////////////////////////////////
   // Methods
   // ///////////////////////////////////////////////////////////////

   public MapSelector add(ActionLabel layer, MapKind typeCode)
   {
      addWithFallback(layer, typeCode, typeCode);
      return this;
   }

   private ActionLabel[] filterLayers(MapKind kind)
   {
      ObjectList<ActionLabel> array = new ObjectList<ActionLabel>();
      for (MapSelection layer : entries)
      {
         boolean wanted = layer.kind() == MapKind.AllMaps || layer.kind() == kind;
         // An AllMaps entry goes into every category; e.g. a restricted NetMaps entry appears in
         // netLayers only when allowRestricted is true.
         if (wanted && (!layer.isRestricted() || allowRestricted)) array.add(layer.layer());
      }
      ActionLabel[] range = new ActionLabel[array.size()];
      array.toArray(range);
      return range;
   }

   public MapSelector addWithFallback(ActionLabel layer, MapKind type, MapKind fallback)
   {
      // Both this entry and the fallback entry below take the current restricted flag.
      entries.add(new MapSelection(layer, type).setRestricted(restricted));
      // A distinct fallback files the same label under a second kind; a null or equal fallback
      // adds a single entry only.
      if (fallback != null && type != fallback) entries.add(new MapSelection(layer, fallback).setRestricted(restricted));
      return this;
   }

   public MapSelector restrict()
   {
      // Nothing here resets this flag, so unrestricted layers must be added before calling it.
      this.restricted = true;
      return this;
   }

   public ActionLabel[] apemapNetLayers()
   {
      if (apemapCache == null) apemapCache = filterLayers(MapKind.ApemapNetMaps);
      return apemapCache;
   }

   public ActionLabel[] offlineLayers()
   {
      if (offlineCache == null) offlineCache = filterLayers(MapKind.OfflineMaps);
      return offlineCache;
   }

   public ActionLabel[] netLayers()
   {
      if (netCache == null) netCache = filterLayers(MapKind.NetMaps);
      return netCache;
   }
}
