/*
 * Wraps SQLiteOpenHelper so that the given TableCreators build the tables on creation and rebuild
 * them on any version change.
 */
package com.priviza.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priviza.android.logging.Logger;

import java.util.Collection;

/**
 * Constructs the DB given a format.
 */
public class DataDbHelper extends SQLiteOpenHelper {

    private Collection<TableCreator> creators;

    /**
     * A null database name makes SQLiteOpenHelper use an in-memory database, here fixed at version
     * 1.
     */
    DataDbHelper(Context context, Collection<TableCreator> creators) {
        super(context, null, null, 1);
        this.creators = creators;
    }

    DataDbHelper(Context context, String databaseName, int databaseVersion, Collection<TableCreator> creators) {
        super(context, databaseName, null, databaseVersion);
        this.creators = creators;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (creators != null) {
            for (TableCreator creator : creators) {
                creator.create(db);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A failing delete is logged and skipped so the other creators still run before onCreate
        // recreates every table.
        if (creators != null) {
            for (TableCreator creator : creators) {
                try {
                    creator.delete(db);
                } catch (Throwable t) {
                    Logger.getGlobal().log(t);
                }
            }
        }
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades take the upgrade path instead of the base class behavior, which throws.
        onUpgrade(db, oldVersion, newVersion);
    }
}
