/*
 * Keeps points of interest and their clusters in a relational table, with a side table of phoneme
 * text for name search, and turns rows or packed blobs back into Poi and PoiCluster objects.
 * Construction creates the tables and indexes if missing, then probes for per-level blob cache
 * tables and records the result in blobCacheReady. Reads go through query builders that append
 * WHERE clauses to a shared SELECT prefix, then through readPointRows, which picks a row decoder
 * by column count. Writes walk a cluster tree children-first and decide per point between update
 * and insert from its selected flag.
 */
package app.poi.scheme;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.UUID;

import app.cluster.ClusterSession;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.geo.TileMath;
import app.geo.TileSpan;
import app.poi.Location2;
import app.poi.Poi;
import app.poi.PoiBase;
import app.poi.PoiCluster;
import app.database.ContentRecord;
import app.database.Cursor2;
import app.database.Database;
import app.database.SqlUtils;
import app.util.ObjectList;
import app.util.SpacedText;
import app.util.TextNormalizer;

public class PointIndexStore extends SchemeUpgrader {
	private static final String TBL_POINT_INDEX = "tPointIndex";
	private static final String TBL_PHONEMES = "tPointIndexPhonemes";
	private static final String TBL_META_INFO = "tDbSchemeMetaInfo";

	/**
	 * Set only by checkBlobCache: true once a probe query against the level 0 blob cache table
	 * succeeds, false when the database is closed or the probe throws.
	 */
	boolean blobCacheReady;

	/**
	 * Table creation must run before the blob cache probe, since both need an open database and
	 * the probe only records whether the cache tables already exist.
	 */
	public PointIndexStore(Database db) {
		super(db);
		createTables(false);
		checkBlobCache();
	}

	/**
	 * Decodes the short row layout, where columns offset+1 to offset+8 hold ID, latitude,
	 * longitude, altitude, type code, priority, name and, for clusters only, child count. Points
	 * built here carry no parent, cluster codes or properties and are marked unregistered. A type
	 * code other than SECOND or THIRD leaves point null, so the setChanged call throws, the
	 * exception is printed and null is returned.
	 */
	private Poi buildLegacyPoint(Cursor2 reader) {
		Poi point = null;
		try {
			UUID id = UUID.fromString(reader.getString(database.getColumnOffset()+1));
			double latitude = reader.getDouble(database.getColumnOffset()+2);
			double longitude = reader.getDouble(database.getColumnOffset()+3);
			float altitude = (float)reader.getDouble(database.getColumnOffset()+4);
			Location2 location = new Location2(new Coordinate(latitude, longitude, altitude));
			PoiBase.MetaType metaType = PoiBase.MetaType.fromCode(reader.getInt(database.getColumnOffset()+5));
			int priority = reader.getInt(database.getColumnOffset()+6);
			String name = reader.getString(database.getColumnOffset()+7);
			if (metaType == PoiBase.MetaType.SECOND) {
				point = new Poi(id, null, null, metaType,
						priority, name, null, location,
						PoiBase.DataSource.FIRST, null);
			} else if (metaType == PoiBase.MetaType.THIRD) {
				int childCount = reader.getInt(database.getColumnOffset()+8);
				point = new PoiCluster(id, null, null, metaType,
						priority, name, null, childCount, null, location);
			}
			point.setChanged(false);
			point.setSelected(true);
			point.setRegistered(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return point;
	}

	/**
	 * Decodes the full row layout by fixed offsets: ID at +1, one cluster code per level from +2
	 * upward, location at +12 to +14, type, priority and name at +15 to +17, parent at +18, child
	 * count at +19, properties at +20, source at +21 and +22, child ID blob at +23. Unlike the
	 * legacy decoder, the result is marked registered.
	 */
	private Poi buildPointFromRow(Cursor2 reader) {
		Poi point = null;
		try {
			UUID id = UUID.fromString(reader.getString(database.getColumnOffset()+1));
			String parentIdStr = reader.getString(database.getColumnOffset()+18);
			// An empty or null parent string both mean no parent, so UUID.fromString is never
			// called on an empty value.
			UUID parentId = parentIdStr != null && parentIdStr.length() > 0
					? UUID.fromString(parentIdStr) : null;
			double latitude = reader.getDouble(database.getColumnOffset()+12);
			double longitude = reader.getDouble(database.getColumnOffset()+13);
			float altitude = (float)reader.getDouble(database.getColumnOffset()+14);
			Location2 location = new Location2(new Coordinate(latitude, longitude, altitude));
			// Levels run from 0 to getMaxLevel inclusive, hence the extra slot; level i is read
			// from column i+2.
			int levelCount = TileMath.getMaxLevel() + 1;
			long[] clusterIds = new long[levelCount];
			for (int i = 0; i < levelCount; i++) {
				clusterIds[i] = reader.getLong(i+2+database.getColumnOffset());
			}
			PoiBase.MetaType metaType = PoiBase.MetaType.fromCode(
					reader.getInt(database.getColumnOffset()+15));
			int priority = reader.getInt(database.getColumnOffset()+16);
			String name = reader.getString(database.getColumnOffset()+17);
			String properties = reader.getString(database.getColumnOffset()+20);
			if (metaType == PoiBase.MetaType.SECOND) {
				PoiBase.DataSource dataSource = PoiBase.DataSource.fromCode(reader.getInt(database.getColumnOffset()+21));
				String dataSourceId = reader.getString(database.getColumnOffset()+22);
				point = new Poi(id, parentId, clusterIds, metaType,
						priority, name, properties,
						location, dataSource, dataSourceId);
			} else if (metaType == PoiBase.MetaType.THIRD) {
				int childCount = reader.getInt(database.getColumnOffset()+19);
				byte[] childIdsBlob = reader.getBlob(database.getColumnOffset()+23);
				HashSet<UUID> childIds = SqlUtils.uuidsFromBytes(childIdsBlob);
				point = new PoiCluster(id, parentId, clusterIds, metaType,
						priority, name, properties,
						childCount, childIds, location);
			}
			point.setChanged(false);
			point.setSelected(true);
			point.setRegistered(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return point;
	}

	/**
	 * Writes one point only if it has a location and either has unsaved changes or updateClusters
	 * is set; each column group is added only when its flag says that group changed. With
	 * updateAll set, cluster codes, properties, parent, source and child IDs are left out and the
	 * changed flag is kept. updateClusters forces every group and always takes the insert path.
	 */
	private void writePoint(Poi point, String table, boolean updateAll, boolean updateClusters) throws IOException, SQLException {
		if (point != null	&& point.getLocation() != null && (point.isChanged() || updateClusters)) {
			if (table == null) {
				table = TBL_POINT_INDEX;
			}

			ContentRecord values = new ContentRecord();
			// Cluster codes go into columns ClusterIndex0 through ClusterIndexN, one per level,
			// matching the per-level indexes built in createIndexes.
			if (!updateAll && (point.isDirty() || updateClusters)) {
				for (int i = 0; i <= TileMath.getMaxLevel(); i++) {
					values.putLong(
							"ClusterIndex" + i,
							point.getClusterCode(i)
					);
				}
			}
			if (updateAll || point.isForceRedraw() || updateClusters) {
				Coordinate coordinate = point.getLocation().getPoint();
				values.putDouble(
						"Latitude",
						coordinate.getLatitude()
				);
				values.putDouble(
						"Longitude",
						coordinate.getLongitude()
				);
				values.putDouble(
						"Altitude",
						coordinate.getAltitude()
				);
			}
			if (updateAll || point.isEntityChanged() || updateClusters) {
				values.putInt("Type", point.getMetaType().code);
				values.putInt("Category", point.getCategoryId());
			}
			if (!updateAll && (point.hasTags() || updateClusters)) {
				values.putString("Properties", point.getTagsString());
			}
			if (!updateAll && (point.isParentChanged() || updateClusters)) {
				values.putString("ParentID", point.getParentId() != null
						? point.getParentId().toString()
						: null
				);
			}
			if (!updateAll && (point.isSourceChanged() || updateClusters)) {
				values.putInt("DataSource",
						point.getDataSource().code
				);
				values.putString("DataSourceId", point.getSourceKey());
			}
			if (point.getMetaType() == PoiBase.MetaType.THIRD) {
				PoiCluster cluster = (PoiCluster)point;
				if (updateAll || cluster.isEntityChanged() || updateClusters) {
					values.putInt("ChildCount", cluster.getPriority());
					if (!updateAll) {
						values.putBlob("ChildIds",
								SqlUtils.uuidsToBytes(cluster.getChildIds()));
					}
				}
			}

			// Phoneme text lives in its own table keyed by the same ID, so it is collected in a
			// separate record and written after the main row.
			ContentRecord localized = new ContentRecord();
			if (updateAll || point.isNameChanged() || updateClusters) {
				values.putString("Name", point.getName());
			}
			// Only non-cluster points with a name that contains no '{' get phoneme text; clusters
			// and such names never become searchable through the phoneme table.
			if (point.isNameChanged() && point.getMetaType() != PoiBase.MetaType.THIRD
					&& point.getName() != null
					&& point.getName().indexOf('{') < 0) {
				SpacedText phonemesText = new SpacedText(
						TextNormalizer.normalize(point.getName()));
				localized.putString("Phoneme", phonemesText.formatPairs());
			}
			// Every write stamps the row with the current time in milliseconds.
			values.putLong("Modified", System.currentTimeMillis());

			// A selected point is treated as already stored and updated by ID; otherwise the row
			// is inserted with its ID and the point is then marked selected, so a later write
			// updates instead of inserting again.
			if (point.isSelected() && !updateClusters) {
				database.update(table, values, point.getUuid().toString());
				if (localized.size() > 0) {
					// If updating the phoneme row throws, the row is assumed absent and inserted
					// instead.
					try {
						database.update(TBL_PHONEMES, localized, point.getUuid().toString());
					} catch (Exception e) {
						localized.putString("ID", point.getUuid().toString());
						database.insert(TBL_PHONEMES, localized);
					}
				}
			} else {
				values.putString("ID", point.getUuid().toString());
				database.insert(table, values);
				if (localized.size() > 0) {
					localized.putString("ID", point.getUuid().toString());
					database.insert(TBL_PHONEMES, localized);
				}
				point.setSelected(true);
			}

			// The changed flag is cleared only after writes to the main table, so writing the same
			// point into another table leaves it pending for the main one.
			if (!updateAll && table.equals(TBL_POINT_INDEX)) {
				point.setChanged(false);
			}
		}
	}

	/**
	 * Builds "SELECT a, b FROM source"; callers append the WHERE part.
	 */
	private void appendSelect(StringBuilder sql, String source, String[] columns) {
		sql.append("SELECT ");
		SqlUtils.appendCommaList(sql, columns);
		sql.append(" FROM ");
		sql.append(source);
	}

	private void appendSelectAll(StringBuilder sql) {
		appendSelect(sql, TBL_POINT_INDEX, PoiTableColumns.CoreColumns.coreColumns);
	}

	private void appendSelectMain(StringBuilder sql) {
		appendSelectFrom(sql, TBL_POINT_INDEX);
	}

	private void appendSelectFrom(StringBuilder sql, String source) {
		appendSelect(sql, source, PoiTableColumns.selectColumns);
	}

	/**
	 * The probe's result set is not used; only whether the statement runs without throwing
	 * matters.
	 */
	private void checkBlobCache() {
		blobCacheReady = false;
		try {
			if (isDatabaseOpen()) {
				database.execSql("SELECT Category FROM tClusterBlobCache0 WHERE ClusterIndex = -2");
				blobCacheReady = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Counts rows by their ID column; returns 0 when the query fails.
	 */
	public int countPoints() {
		return countRows(TBL_POINT_INDEX);
	}

	public ObjectList<Poi> readPoints(Cursor2 reader, ClusterSession meta) {
		ObjectList<Poi> points = new ObjectList<>();
		readPointRows(reader, points, meta);
		return points;
	}

	/**
	 * Returns 0 for a null table name, a missing database or any query error, so callers cannot
	 * tell an empty table from a failure.
	 */
	int countRows(String table) {
		if (table == null || database == null) {
			return 0;
		}
		Cursor2 reader = null;
		try {
			reader = database.query("SELECT Count(ID) FROM " + table);
			reader.next();
			return reader.getInt(database.getColumnOffset()+1);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public boolean isBlobCacheReady() {
		return blobCacheReady;
	}

	/**
	 * Selects the stored row with the point's ID in the updatable column layout and copies its
	 * fields into the given object through readPointFields; no row is removed here. If no row
	 * matches, the object is left as it was.
	 */
	public void deletePoint(PoiBase point) {
		if (point != null) {
			if (!isDatabaseOpen()) {
				return;
			}
			StringBuilder sql = new StringBuilder();
			appendSelect(sql, TBL_POINT_INDEX, PoiTableColumns.IndexedColumns.updatableColumns);
			sql.append(" WHERE ").append(SqlUtils.quoteString("ID = ?", point.getUuid().toString()));
			Cursor2 reader = null;
			try {
				reader = database.query(sql.toString());
				if (reader.next()) {
					readPointFields(reader, point);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Expects the updatable column layout: cluster codes from offset+1, parent at +11, properties
	 * at +12, source at +13 and +14 for SECOND points, child ID blob at +15 for clusters. The type
	 * is taken from the object, not from the row. Afterwards the point counts as unchanged and
	 * registered.
	 */
	public void readPointFields(Cursor2 reader, PoiBase point) {
		try {
			String parentIdStr = reader.getString(database.getColumnOffset()+11);
			point.setParentId(parentIdStr != null && parentIdStr.length() > 0
					? UUID.fromString(parentIdStr) : null);
			int levelCount = TileMath.getMaxLevel();
			long[] clusterIds = new long[levelCount];
			for (int i = 0; i < levelCount; i++) {
				clusterIds[i] = reader.getLong(i+1+database.getColumnOffset());
			}
			point.setClusterCodes(clusterIds);
			point.setTagsJson(reader.getString(database.getColumnOffset()+12));
			if (point.getMetaType() == PoiBase.MetaType.SECOND) {
				point.setDataSource(PoiBase.DataSource.fromCode(reader.getInt(database.getColumnOffset()+13)));
				point.setSourceKey(reader.getString(database.getColumnOffset()+14));
			} else if (point.getMetaType() == PoiBase.MetaType.THIRD) {
				byte[] childIdsBlob = reader.getBlob(database.getColumnOffset()+15);
				HashSet<UUID> childIds = SqlUtils.uuidsFromBytes(childIdsBlob);
				((PoiCluster)point).setMembers(childIds);
			}
			point.setChanged(false);
			point.setRegistered(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one packed record: two longs forming the UUID, three floats for the location, one type
	 * byte, an int priority, an extra int child count only for clusters, then a UTF name. The
	 * literal text "null" decodes to a null name. Records carry no parent, cluster codes or
	 * properties, and the point is marked unregistered.
	 */
	public Poi readPointFromStream(DataInputStream data, ClusterSession meta) {
		Poi point = null;
		try {
			long profileStart = System.currentTimeMillis();
			long idHigh = data.readLong();
			long idLow = data.readLong();
			float latitude = data.readFloat();
			float longitude = data.readFloat();
			float altitude = data.readFloat();
			PoiBase.MetaType metaType = PoiBase.MetaType.fromCode(data.readByte());
			int priority = data.readInt();
			int childCount = 0;
			if (metaType == PoiBase.MetaType.THIRD) {
				childCount = data.readInt();
			}
			String name = data.readUTF();
			if ("null".equals(name)) {
				name = null;
			}
			long profileRead = System.currentTimeMillis();
			Coordinate coordinate = new Coordinate(latitude, longitude, altitude);
			Location2 location = new Location2(coordinate);
			UUID id = new UUID(idHigh, idLow);
			if (metaType == PoiBase.MetaType.SECOND) {
				point = new Poi(id, null, null, metaType, priority, name, null, location,
						PoiBase.DataSource.FIRST, null);
			} else if (metaType == PoiBase.MetaType.THIRD) {
				point = new PoiCluster(id, null, null, metaType, priority, name, null,
						childCount, null, location);
			}
			point.setChanged(false);
			point.setSelected(true);
			point.setRegistered(false);
			point.setState(meta);
			long profileBuild = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return point;
	}

	/**
	 * Writes a point and any descendants into the main table with per-group change tracking.
	 */
	public void writePointTree(PoiBase point) throws IOException, SQLException {
		writePointTreeWithOptions(point, null, false, false);
	}

	/**
	 * Recurses into cluster children before writing the parent, so the parent is written last.
	 * Only Poi instances reach writePoint; other PoiBase subtypes are walked for their children
	 * but not written themselves.
	 */
	public void writePointTreeWithOptions(PoiBase point, String table, boolean updateAll, boolean updateClusters) throws IOException, SQLException {
		if (point != null) {
			if (point.getMetaType() == PoiBase.MetaType.THIRD) {
				PoiCluster cluster = (PoiCluster)point;
				if (cluster.getChildren() != null) {
					for (PoiBase child : cluster.getChildren()) {
						writePointTreeWithOptions(child, table, updateAll, updateClusters);
					}
				}
			}
			if (point instanceof Poi) {
				writePoint((Poi)point, table, updateAll, updateClusters);
			}
		}
	}

	/**
	 * Resets cluster codes for levels 1 and up to -1, keeping level 0. With a max level of 2 the
	 * statement is "UPDATE tPointIndex SET ClusterIndex1 = -1, ClusterIndex2 = -1", after the
	 * trailing ", " is cut. loadPointsNear filters on ClusterIndexN > -1, so cleared rows drop out
	 * of those levels until codes are written again.
	 */
	public void clearClusterIndexes() {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(TBL_POINT_INDEX);
		sql.append(" SET ");
		for (int level = 1; level <= TileMath.getMaxLevel(); level++) {
			sql.append("ClusterIndex" + level + " = -1, ");
		}
		sql.delete(sql.length() - 2, sql.length());
		try {
			database.execSql(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ObjectList<Poi> loadPois(ClusterSession meta) {
		ObjectList<Poi> points = new ObjectList<>();
		StringBuilder sql = new StringBuilder();
		appendSelect(sql, TBL_POINT_INDEX, PoiTableColumns.selectColumns);
		Cursor2 reader = null;
		try {
			reader = database.query(sql.toString());
			readPointRows(reader, points, meta);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return points;
	}

	@Override
	public void createTables(boolean reset) {
		if (!isDatabaseOpen()) {
			return;
		}
		database.beginTransaction();

		if (reset) {
			try {
				database.execSql(SqlUtils.dropTableSql(TBL_META_INFO, true));
				database.execSql(SqlUtils.dropTableSql(TBL_PHONEMES, true));
				database.execSql(SqlUtils.dropTableSql(TBL_POINT_INDEX, true));
				dropIndexes();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		boolean metaCreated = false;
		try {
			// metaCreated marks that the scheme was at least partly built, so only a failure after
			// this point removes the database file.
			database.execSql(SqlUtils.createTableSql(TBL_META_INFO, SchemeMetaColumns.versionColumns, SchemeMetaColumns.versionColumnTypes, false));
			database.execSql(SqlUtils.insertSql(TBL_META_INFO, SchemeMetaColumns.versionColumns, new Object[]{2}));
			metaCreated = true;

			database.execSql(SqlUtils.createTableSql(TBL_POINT_INDEX, PoiTableColumns.columns, PoiTableColumns.columnTypes, true));

			String phonemeTableSql = SqlUtils.buildCreateTable(TBL_PHONEMES, PhonemeColumns.columns, PhonemeColumns.columnTypes, false, true);
			database.execSql(phonemeTableSql);

			createIndexes();
		} catch (Throwable t) {
			// a half-built scheme is discarded together with the database file
			if (metaCreated) {
				database.close();
				new File(database.getPath()).delete();
			}
		}

		database.endTransaction(true);
	}

	@Override
	protected boolean isDatabaseOpen() {
		try {
			return database != null && database.isOpen();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void writePoi(PoiBase point, String table, boolean updateClusters) throws IOException, SQLException {
		writePointTreeWithOptions(point, table, false, updateClusters);
	}

	/**
	 * Reads pre-packed points from the blob cache table for one level, optionally restricted to a
	 * list of category codes. Each matching blob holds records back to back, decoded with
	 * readPointFromStream until the stream is empty. Errors are printed and leave whatever points
	 * were already added.
	 */
	public void loadClusterBlobs(ObjectList<Poi> points, int level, long clusterId, ObjectList<Integer> categories, ClusterSession meta) {
		if (points == null || !isDatabaseOpen()) {
			return;
		}
		String table = "tClusterBlobCache" + level;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append("Blob");
			sql.append(" FROM ");
			sql.append(table);
			sql.append(" WHERE ");
			sql.append("ClusterIndex = " + clusterId);
			if (categories != null) {
				sql.append(" AND ");
				sql.append("Category");
				sql.append(" IN (");
				for (Integer category : categories) {
					sql.append(category.intValue() + ",");
				}
				// Each category is followed by a comma, so the last one is removed before closing
				// the list; codes 3 and 7 give "Category IN (3,7)".
				sql.deleteCharAt(sql.length() - 1);
				sql.append(")");
			}
			long queryStart = System.currentTimeMillis();
			Cursor2 reader = database.query(sql.toString());
			while (reader.next()) {
				byte[] blob = reader.getBlob(database.getColumnOffset()+1);
				long readStart = System.currentTimeMillis();
				DataInputStream data = new DataInputStream(new ByteArrayInputStream(blob));
				while (data.available() > 0) {
					Poi point = readPointFromStream(data, meta);
					if (point != null) {
						points.addItem(point);
					}
				}
			}
			reader.close();
			long readEnd = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects points whose code at the given level is above -1 and whose location lies inside the
	 * bounding box, optionally filtered by category. forSync picks the core column list instead of
	 * the full select list; readPointRows then chooses the decoder from the resulting column
	 * count.
	 */
	public void loadPointsNear(ObjectList<Poi> points, int level, BoundingBox bbox, ObjectList<Integer> categories, boolean forSync, ClusterSession meta) {
		StringBuilder sql = new StringBuilder();
		if (forSync) {
			appendSelectAll(sql);
		} else {
			appendSelectMain(sql);
		}
		sql.append(" WHERE ");
		sql.append("(ClusterIndex" + level + ">-1)"
				+ " AND ");
		sql.append(SqlUtils.rangeWhere(
				"Latitude",
				"Longitude",
				bbox));
		if (categories != null) {
			sql.append(" AND ");
			sql.append(SqlUtils.inClause(
					"Category",
					categories
			));
		}
		sql.append(";");
		String query = sql.toString();
		Cursor2 reader = database.query(query);
		readPointRows(reader, points, meta);
		reader.close();
	}

	/**
	 * Selects points whose code at the given level falls within any of the supplied tile spans,
	 * optionally filtered by category, using the full select layout.
	 */
	public void loadPointsInClusters(ObjectList<Poi> points, int level, ObjectList<TileSpan> tileSpans, ObjectList<Integer> categories, boolean forSync, ClusterSession meta) {
		StringBuilder sql = new StringBuilder();
		appendSelectMain(sql);
		sql.append(" WHERE ");
		sql.append(SqlUtils.rangeConditions(
				"ClusterIndex" + level,
				tileSpans));
		if (categories != null) {
			sql.append(" AND ");
			sql.append(SqlUtils.inClause(
					"Category",
					categories
			));
		}
		sql.append(";");
		String query = sql.toString();
		Cursor2 reader = database.query(query);
		readPointRows(reader, points, meta);
		reader.close();
	}

	/**
	 * Decodes every remaining row, attaching the session state to each point and skipping rows
	 * that decode to null. The layout is chosen once from the column count: under 20 uses the
	 * legacy decoder, 20 or more the full one.
	 */
	public void readPointRows(Cursor2 reader, ObjectList<Poi> points, ClusterSession meta) {
		if (reader == null || points == null) {
			return;
		}
		long startTime = System.currentTimeMillis();
		// rows with fewer than 20 columns come from the short legacy layout
		boolean legacySchema = reader.getColumnCount() < 20;
		while (reader.next()) {
			long rowStart = System.currentTimeMillis();
			Poi point = null;
			if (legacySchema) {
				point = buildLegacyPoint(reader);
			} else {
				point = buildPointFromRow(reader);
			}
			long rowBuild = System.currentTimeMillis();
			if (point != null) {
				point.setState(meta);
				points.addItem(point);
			}
			long rowLoad = System.currentTimeMillis();
		}
		long endTime = System.currentTimeMillis();
	}

	/**
	 * Creates one index per cluster level, one over latitude and longitude and one over ParentID,
	 * all in one transaction. The first failing statement ends the batch silently, and the
	 * transaction is still ended.
	 */
	public void createIndexes() {
		if (database == null) {
			return;
		}
		String clusterIndexName = TBL_POINT_INDEX + "ClusterIndex" + "Index";
		String locationIndexName = TBL_POINT_INDEX + "Latitude" + "Longitude" + "Index";
		String nameIndexName = TBL_POINT_INDEX + "Name" + "Index";
		try {
			database.beginTransaction();
			for (int level = 0; level <= TileMath.getMaxLevel(); level++) {
				String levelIndexName = "ClusterIndex" + level;
				database.execSql(SqlUtils.createIndexSql(
						TBL_POINT_INDEX,
						new String[]{"ClusterIndex" + level},
						levelIndexName,
						true)
				);
			}
			database.execSql(SqlUtils.createIndexSql(
					TBL_POINT_INDEX,
					new String[]{"Latitude", "Longitude"},
					locationIndexName,
					true)
			);
			database.execSql(SqlUtils.createIndexSql(
					TBL_POINT_INDEX,
					new String[]{"ParentID"},
					"ParentID",
					true)
			);
		} catch (Exception e) {

		} finally {
			try {
				database.endTransaction(true);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Removes every main table row whose Type column equals 2; phoneme rows are left in place.
	 */
	public void deleteTypeTwo() {
		if (database == null) {
			return;
		}
		String condition = SqlUtils.quoteString("Type" + "=?", "2");
		database.execSql(SqlUtils.deleteSql(TBL_POINT_INDEX, condition));
	}

	/**
	 * Only points marked selected, meaning written or loaded earlier, lead to a delete. For SECOND
	 * and THIRD points the same ID condition removes the main row and the phoneme row.
	 */
	public void deletePointAndPhonemes(PoiBase point) {
		if (database != null && point != null && point.isSelected()) {
			String condition = null;
			String table = null;
			if (point.getMetaType() == PoiBase.MetaType.SECOND
					|| point.getMetaType() == PoiBase.MetaType.THIRD) {
				condition = SqlUtils.quoteString(
						"ID" + "=?", point.getUuid().toString()
				);
				table = TBL_POINT_INDEX;
			}
			database.execSql(SqlUtils.deleteSql(table, condition));
			database.execSql(SqlUtils.deleteSql(TBL_PHONEMES, condition));
		}
	}

	/**
	 * Drops the per-level cluster indexes, the location index and the name index inside one
	 * transaction; the first failure ends the batch silently.
	 */
	public void dropIndexes() {
		if (database == null) {
			return;
		}
		String clusterIndexName = TBL_POINT_INDEX + "ClusterIndex" + "Index";
		String locationIndexName = TBL_POINT_INDEX + "Latitude" + "Longitude" + "Index";
		String nameIndexName = TBL_POINT_INDEX + "Name" + "Index";
		try {
			database.beginTransaction();
			for (int level = 0; level <= TileMath.getMaxLevel(); level++) {
				String levelIndexName = "ClusterIndex" + level;
				database.execSql(SqlUtils.dropIndexSql(levelIndexName, true));
			}
			database.execSql(SqlUtils.dropIndexSql(locationIndexName, true));
			database.execSql(SqlUtils.dropIndexSql(nameIndexName, true));
		} catch (Exception e) {

		} finally {
			try {
				database.endTransaction(true);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns the decoded child ID set stored for the given cluster ID.
	 */
	public HashSet<UUID> getChildIds(UUID clusterId) {
		String sql = "SELECT " + "ChildIds"
				+ " FROM tPointIndex WHERE " + "ID"
				+ "='" + clusterId + "'";
		HashSet<UUID> childIds = null;
		Cursor2 reader = null;
		try {
			reader = database.query(sql);
			reader.next();
			// The cursor is moved to the first row before reading the blob. Any exception,
			// including a missing row, yields an empty set instead of null.
			byte[] childIdsBlob = reader.getBlob(database.getColumnOffset()+1);
			childIds = SqlUtils.uuidsFromBytes(childIdsBlob);
		} catch (Exception e) {
			childIds = new HashSet<>();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return childIds;
	}

	/**
	 * Selects the row with this ID in the full layout and returns the first decoded point. Any
	 * exception, including one from reading an empty result, is printed and yields null.
	 */
	public PoiBase getPointById(UUID id, ClusterSession meta) {
		if (id == null || !isDatabaseOpen()) {
			return null;
		}
		StringBuilder sql = new StringBuilder();
		appendSelectMain(sql);
		sql.append(" WHERE ").append("ID" + " = '" + id.toString() + "';");
		Cursor2 reader = null;
		try {
			reader = database.query(sql.toString());
			ObjectList<Poi> points = readPoints(reader, meta);
			return points.elementAt(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Full-text search on normalized phoneme text. The first pass has no area limit; while a pass
	 * still fills the limit and a center is given, the box around the center shrinks by a factor
	 * of 8: 45, 5.625, 0.703, 0.088 and 0.011 degrees, so at most six queries run. A limit of zero
	 * or less clears the center and also drops the LIMIT clause, so one unbounded query runs.
	 */
	public ObjectList<PoiBase> searchPoints(String query, int limit, Coordinate center, ClusterSession meta) {
		ObjectList<PoiBase> results = new ObjectList<>();
		double maxRange;
		BoundingBox bbox;
		ObjectList<PoiBase> oldResults = null;

		if (limit <= 0) {
			center = null;
		}
		if (!isDatabaseOpen()) {
			return results;
		}
		try {
			oldResults = new ObjectList<>();
			maxRange = 360;
			do {
				StringBuilder sql = new StringBuilder();
				appendSelect(sql,
						TBL_PHONEMES + " JOIN " + TBL_POINT_INDEX +" USING("
								+"ID"+")",
						PoiTableColumns.CoreColumns.coreColumns);
				sql.append(" WHERE ");
				sql.append(SqlUtils.matchClause(TBL_PHONEMES,
						TextNormalizer.normalize(query)));
				if (center != null && maxRange < 360) {
					bbox = new BoundingBox(center, maxRange);
					sql.append(" AND ");
					sql.append(SqlUtils.rangeWhere(
							"Latitude",
							"Longitude",
							bbox));
				}
				if (limit > 0) {
					sql.append(" LIMIT " + limit);
				}
				sql.append(";");
				System.out.println("Search query: "+sql.toString());
				// The previous pass's results are kept so that a pass that narrows too far can be
				// topped up from them.
				oldResults = (ObjectList<PoiBase>) results.clone();
				results.clear();
				Cursor2 reader = database.query(sql.toString());
				readPointRows(reader, results.cast(), meta);
				reader.close();
				maxRange /= 8;
			} while (results.size() >= limit //already have enough points
					&& center != null //and a center is given to narrow around
					&& maxRange > 0.01); // and search range is still above 0.01 degrees
			// When the last pass returned fewer than the limit, points from the previous, wider
			// pass that are not already present are added in order until the limit is reached.
			if (results.size() < limit) {
				for (PoiBase oldPoint : oldResults) {
					if (!results.contains(oldPoint)) {
						results.addItem(oldPoint);
						if (results.size() >= limit) {
							return results;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}
}
