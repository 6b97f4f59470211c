/*
 * Categories for filing map layers; MapSelector includes AllMaps entries in every category's
 * result.
 */
package fendelor.map.selection;

public enum MapKind
{
   AllMaps, OfflineMaps, NetMaps, ApemapNetMaps
}
