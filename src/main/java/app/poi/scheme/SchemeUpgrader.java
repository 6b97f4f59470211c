/*
 * Base for point stores, with the code that migrates points from an older scheme version.
 * getSchemeVersion reads and caches the stored version. upgradeScheme compares it with
 * targetVersion, gets a reader for that version from createUpgrader and loads every point through
 * it. It then recreates the tables and writes the points back through this instance's createTables
 * and writePoi, all in one transaction.
 */
package app.poi.scheme;

import java.io.IOException;
import java.sql.SQLException;

import app.cluster.ClusterSession;
import app.cluster.PoiResolver;
import app.database.Cursor2;
import app.database.Database;
import app.geo.TileMath;
import app.log2.Log2;
import app.poi.Poi;
import app.poi.PoiBase;
import app.util.ObjectList;

public abstract class SchemeUpgrader {
	protected Database database;
	/**
	 * A stored version below this value makes needsUpgrade return true.
	 */
	int targetVersion = 2;
	/**
	 * Stays -1 until a read succeeds, so getSchemeVersion runs the query again on each call until
	 * then.
	 */
	int currentVersion;
	
	
	protected SchemeUpgrader(Database database) {
		this.database = database;
		this.currentVersion = -1;
	}
	
	/**
	 * Does nothing when database is null, and swallows any exception, so the upgrade goes on even
	 * if no transaction was opened.
	 */
	protected void commitQuietly() {
		if (database != null) {
			try {
				database.beginTransaction();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * A failed commit is swallowed here, so the rollback branch in upgradeScheme does not run for
	 * it.
	 */
	protected void enableAutoCommit() {
		if (database != null) {
			try {
				database.endTransaction(true);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns the class that can read a stored version: 1 gives PoiTableUpgrader and 2 gives
	 * PointIndexStore; any other value, including -1, gives null.
	 */
	public SchemeUpgrader createUpgrader(int dbSchemeVersion) {
		SchemeUpgrader us = null;
		try {
			if (dbSchemeVersion == 1) {
				us = new PoiTableUpgrader(database);
			} else if (dbSchemeVersion == 2) {
				us = new PointIndexStore(database);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return us;
	}
	
	/**
	 * A closed database, a missing row or a failed query leaves the value at -1, which
	 * needsUpgrade treats as out of date.
	 */
	public int getSchemeVersion() {
		if (currentVersion < 0 && isDatabaseOpen()) {
			Cursor2 cursor = null;
			try {
				cursor = database.query("SELECT DbSchemeVersion FROM tDbSchemeMetaInfo");
				if (cursor.next()) {
					currentVersion = cursor.getInt(database.getColumnOffset() + 1);
				}
				
			} catch (Exception e) {
				Log2.printError("SQL execution failed 'SELECT DbSchemeVersion FROM tDbSchemeMetaInfo' " + e.getMessage(), e);
				
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return currentVersion;
	}
	
	protected boolean isDatabaseOpen() {
		boolean isOpen = false;
		try {
			if (database != null) {
				if (database.isOpen()) {
					isOpen = true; 
				}
			}
		} catch (Exception e) {
		}
		return isOpen;
	}
	
	public void upgradeScheme(boolean upgradeAllClusterLevels, boolean upgradeAll, PoiResolver resolver) {
		if (needsUpgrade()) {
			// If no reader exists for the stored version, fromStore is null, loadPois throws
			// inside the try, and the transaction just opened is rolled back.
			SchemeUpgrader fromStore = createUpgrader(getSchemeVersion());
			
			System.out.println(database.getPath() + " upgrading scheme...");
			try {
				// Opens the transaction that the writes below run in; enableAutoCommit commits it.
				commitQuietly();
				
				System.out.println(database.getPath() + " reading pois...");
				ObjectList<Poi> pois = fromStore.loadPois(null);
				
				System.out.println(database.getPath() + " creating data structure...");
				createTables(true);
				
				System.out.println(database.getPath() + " writing pois...");
				for (Poi p: pois) {
					if (resolver != null) {
						resolver.resolve(p);
					}
					
					// Unless upgradeAll is set, only SECOND meta-type points are written back.
					if (upgradeAll || p.getMetaType() == PoiBase.MetaType.SECOND) {
						if (upgradeAllClusterLevels) {
							// Both level bounds are inclusive, so a max level of N sets N plus 1
							// codes; the other branch sets only level 0 and clears every higher
							// level.
							for (int level = 0; level <= TileMath.getMaxLevel(); level++) {
								p.setClusterCode(level, p.getLocation().getPoint());
							}
						} else {
							p.setClusterCode(0, p.getLocation().getPoint());
							p.clearClusterCodesFrom(1);
						}
						
						p.setParentId(null);
						writePoi(p, null, true);
					}
				}
				// Reached only when every write succeeded; an exception skips it and the
				// transaction is rolled back below.
				enableAutoCommit();
				
			} catch (Exception e) {
				e.printStackTrace();
				try {
					database.endTransaction(false);
				} catch (Exception e2) {
				}
			}
		}
	}
	
	public boolean needsUpgrade() {
		return getSchemeVersion() < targetVersion;
	}

	public abstract ObjectList<Poi> loadPois(ClusterSession cs);
	
	public void createTables(boolean dropIfExisting) {
	}

	public void writePoi(PoiBase poi, String sessionId, boolean flush) throws IOException, SQLException {
	}
}
