/*
 * Opens the uploads.db SQLite database and creates its single uploads table from a flat list of
 * column name and type pairs. Upgrading to a higher version drops the table and recreates it
 * empty, so all stored upload progress is lost.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

public final class UploadDatabaseHelper extends SQLiteOpenHelper {
	public static Object LOCK = new Object();
	private final static String DATABASE_NAME = "uploads.db";
	private final static int DATABASE_VERSION = 2;
	/**
	 * Read in pairs, with each column name followed by its SQL type. source_file_path is declared
	 * UNIQUE, so the table holds at most one row per file path, and the other classes select,
	 * update and delete rows by that path.
	 */
	private final String[] columns = {
		UploadColumns.COLUMN_MANAGER_KEY, "Text",
		UploadColumns.COLUMN_SOURCE_FILE_PATH, "Text UNIQUE",
		UploadColumns.COLUMN_SOURCE_MIME_TYPE, "Text",
		UploadColumns.COLUMN_CHECK_SHA1, "Integer",
		UploadColumns.COLUMN_UPLOAD_TARGET, "Text",
		UploadColumns.COLUMN_UPLOAD_STREAM_ID, "Text",
		UploadColumns.COLUMN_UPLOADED_LENGTH, "Integer",
		UploadColumns.COLUMN_CLOUD_HOSTING_SERVER, "Text",
		UploadColumns.COLUMN_DOWNLOAD_URL, "Text",		
		UploadColumns.COLUMN_CLOUD_RESOURCE_ID, "Text",
		UploadColumns.COLUMN_IS_KEEP_IN_MANAGER, "Integer",
		UploadColumns.COLUMN_UPLOAD_RESULT, "Integer"
	};

    public UploadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    private void createTable(SQLiteDatabase db) {
    	CommonUtils.createTable(db, "uploads", columns);
    }

    /**
     * Removes the uploads table
     */
    private void dropTable(SQLiteDatabase db) {
        // The failure is logged and rethrown, so onUpgrade stops before createTable runs.
        try {
            db.execSQL("DROP TABLE IF EXISTS uploads");
        } catch (SQLException ex) {
            MyLog.info("couldn't drop table in downloads database");
            throw ex;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MyLog.info("populating new database");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        if (oldV < newV) {
            MyLog.info("Upgrading downloads database from version " + oldV + " to " + newV
                    + ", which will destroy all old data");
            dropTable(db);
            createTable(db);
        }
    }
}
