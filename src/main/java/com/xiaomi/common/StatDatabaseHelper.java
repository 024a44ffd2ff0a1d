package com.xiaomi.common;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * <code>StatDatabaseHelper</code> controls creation and updates of the
 * database that stores stat records.
 */
public class StatDatabaseHelper extends SQLiteOpenHelper {
    // this class encapsulates & isolates access to the database data structure,
    // so that
    // changes can be made without affecting other application code.
    // The basic data structure involves a table of stat records.

    /** the names of the database file */
    public static final String DATABASE_NAME = "stat.db";
    /** the name of the record table */
    public static final String TABLE_NAME = "record";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_SCHEDULE = "schedule";
    
    public static final int SCHEDULE_LOW = 0;
    public static final int SCHEDULE_NORMAL = 1;

    /** the version of the database */
    private static final int DATABASE_VERSION = 1;

    /**
     * Creates the database --- calls the superclass constructor with the
     * database name and version, allowing control of database creation.
     */
    public StatDatabaseHelper(Context    context) {
        // Database version 1; raising it runs onUpgrade, which drops the table and loses all
        // stored records.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** Creates the record table in a database that doesn't have it. */
    private void createTable(SQLiteDatabase   db) {
        // the entire database creation request:
        // execute SQL to create the database
        try {
          // _id uses AUTOINCREMENT, so ids keep rising and deleteRecordsUpTo's "_id <= n" covers
          // exactly the older rows.
          db.execSQL("CREATE TABLE " + TABLE_NAME +
          " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
               COLUMN_KEY + " TEXT," +
               COLUMN_VALUE + " TEXT," +
               COLUMN_TIMESTAMP + " INTEGER," +
               COLUMN_SCHEDULE + " INTEGER" +
          ");");
        } catch (SQLException ex) {
          Log.e(StatManager.TAG, "couldn't create table in stat database");
          // Rethrown after logging so the open fails instead of leaving a database without the
          // table.
          throw ex;
        }
    }

    /** Drops the record table */
    private void dropTable(SQLiteDatabase    db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (SQLException ex) {
            Log.e(StatManager.TAG, "couldn't drop table in stat database");
            throw ex;
        }
    }

    /**
     * Creates database the first time we try to open it.
     */
    @Override
    public void onCreate(SQLiteDatabase    db) {
        Log.v(StatManager.TAG, "creating new database");
        createTable(db);
    }

    /**
     * Recreates the table, dropping all old data, when the database version
     * increases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase    db, int oldV, int newV) {
        // Only upgrades recreate the table; a downgrade leaves the data and schema as they are.
        if (oldV < newV) {
            Log.i(StatManager.TAG, "Upgrading downloads database from version " + oldV
                    + " to " + newV + ", which will destroy all old data");
            dropTable(db);
            createTable(db);
        }
    }

}
