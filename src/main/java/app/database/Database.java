/*
 * Wraps an SQL database. Raw statements go through execSql and query, rows are written from
 * ValueMap entries by insert and update, and getColumnOffset shifts the column positions that
 * SqlUtils.columnIndex computes.
 */
package app.database;

import java.sql.SQLException;

import app.util.Releasable;

public interface Database extends Releasable {
	
	public void close();
	
	public void execSql(String sql);
	
	public Cursor2 query(String sql);
	
	public boolean isOpen();

	public int insert(String table, ValueMap values) throws SQLException;

	public int getColumnOffset();
	
	public String getPath();
	
	public int update(String table, ValueMap values, String id) throws SQLException;

	public void setForeignKeys(boolean foreignKeys);

	/**
	 * Paired with endTransaction, whose flag says whether to commit.
	 */
	public void beginTransaction();

	public void endTransaction(boolean commit);

	public int getVersion();
	
}
