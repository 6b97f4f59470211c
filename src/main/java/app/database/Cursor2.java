/*
 * Reads a query result row by row: next moves to the following row, and the typed getters read a
 * column of the current row by index.
 */
package app.database;

import app.util.Releasable;

public interface Cursor2 extends Releasable {

	public int getColumnCount();
	
	public byte[] getBlob(int index);
	
	public String getString(int index);
	
	public double getDouble(int index);
	
	public int getInt(int index);
	
	public String[] getColumnNames();
	
	public boolean next();
	
	public long getLong(int index);
	
}
