/*
 * Opens a Database at a path, with a flag that asks for it to be created.
 */
package app.database;

public interface ResourceRegistry {

	Database openDatabase(String path, boolean create);
	
}
