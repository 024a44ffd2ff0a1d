/*
 * Creates the SQLite database for a SimpleContentProvider, taking the file name, schema version,
 * table name and columns from that provider. It also offers a helper that drops that table.
 */
package com.xiaomi.channel.providers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.channel.common.utils.MyLog;

class SimpleDatabaseHelper extends SQLiteOpenHelper {

    private SimpleContentProvider provider;

    public SimpleDatabaseHelper(Context context, SimpleContentProvider provider) {
        super(context, provider.getDatabaseName(), null, provider.getDatabaseVersion());
        this.provider = provider;
    }

    /**
     * Logs the SQLException and then rethrows it, so callers still see the failure.
     */
    public void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + provider.getTableName());
        } catch (SQLException e) {
            MyLog.logError("couldn't drop table in metadata database", e);
            throw e;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(provider.getTableName());
        sb.append("(_id INTEGER  PRIMARY KEY ,");
        // columns come as name/type pairs
        String[] columns = provider.getColumns();
        // For columns {"name","TEXT","age","INTEGER"} and table t, this builds CREATE TABLE t(_id
        // INTEGER  PRIMARY KEY ,name TEXT,age INTEGER);. With an odd count, the bound length - 1
        // drops the last unpaired name.
        for (int i = 0; i < columns.length - 1; i += 2) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(columns[i]);
            sb.append(" ");
            sb.append(columns[i + 1]);
        }
        sb.append(");");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    /**
     * No migration is done, so a higher version number leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
