/*
 * Wraps an Android SQLiteDatabase behind the app's Database interface. open builds the instance.
 * insert and update get their SQL from SqlUtils, compile it into statements cached by SQL text,
 * bind values by position and execute them. query hands back raw cursors wrapped as Cursor2.
 * Transactions are counted, so only the outermost begin and end pair reaches SQLite.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.sql.SQLException;
import java.util.HashMap;

import app.util.TextUtils2;
import app.database.Cursor2;
import app.database.Database;
import app.database.ValueMap;
import app.database.SqlUtils;

/**
 * Provides a wrapper around a SQLite database.
 */
public class SqliteDatabase implements Database
{
    /**
     * When true, execSql prints each statement to standard output before running it.
     */
    boolean debug = false;
    private SQLiteDatabase database;
    String path;
    /**
     * Nesting count kept by beginTransaction and endTransaction; it changes even when database is
     * null.
     */
    int transactionDepth;

    /**
     * Compiled statements keyed by exact SQL text, so identical SQL reuses one statement and only
     * its bindings change between calls.
     */
    HashMap<String, SQLiteStatement> statements;

    private SqliteDatabase(SQLiteDatabase database)
    {
        this.database = database;
        statements = new HashMap<String, SQLiteStatement>();
    }

    /**
     * Picks the binder by runtime type. Float and Integer are widened to the double and long
     * binders, and null binds SQL NULL. Any other type, such as Boolean, throws SQLException.
     */
    private void bindArgument(Object arg, SQLiteStatement statement, int position) throws SQLException
    {
        if(arg == null){
            statement.bindNull(position);
        }
        else if(arg instanceof String){
            statement.bindString(position, (String)arg);
        }
        else if(arg instanceof Double){
            statement.bindDouble(position, (Double)arg);
        }
        else if(arg instanceof Float){
            statement.bindDouble(position, (float)((Float)arg));
        }
        else if(arg instanceof Long){
            statement.bindLong(position, (Long)arg);
        }
        else if(arg instanceof Integer){
            statement.bindLong(position, (int)(Integer)arg);
        }
        else if(arg instanceof byte[]){
            statement.bindBlob(position, (byte[])arg);
        }
        else{
            throw new SQLException("Unable to bind supplied object to prepared statement: " + arg);
        }
    }

    private void bindParams(ValueMap params, SQLiteStatement statement) throws SQLException
    {
        bindParamsAndArgs(params, statement, null);
    }

    /**
     * Prepare all given params and additional args array for statement.
     * @param params Optional params bindings.
     * @param statement Statement to bind on.
     * @param args Optional array of additional arguments bound to statement.
     * @throws SQLException If the given argument cannot be bound to the statement.
     */
    private void bindParamsAndArgs(ValueMap params, SQLiteStatement statement, String[] args) throws SQLException{
        // SQLite parameter positions start at 1. Map values take positions in keySet iteration
        // order and extra args follow, so a map of two entries plus one arg binds positions 1, 2
        // and 3. The SQL's placeholders must appear in that same order.
        int pos = 1;
        if(statement != null && params != null){
            for(String key : params.keySet()){
                Object arg = params.get(key);
                bindArgument(arg, statement, pos ++);
            }
            if(args != null){
                for(int i = 0; i < args.length; i ++){
                    Object arg = args[i];
                    bindArgument(arg, statement, pos ++);
                }
            }
        }
    }

    private SQLiteStatement prepareStatement(String sql){
        // Looks the statement up by SQL text; on a miss it compiles once and stores the result for
        // every later call with the same text.
        SQLiteStatement statement = statements.get(sql);
        if(statement == null){
            statement = database.compileStatement(sql);
            statements.put(sql, statement);
        }
        return statement;
    }

    /**
     * Static method to open a database.
     * @param path Path to database.
     * @param writeEnabled True if the new connection can write data.
     * @return A database object.
     */
    public static Database open(String path, boolean writeEnabled)
    {
        try
        {
            // Accepts a file URL or a plain path; the stripped path is what gets opened and stored
            // in path.
            path = TextUtils2.stripFileUrl(path); // Clean up name

            // Get database flags
            int dbType = writeEnabled ? SQLiteDatabase.CREATE_IF_NECESSARY : SQLiteDatabase.OPEN_READONLY;

            // Open the database
            SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, dbType | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // With these flags a writable open gives a read-write connection that creates the file
            // when missing, and NO_LOCALIZED_COLLATORS skips the locale collator setup.
            SqliteDatabase db = new SqliteDatabase(database);
            db.path = path;
            return db;
        }
        catch (Exception e)
        {
            // Any failure, including a missing file in read-only mode, surfaces as an unchecked
            // exception that names the path.
            throw new RuntimeException("Could not open DB '" + path + "'! "+e.getMessage(), e);
        }

    }

    @Override
    public void close()
    {
        database.close();
    }

    @Override
    public void beginTransaction()
    {
        // Example: begin, begin, end(true), end(false) moves the depth through 1, 2, 1, 0. Only
        // the first begin starts a native transaction and only the last end finishes it, so the
        // inner commit flag has no effect and the work is rolled back.
        int newTransactionDepth = ++ transactionDepth;

        if (database != null)
        {
            if (newTransactionDepth == 1)
            {
                database.beginTransaction();
            }
        }
    }

    @Override
    public void execSql(String statement)
    {
        if (debug)
        {
            System.out.println("executeSql(): "+statement);
        }
        database.execSQL(statement);
    }

    @Override
    public Cursor2 query(String query)
    {
        // Runs with an empty selection-argument array, so the query text must carry any values
        // itself.
        Cursor c = database.rawQuery(query, new String[0]);
        return new SqliteCursor(c);
    }

    /**
     * Adapts an Android Cursor to Cursor2. The cursor starts before the first row, so next() must
     * be called once before row 0 can be read.
     */
    public static class SqliteCursor implements Cursor2{
        private Cursor cursor;
        SqliteCursor(Cursor cursor){
                this.cursor = cursor;
        }
        @Override
        public void close()
        {
            cursor.close();
        }
        @Override
        public int getColumnCount()
        {
            return cursor.getColumnNames().length;
        }
        @Override
        public byte[] getBlob(int columnIndex)
        {
            return cursor.getBlob(columnIndex);
        }
        @Override
        public String getString(int columnIndex)
        {
            return cursor.getString(columnIndex);
        }
        @Override
        public double getDouble(int columnIndex)
        {
            return cursor.getDouble(columnIndex);
        }
        @Override
        public int getInt(int columnIndex)
        {
            return cursor.getInt(columnIndex);
        }
        @Override
        public String[] getColumnNames()
        {
            return cursor.getColumnNames();
        }
        @Override
        public boolean next()
        {
            return cursor.moveToNext();
        }
        @Override
        public long getLong(int columnIndex)
        {
            return cursor.getLong(columnIndex);
        }
    }

    @Override
    public boolean isOpen()
    {
        return database.isOpen();
    }

    @Override
    public int update(String table, ValueMap primaryKeys, String value) throws SQLException
    {
        // Matches on a column named ID; value is bound after every map value, as the last
        // parameter.
        return update(table, primaryKeys, "ID=?", new String[] {value});
    }

    public int update(String table, ValueMap params, String where, String[] args) throws SQLException
    {
        String sql = SqlUtils.updateSql(table, params, where);
        SQLiteStatement update = prepareStatement(sql);
        // Binding onto a cached statement replaces the previous call's values at the same
        // positions.
        bindParamsAndArgs(params, update, args);
        update.execute();
        return 1;
    }

    @Override
    public String getPath()
    {
        return path;
    }

    @Override
    public int insert(String table, ValueMap params) throws SQLException
    {
        String sql = SqlUtils.insertMapSql(table, params);
        SQLiteStatement insert = prepareStatement(sql);
        bindParams(params, insert);
        // executeInsert yields the new row id, or -1 when no row was inserted; the cast to int
        // keeps only the low 32 bits of larger ids.
        long result = insert.executeInsert();
        return (int)result;
    }

    @Override
    public void endTransaction(boolean commit)
    {
        // Commit or rollback happens only when the depth returns to 0; setTransactionSuccessful
        // has to come before endTransaction for SQLite to commit.
        int newTransactionDepth = -- transactionDepth;

        if (database != null)
        {
            if (newTransactionDepth == 0)
            {
                if (commit)
                {
                    database.setTransactionSuccessful();
                }
                database.endTransaction();
            }
        }
    }

    @Override
    public int getColumnOffset()
    {
        // Android cursors count columns from 0, one below the 1-based positions callers add.
        return -1;
    }

    @Override
    public void setForeignKeys(boolean foreignKeys)
    {
        database.setForeignKeyConstraintsEnabled(foreignKeys);
    }

    @Override
    public int getVersion()
    {
        return -1;
    }
}
