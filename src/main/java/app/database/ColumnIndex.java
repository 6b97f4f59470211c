/*
 * Caches the cursor position of a named column, looked up through SqlUtils.columnIndex on the
 * first call to resolve.
 */
package app.database;

public final class ColumnIndex {
	
	private String name;
	private int index;
	
	public ColumnIndex(String name) {
		this.index = -1;
		this.name = name;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	/**
	 * Only a non-negative index is kept; a negative result stays stored, so the next call tries
	 * again.
	 */
	public void resolve(final Database db, final Cursor2 cursor) throws Exception {
		if (this.index < 0) {
			this.index = SqlUtils.columnIndex(db, cursor, this.name);
			if (this.index < 0) {
				throw new Exception("Column not found '" + this.name + "'!");
			}
		}
	}
}
