/*
 * Reads points stored in the older tPointIndex layout listed in PoiColumns, so SchemeUpgrader can
 * rewrite them in a newer layout. loadPois builds one SELECT over those columns. readRows walks
 * the cursor, turns each row into a Poi or PoiCluster through readPoi, and gives it the session
 * state. A row that cannot be parsed is skipped instead of ending the load, and a cursor returned
 * by the query is closed in the finally block.
 */
package app.poi.scheme;

import java.util.HashSet;
import java.util.UUID;

import app.cluster.ClusterSession;
import app.database.Cursor2;
import app.database.Database;
import app.database.SqlUtils;
import app.geo.Coordinate;
import app.poi.Location2;
import app.poi.Poi;
import app.poi.PoiBase.DataSource;
import app.poi.PoiBase.MetaType;
import app.poi.PoiCluster;
import app.util.ObjectList;

public class PoiTableUpgrader extends SchemeUpgrader {
	public PoiTableUpgrader(Database db) {
		super(db);
	}
	
	/**
	 * Appends SELECT, the comma list of columns, then FROM and the table name; callers read the
	 * results by column position, so the column order matters.
	 */
	private void appendSelect(StringBuilder sb, String from, String...columns) {
		sb.append("SELECT ");
		SqlUtils.appendCommaList(sb, columns);
		sb.append(" FROM ").append(from);
	}
	
	/**
	 * Cursor positions are the PoiColumns index plus one, shifted by database.getColumnOffset():
	 * ID is 1, ClusterIndex0 to ClusterIndex4 are 2 to 6, Latitude is 7 and Properties is 16. Any
	 * parse failure, such as a malformed UUID, is printed and yields null.
	 */
	private Poi readPoi(Cursor2 cursor) {
		Poi p = null;
		try {
			UUID id = UUID.fromString(cursor.getString(database.getColumnOffset() + 1));
			
			String parentStr = cursor.getString(database.getColumnOffset() + 13);
			UUID parent = null;
			// A null or empty ParentID means the point has no parent.
			if (parentStr != null && parentStr.length() > 0) {
				parent = UUID.fromString(parentStr);
			}
			
			double lat = cursor.getDouble(database.getColumnOffset() + 7);
			double lon = cursor.getDouble(database.getColumnOffset() + 8);
			float alt = (float) cursor.getDouble(database.getColumnOffset() + 9);
			Location2 loc = new Location2(new Coordinate(lat, lon, alt));
			
			long[] indexes = new long[5];
			for (int i = 0; i < indexes.length; i++) {
				indexes[i] = cursor.getLong(2 + i + database.getColumnOffset());
			}
			
			MetaType mt = MetaType.fromCode(cursor.getInt(database.getColumnOffset() + 10));
			int cat = cursor.getInt(database.getColumnOffset() + 11);
			String str = cursor.getString(database.getColumnOffset() + 12);
			String prop = cursor.getString(database.getColumnOffset() + 16);
			
			// Only the SECOND and THIRD meta types build a point; for any other type p stays null
			// and the method returns null.
			if (mt == MetaType.SECOND) {
				p = new Poi(id, parent, indexes, mt, cat, str, prop, loc, DataSource.FIRST, null);
			} else if (mt == MetaType.THIRD) {
				int count = cursor.getInt(database.getColumnOffset() + 14);
				// ChildIds is read as a blob and turned into a set of UUIDs by
				// SqlUtils.uuidsFromBytes.
				HashSet<UUID> childSet = SqlUtils.uuidsFromBytes(cursor.getBlob(database.getColumnOffset() + 15));
				p = new PoiCluster(id, parent, indexes, mt, cat, str, prop, count, childSet, loc);
			}
			
			p.setChanged(false);
			p.setSelected(true);
			p.setRegistered(true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return p;
	}
	
	@Override
	public ObjectList<Poi> loadPois(ClusterSession cs) {
		ObjectList<Poi> poiList = new ObjectList<Poi>();
		
		StringBuilder sb = new StringBuilder();
		
		appendSelect(sb, "tPointIndex", PoiColumns.columns);
		
		Cursor2 cursor = null;
		try {
			cursor = database.query(sb.toString());
			readRows(cursor, poiList, cs);
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return poiList;
	}
	
	/**
	 * A null cursor or a null cache does nothing. Rows that read as null are skipped, and each
	 * kept point gets setState(cs) before it is added; cs is null when the call comes from
	 * upgradeScheme.
	 */
	public void readRows(Cursor2 cursor, ObjectList<Poi> cache, ClusterSession cs) {
		if (cursor != null) {
			if (cache != null) {
				long t = System.currentTimeMillis();
				while (cursor.next()) {
					t = System.currentTimeMillis();
					
					Poi p = readPoi(cursor);
					t = System.currentTimeMillis();
					
					if (p != null) {
						p.setState(cs);
						cache.add(p);
					}
					t = System.currentTimeMillis();
				}
				t = System.currentTimeMillis();
			}
		}
	}
}
