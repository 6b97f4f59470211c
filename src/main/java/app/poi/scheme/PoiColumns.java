/*
 * Columns of the older tPointIndex layout with five cluster indexes; PoiTableUpgrader selects
 * these and reads each one by position.
 */
package app.poi.scheme;

public final class PoiColumns {
	public static final String[] columns = {
		"ID"
		
		,"ClusterIndex0"
		,"ClusterIndex1"
		,"ClusterIndex2"
		,"ClusterIndex3"
		,"ClusterIndex4"
		
		,"Latitude"
		,"Longitude"
		,"Altitude"
		
		,"Type"
		
		,"Category"
		,"Name"
		
		,"ParentID"
		,"ChildCount"
		,"ChildIds"
		
		,"Properties"
	};
}
