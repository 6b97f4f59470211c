/*
 * Column names and SQL types for the point table layout with ten cluster indexes, plus narrower
 * column subsets. The arrays are plain name lists that callers match by position, so reordering an
 * entry changes which value goes into which column.
 */
package app.poi.scheme;

public final class PoiTableColumns {
	public static final String[] columns = {
		"ID"
		
		,"ClusterIndex0"
		,"ClusterIndex1"
		,"ClusterIndex2"
		,"ClusterIndex3"
		,"ClusterIndex4"
		,"ClusterIndex5"
		,"ClusterIndex6"
		,"ClusterIndex7"
		,"ClusterIndex8"
		,"ClusterIndex9"
		
		,"Latitude"
		,"Longitude"
		,"Altitude"
		
		,"Type"
		,"Category"
		,"Name"
		
		,"ParentID"
		,"ChildCount"
		
		,"Properties"
		
		,"DataSource"
		,"DataSourceId"
		
		,"ChildIds"
		
		,"Modified"
		,"Synchronized"
	};
	
	/**
	 * Matches columns by index, and both hold 25 entries, so a new column needs an entry at the
	 * same position in each array.
	 */
	public static final String[] columnTypes = {
		"TEXT PRIMARY KEY" 		// "ID"
		
		, "INTEGER", "INTEGER"
		, "INTEGER", "INTEGER"
		, "INTEGER", "INTEGER"
		, "INTEGER", "INTEGER"
		, "INTEGER", "INTEGER"
		
		, "REAL", "REAL", "REAL" 	// latitude, longitude, altitude

		, "INTEGER", "INTEGER" 		// metaType, category
		, "TEXT", "TEXT"			// Name, ParentId
		
		, "INTEGER" 		// ChildCount
		, "TEXT" 	// Properties
		
		, "INTEGER" 		// DataSource
		, "TEXT" 			// DataSourceId
		
		, "INTEGER"			// ChildIds
		
		, "INTEGER"			// modified
		, "INTEGER"			// synchronized
	};
	

	
	/**
	 * Same order as columns, without the final Modified and Synchronized entries.
	 */
	public static final String[] selectColumns = {
		"ID"
		
		, "ClusterIndex0"
		, "ClusterIndex1"
		, "ClusterIndex2"
		, "ClusterIndex3"
		, "ClusterIndex4"
		, "ClusterIndex5"
		, "ClusterIndex6"
		, "ClusterIndex7"
		, "ClusterIndex8"
		, "ClusterIndex9"
		
		, "Latitude"
		, "Longitude"
		, "Altitude"
		
		, "Type"
		, "Category"
		, "Name"
		
		, "ParentID"
		, "ChildCount"
		
		, "Properties"
		
		, "DataSource"
		, "DataSourceId"
		
		, "ChildIds"
	};
	
	

	
	
	/**
	 * Leaves out the cluster indexes, parent, properties, data source and child ids, and keeps the
	 * relative order of columns.
	 */
	public static final class CoreColumns {
		public static final String[] coreColumns = {
			"ID"
			
			,"Latitude"
			,"Longitude"
			,"Altitude"
			
			,"Type"
			
			,"Category"
			,"Name"
			
			,"ChildCount"
		};
	}
	

	
	/**
	 * Together with coreColumns it covers each selectColumns entry exactly once: 8 plus 15 makes
	 * 23.
	 */
	public static final class IndexedColumns {
		public static final String[] updatableColumns = {
			"ClusterIndex0"
			,"ClusterIndex1"
			,"ClusterIndex2"
			,"ClusterIndex3"
			,"ClusterIndex4"
			,"ClusterIndex5"
			,"ClusterIndex6"
			,"ClusterIndex7"
			,"ClusterIndex8"
			,"ClusterIndex9"
			
			,"ParentID"
			
			,"Properties"
			
			,"DataSource"
			,"DataSourceId"
			
			,"ChildIds"
		};
	}

}
