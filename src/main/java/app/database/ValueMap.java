/*
 * Read-only named values whose keys SqlUtils.insertMapSql and updateSql turn into columns with
 * placeholders.
 */
package app.database;

import java.util.Set;

public interface ValueMap {
	
	public Object get(String key);
	
	public Set<String> keySet();
	
	public int size();
	
}
