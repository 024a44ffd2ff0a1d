/*
 * Opens the downloads.db SQLite database, which holds one table of persisted download tasks. The
 * columns array alternates column name and SQL type and is passed whole to CommonUtils.createTable
 * when the database is first created. Lengths, times and the result are stored as text, and
 * DownloadTask.fromCursor parses them back, reading the result as comma-separated integers and the
 * fallback hosts as comma-separated host#number pairs.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

public final class DownloadDbHelper extends SQLiteOpenHelper {
    public static Object LOCK = new Object();
    public static final String managerKeyColumn = "managerKey";
    public static final String taskKeyColumn = "taskKey";
    public static final String urlStrColumn = "urlStr";
    public static final String outputFilePathColumn = "outputFilePath";
    public static final String checkCancelColumn = "checkCancel";
    public static final String appendColumn = "append";
    public static final String resultColumn = "result";
    public static final String totalLengthColumn = "totalLength";
    public static final String usedLengthColumn = "usedLength";
    public static final String responseCodeColumn = "responseCode";
    public static final String keepInManagerColumn = "isKeepInManager";
    public static final String startTimeColumn = "startTime";
    public static final String endTimeColumn = "endTime";
    public static final String fallbackHostsColumn = "fallbackHosts";

    private static final String databaseName = "downloads.db";
    private static final String tableName = "downloads";

    private static final int databaseVersion = 1;

    public static Object lock = new Object();

    /**
     * Each name must be followed directly by its type: 14 pairs, 28 entries, so the length stays
     * even.
     */
    private final String[] columns = {
            managerKeyColumn, "Text",
            taskKeyColumn, "Text",
            urlStrColumn, "Text",
            outputFilePathColumn, "Text",
            checkCancelColumn, "Integer",
            appendColumn, "Integer",
            resultColumn, "TEXT",
            totalLengthColumn, "Text",
            usedLengthColumn, "Text",
            responseCodeColumn, "Integer",
            keepInManagerColumn, "Integer",
            startTimeColumn, "Text",
            endTimeColumn, "Text",
            fallbackHostsColumn, "TEXT"
    };


    public DownloadDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    private void createTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, tableName, columns);
    }

    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (SQLException e) {
            MyLog.v("couldn't drop table in " + databaseName + " database");
            // Rethrowing stops onUpgrade before createTable runs.
            throw e;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MyLog.v("populating new database");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // No rows survive an upgrade: the table is dropped and rebuilt from columns. Because
        // onCreate runs only for a new database, a change to columns reaches existing databases
        // only when databaseVersion is raised.
        if (oldV < newV) {

            MyLog.v("Upgrading " + databaseName + " database from version " + oldV + " to " + newV + ", which will destroy all old data");

            dropTable(db);
            createTable(db);
        }
    }
}
