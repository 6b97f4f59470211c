/*
 * Gives the resource layer one shared factory whose openDatabase opens a SqliteDatabase for the
 * given path and write mode.
 */
package app.db;

import app.database.Database;
import app.database.ResourceRegistry;

public final class SqliteDatabaseFactory implements ResourceRegistry
{
    private SqliteDatabaseFactory()
    {
    }

    @Override
    public Database openDatabase(String path, boolean writeEnabled)
    {
        return SqliteDatabase.open(path, writeEnabled);
    }

    // Singleton instance
    public static ResourceRegistry instance = new SqliteDatabaseFactory();
}
