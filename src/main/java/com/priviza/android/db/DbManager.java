/*
 * Keeps two SQLite databases in step: an in-memory one that always exists and an on-disk one that
 * is built only when the schema is not memory-only, each wrapped in a DataDbHelper and created
 * from the same table creators plus an extra hash_table. Writes such as insert, update, delete,
 * execSQL and table creation go to each database that exists. Reads go to the in-memory database
 * first and fall back to disk when that yields no cursor or no rows. getInstance builds one shared
 * instance from a schema resource named in the manifest, and falls back to a memory-only schema
 * when that cannot be read.
 */
package com.priviza.android.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.priviza.android.logging.Logger;
import com.priviza.android.util.AppUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The DB Manager holds onto an in-memory and an optional on-disk {@link DataDbHelper}.  This is the place where all queries should go.
 */
public final class DbManager
{
	private static final boolean DEBUG = false;

	/**
	 * Read without the lock on the fast path, so it must be volatile for the double-checked
	 * locking in getInstance to publish a fully built instance.
	 */
	private static volatile DbManager sInstance;
	private static final Object LOCK = new Object();

	public final DatabaseSchema schema;
	private DataDbHelper mInMemoryDbHelper;
	private DataDbHelper mDiskDbHelper;


	private DbManager(Context context, DatabaseSchema dbSchema)
	{
		schema = dbSchema;
		// Both helpers receive the same list, so each database gets the schema's tables plus
		// hash_table.
		Collection<TableCreator> tables = newCollectionWithHashTableCreator(schema.getCreators());

		mInMemoryDbHelper = new DataDbHelper(context, tables);
		if (!schema.isInMemoryOnly())
		{
			// Without this helper, every write below reaches only the in-memory database and reads
			// have no fallback.
			mDiskDbHelper = new DataDbHelper(context, schema.getName(), schema.getVersion(), tables);
		}
	}


	private static Collection<TableCreator> newCollectionWithHashTableCreator(Collection<TableCreator> creators)
	{
		// Copying into a new ArrayList means adding hash_table leaves the schema's own creator
		// collection unchanged.
		Collection<TableCreator> c = new ArrayList<>(creators);
		TableCreator tableCreator = new TableCreator();
		tableCreator.setName("hash_table");
		// Column type is unset, so Column.getType defaults it to TEXT; the built statement is
		// "CREATE TABLE IF NOT EXISTS hash_table (id TEXT  PRIMARY KEY)".
		tableCreator.newColumn().setName("id").setIsPrimary(true);
		c.add(tableCreator);
		return c;
	}

	/**
	 * Looks in the AndroidManifest for a {@code <meta-data />} bundle with the name {@code <PACKAGE_NAME>.database.schema}.
	 * If it finds it, it parses an XML resource file (db) generally specified with {@code @db/name}.
	 * Otherwise an in-memory only schema is used.
	 */
	public static DbManager getInstance(Context context)
	{
		if (sInstance == null)
		{
			synchronized (LOCK)
			{
				// Checked again under the lock so that two threads passing the first check build
				// only one instance.
				if (sInstance == null)
				{
					DatabaseSchema dbSchema = null;
					try
					{
						ApplicationInfo info = AppUtil.getPackageInfo(context).applicationInfo;
						// A manifest with no meta-data bundle makes metaData null, and the
						// resulting exception is caught below like any other failure.
						int dbId = info.metaData.getInt(context.getPackageName() + ".database.schema");
						dbSchema = new DatabaseParser().parse(context, dbId);
					}
					catch (Throwable t)
					{
						Log.w("Circuitry", "Error reading database schema. Please ensure the "
								+ context.getPackageName() + ".database.schema meta data is defined in your Manifest.", t);
					}
					finally
					{
						// Runs on both success and failure, so a parse that throws or returns null
						// both end with a memory-only schema.
						if (dbSchema == null)
						{
							dbSchema = new DatabaseSchema();
							dbSchema.setIsMemoryOnly(true);
						}
					}

					sInstance = new DbManager(context, dbSchema);
				}
			}
		}

		return sInstance;
	}


	/**
	 * Returns the on-disk row id, or -1 when there is no disk database; the in-memory call's
	 * result is discarded.
	 */
	public long replace(String table, String nullColumnHackString, ContentValues values)
	{
		long id = -1;
		if (mDiskDbHelper != null)
		{
			SQLiteDatabase db = mDiskDbHelper.getWritableDatabase();
			id = db.replace(table, nullColumnHackString, values);
		}
		if (mInMemoryDbHelper != null)
		{
			SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
			db.replace(table, nullColumnHackString, values);
		}

		return id;
	}
	/**
	 * When both databases exist, the in-memory count overwrites the disk count, so the result
	 * reflects the in-memory table.
	 */
	public int delete(String table, String whereClause, String[] whereArgs)
	{
		int deleted = 0;
		if (mDiskDbHelper != null)
		{
			SQLiteDatabase db = mDiskDbHelper.getWritableDatabase();
			deleted = db.delete(table, whereClause, whereArgs);
		}
		if (mInMemoryDbHelper != null)
		{
			SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
			deleted = db.delete(table, whereClause, whereArgs);
		}
		return deleted;
	}


	/**
	 * You may want to call this when you enter the background
	 */
	public void close()
	{
		if (mDiskDbHelper != null)
		{
			mDiskDbHelper.close();
		}
		if (mInMemoryDbHelper != null)
		{
			mInMemoryDbHelper.close();
		}
	}
	
	public void execSQL(String sql)
	{
		// Each database has its own try so a statement failing on disk is still run in memory;
		// failures are logged, not thrown.
		if (mDiskDbHelper != null)
		{
			try
			{
				SQLiteDatabase db = mDiskDbHelper.getWritableDatabase();
				db.execSQL(sql);
			}
			catch (Throwable t)
			{
				Logger.getGlobal().log(t);
			}
		}
		if (mInMemoryDbHelper != null)
		{
			try
			{
				SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
				db.execSQL(sql);
			}
			catch (Throwable t)
			{
				Logger.getGlobal().log(t);
			}
		}
	}



	public Cursor rawQuery(String sql)
	{
		// A null table name skips the table-existence check, so the SQL runs as given against each
		// database.
		return rawQuery(sql, null);
	}


	/**
	 * Prefers the in-memory database.  Falls back to the on-disk database
	 * when the in-memory one has no such table or returns no rows. selectionArgs fill the
	 * statement's parameters.
	 */
	public Cursor rawQuery(String sql, String tableName, String... selectionArgs)
	{
		Cursor cursor = null;

		try
		{
			SQLiteDatabase db = null;
			if (mInMemoryDbHelper != null)
			{
				db = mInMemoryDbHelper.getReadableDatabase();
				// Checking sqlite_master first avoids a "no such table" exception when the table
				// exists only on disk.
				if (tableName == null || hasTableWithName(db, tableName))
				{
					cursor = db.rawQuery(sql, selectionArgs);
				}
			}
			// An empty in-memory result also triggers the fallback: with 0 rows in memory and the
			// table present on disk, the disk cursor replaces it.
			if ((cursor == null || cursor.getCount() == 0) && mDiskDbHelper != null)
			{
				db = mDiskDbHelper.getReadableDatabase();
				if (tableName == null || hasTableWithName(db, tableName))
				{
					Cursor diskCursor = db.rawQuery(sql, selectionArgs);
					// The in-memory cursor is closed only once a disk cursor replaces it; if the
					// table is missing on disk, the empty in-memory cursor is returned.
					if (cursor != null)
					{
						cursor.close();
					}
					cursor = diskCursor;
				}
			}
		}
		catch (Throwable t)
		{
			// Any failure ends the lookup and returns whatever cursor was set so far, possibly
			// null.
			t.printStackTrace();
		}

		return cursor;
	}

    /**
     * Drops the table in each database; an SQLiteException such as a missing table is ignored per
     * database, so one failure does not stop the other.
     */
    public void deleteTable(String tableName)
    {
        if (mInMemoryDbHelper != null)
        {
            try
            {
                SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
                db.execSQL("drop table " + tableName + ";");
            }
            catch (SQLiteException e) {/*ok*/}
        }
		if (mDiskDbHelper != null)
		{
			try
			{
				SQLiteDatabase db = mDiskDbHelper.getWritableDatabase();
				db.execSQL("drop table " + tableName + ";");
			}
			catch (SQLiteException e) {/*ok*/}
		}
    }


	/**
	 * Deletes all rows but keeps the table; tables that do not exist are skipped instead of
	 * raising an error.
	 */
	public void clearTable(String tableName)
	{
		if (mInMemoryDbHelper != null)
		{
			try
			{
				SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
				if (hasTableWithName(db, tableName))
				{
					db.execSQL("delete from " + tableName + ";");
				}
			}
			catch (SQLiteException e) {/*ok*/}
		}
		if (mDiskDbHelper != null)
		{
			try
			{
				SQLiteDatabase db = mDiskDbHelper.getWritableDatabase();
				if (hasTableWithName(db, tableName))
				{
					db.execSQL("delete from " + tableName + ";");
				}
			}
			catch (SQLiteException e) {/*ok*/}
		}
	}


	/**
	 * Has no try, so an exception while creating in memory leaves the disk database without the
	 * table.
	 */
	public void createTable(TableCreator creator)
	{
		if (mInMemoryDbHelper != null)
		{
			SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
			creator.create(db);
		}

		if (mDiskDbHelper != null)
		{
			SQLiteDatabase db = mDiskDbHelper.getWritableDatabase();
			creator.create(db);
		}
	}


	/**
	 * Creates the table tableName with the schema referenced by @schemaName.
	 */
	public void createTableWithSchema(String schemaName, String tableName)
	{
		// The schema entry named schemaName serves as a template, and create(db, tableName) builds
		// it under a different table name.
		TableCreator creator = schema.getTable(schemaName);
		if (creator != null)
		{
			SQLiteDatabase db;
			if (mInMemoryDbHelper != null)
			{
				try
				{
					db = mInMemoryDbHelper.getWritableDatabase();
					creator.create(db, tableName);
				}
				catch (Throwable t)
				{
					Logger.getGlobal().log(t);
				}
			}

			if (mDiskDbHelper != null)
			{
				try
				{
					db = mDiskDbHelper.getWritableDatabase();
					creator.create(db, tableName);
				}
				catch (Throwable t)
				{
					Logger.getGlobal().log(t);
				}
			}

			// Runs even if creation failed in either database, since those failures are only
			// logged.
			writeToTablesTable(tableName);
		}
		else
		{
			Logger.getGlobal().log("No TableCreator found for: " + schemaName);
		}
	}



	public void createTableInMemory(TableCreator creator)
	{
		if (mInMemoryDbHelper == null)
		{
			return;
		}

		SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
		creator.create(db);
	}

	/**
	 * Unlike clearTable, there is no existence check, so a missing table raises SQLiteException to
	 * the caller.
	 */
	public void clearTableInMemory(String table)
	{
		if (mInMemoryDbHelper == null)
		{
			return;
        }

		SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
		db.execSQL("delete from " + table + ";");
	}


	@Deprecated
	public static interface QueryCreator
	{
		@Deprecated
		public Cursor query(SQLiteDatabase db, ContentResolver resolver, Uri uri);
	}
	@Deprecated
	public Cursor query(QueryCreator creator, ContentResolver resolver, Uri uri)
	{
		Cursor c = null;
		if (mInMemoryDbHelper != null)
		{
			try
			{
				SQLiteDatabase db = mInMemoryDbHelper.getReadableDatabase();
				c = creator.query(db, resolver, uri);
			}
			catch (SQLiteException e) {/*ok*/}
		}

		if (mDiskDbHelper != null && (c == null || c.getCount() == 0))
		{
			if (c != null)
			{
				c.close();
			}
			SQLiteDatabase db = mDiskDbHelper.getReadableDatabase();
			c = creator.query(db, resolver, uri);
		}

		return c;
	}


	/**
	 * Tries to go to the in-memory DB first.  If nothing is found there,
	 * try looking in the on-disk database.
	 */
	public Cursor query(DatabaseQuery _query)
	{
		Cursor c = null;
		// The query object can opt out of the in-memory database, in which case c stays null and
		// only the disk database is consulted.
		if (mInMemoryDbHelper != null && _query.mayCheckMemoryDb())
		{
			c = queryDb(_query, mInMemoryDbHelper);
		}

		if (_query.shouldCheckDiskDb() && mDiskDbHelper != null && (c == null || c.getCount() == 0))
		{
			if (c != null)
			{
				c.close();
			}
			c = queryDb(_query, mDiskDbHelper);
		}
		return c;
	}

	/**
	 * Returns null when the table does not exist in this database or the query throws
	 * SQLiteException; grouping and having are never used.
	 */
	private Cursor queryDb(DatabaseQuery query, DataDbHelper dbHelper)
	{

		String tableName = query.getTableName();
		String[] projection = query.getProjection();
		String selection = query.getSelection();
		String[] selectionArgs = query.getSelectionArgs();
		String sortOrder = query.getSortOrder();
		String limit = query.getLimit();

		Cursor c = null;
		try
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (hasTableWithName(db, tableName))
			{
				c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, limit);
			}
		}
		catch (SQLiteException ignored) {/*ok*/}

		return c;
	}




	/**
	 * Starts at -1 so a caller can tell that no database was updated.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		int rows = -1;

		if (mInMemoryDbHelper != null)
		{

			SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
			rows = db.update(table, values, whereClause, whereArgs);
		}

		if (mDiskDbHelper != null)
		{
			SQLiteDatabase db = mDiskDbHelper.getWritableDatabase();
			try
			{
				// The disk count replaces the in-memory count; if this throws, rows keeps the
				// in-memory count, so 3 rows updated in memory still returns 3.
				rows = db.update(table, values, whereClause, whereArgs);
			}
			catch (Throwable t)
			{
				Logger.getGlobal().log(t);
			}
		}

		return rows;
	}


	/**
	 * Inserts the values, replacing on conflict, into every database that
	 * contains the table, and reports the outcome for each database.
	 */
	public DbManagerResult insert(String table, String nullColumnHackString, ContentValues values)
	{
		DbManagerResult managerResult = new DbManagerResult();

		if (mInMemoryDbHelper != null)
		{
			SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
			try
			{
				if (hasTableWithName(db, table))
				{
					// CONFLICT_REPLACE replaces an existing row whose unique key matches, which is
					// how StorageContainer overwrites a key.
					managerResult.inMemoryResult.result = db.insertWithOnConflict(table, nullColumnHackString, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
				else
				{
					// A missing table is recorded as an error rather than thrown, so the disk
					// insert is still attempted.
					managerResult.inMemoryResult.error = new SQLiteException("No table with name " + table + " in database.");
				}

			}
			catch (Throwable t)
			{
				managerResult.inMemoryResult.error = t;
			}
		}

		if (mDiskDbHelper != null)
		{
			SQLiteDatabase db = mDiskDbHelper.getWritableDatabase();

			try
			{
				if (hasTableWithName(db, table))
				{
					managerResult.diskResult.result = db.insertWithOnConflict(table, nullColumnHackString, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
				else
				{
					managerResult.diskResult.error = new SQLiteException("No table with name " + table + " in database.");
				}
			}
			catch (Throwable t)
			{
				// Disk failures are logged as well as recorded; in-memory failures are only
				// recorded in the result.
				managerResult.diskResult.error = t;
				Logger.getGlobal().log(t);
			}
		}

		return managerResult;
	}

	private boolean hasTableWithName(SQLiteDatabase db, String table)
	{
		boolean result = false;
		Cursor c;
		try
		{
			// sqlite_master lists every table; binding the name as an argument matches it exactly,
			// and a count above zero means it exists.
			c = db.query("sqlite_master", new String[]{"name"}, "type='table' AND name=?", new String[]{table}, null, null, null);
		}
		catch (Throwable t)
		{
			Logger.getGlobal().log("Could not determine whether table '" + table + "' exists.", t);
			// A failed lookup counts as "no such table", so callers skip the table instead of
			// throwing.
			return false;
		}

		if (c != null)
		{
			result = c.getCount() > 0;
			c.close();
		}

		return result;
	}


	public long insertInMemory(String table, String nullColumnHackString, ContentValues values)
	{
		long result = -1;
		if (mInMemoryDbHelper != null)
		{
			SQLiteDatabase database = mInMemoryDbHelper.getWritableDatabase();
			// Plain insert with no conflict handling; -1 means no in-memory helper or a failed
			// insert.
			result = database.insert(table, nullColumnHackString, values);
		}

		return result;
	}

	/**
	 * Holds one database's outcome; result stays 0 and error null when that database was not
	 * touched.
	 */
	public static class OperationResult
	{
		long result;
		Throwable error;

		public boolean hasMissingColumnError()
		{
			if (error != null)
			{
				final String message = error.getMessage();
				// Matches SQLite's error text, such as "table t has no column named x", to tell a
				// schema mismatch from other failures.
				return message != null && message.contains("has no column");
			}
			return false;
		}
	}

	public static class DbManagerResult
	{
		public final OperationResult inMemoryResult = new OperationResult();
		public final OperationResult diskResult = new OperationResult();
	}

	public void writeToTablesTable(String tableName)
	{
		// sqlEscapeString wraps the name in single quotes and doubles inner quotes, so o'k becomes
		// 'o''k'; a null name is stored as the text null.
		execSQL("replace into hash_table values(" + DatabaseUtils.sqlEscapeString(String.valueOf(tableName)) + ");");
	}
}
