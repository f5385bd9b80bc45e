/*
 * Key/value storage backed by one table with id and value columns, reached only through DbManager.
 * The constructor loads every row into a HashMap, and put, putIfNotEmpty, remove, removeItems and
 * clear then update that map alongside the database. get and contains read from the database, not
 * from the map.
 */
package com.priviza.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.priviza.android.cursor.ConvertibleToCursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StorageContainer implements ConvertibleToCursor
{
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_VALUE = "value";
	private static final String WHERE_ID_IS = COLUMN_ID + " = ?";
	private static final String WHERE_ID_LIKE = COLUMN_ID + " like ?";

	private final DbManager manager;
	private final String table;
	private Map<String, String> map;
	private String expiresInValue;
	private String expiresInFormat;

	public StorageContainer(DbManager manager, String table)
	{
		this.manager = manager;
		this.table = table;
		// map is still null here, so toMap reads the whole table through toCursor to fill it.
		map = toMap();
	}

	public void put(String key, String value)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, key);
		values.put(COLUMN_VALUE, value);

		map.put(key, value);

		// insert replaces on conflict, so putting an existing key overwrites its value; the insert
		// result is not checked.
		manager.insert(table, "", values);
	}

	public void putIfNotEmpty(String key, String value)
	{
		if (!TextUtils.isEmpty(value))
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_ID, key);
			values.put(COLUMN_VALUE, value);

			map.put(key, value);

			manager.insert(table, "", values);
		}
	}

	public String get(String key)
	{
		DatabaseQuery query = new DatabaseQuery(table, new String[]{COLUMN_VALUE}, WHERE_ID_IS, new String[]{key});
		// DbManager tries memory first, then disk when memory returns no rows.
		Cursor c = manager.query(query);
		String value = null;
		if (c != null)
		{
			if (c.moveToFirst())
			{
				value = c.getString(0);
			}

			c.close();
		}

		return value;
	}

	public void clear()
	{
		manager.clearTable(table);
		map.clear();
	}

	public boolean contains(String key)
	{
		DatabaseQuery query = new DatabaseQuery(table, new String[]{COLUMN_VALUE}, WHERE_ID_IS, new String[]{key});
		Cursor c = manager.query(query);
		boolean result = c != null && c.getCount() > 0;
		if (c != null)
		{
			c.close();
		}

		return result;
	}

	public void setExpiresIn(String value, String format)
	{
		this.expiresInValue = value;
		this.expiresInFormat = format;
	}

	@Override
	public Cursor toCursor()
	{
		DatabaseQuery query = DatabaseQuery.everythingIn(table);
		return manager.query(query);
	}

	public Map<String, String> toMap()
	{
		if (map == null)
		{
			map = new HashMap<>();
			Cursor c = toCursor();
			if (c != null)
			{
				while (c.moveToNext())
				{
					// The first column is the key and the second the value, so this depends on the
					// column order everythingIn returns.
					map.put(c.getString(0), c.getString(1));
				}

				c.close();
			}
		}

		return map;
	}

	public boolean remove(String key)
	{
		boolean success = true;
		try
		{
			this.manager.delete(table, WHERE_ID_IS, new String[]{key});
			map.remove(key);
		}
		catch (Throwable t)
		{
			success = false;
		}

		return success;
	}

	public boolean removeItems(String key)
	{
		boolean success = true;
		try
		{
			// LIKE with a trailing % matches keys starting with key, matching the startsWith
			// removal below; % or _ inside key also act as wildcards in the database.
			this.manager.delete(table, WHERE_ID_LIKE, new String[]{key + "%"});
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext())
			{
				if (it.next().startsWith(key))
				{
					it.remove();
				}
			}

		}
		catch (Throwable t)
		{
			success = false;
		}

		return success;
	}

	public boolean isExpire()
	{
		return false;
	}
}
