/*
 * Gives access to a city table in a SQLite database, which is copied from a raw resource into the
 * app's database directory on first open. open must be called before any query, since database
 * stays null until then, and close releases it. Query methods return cursors the caller must
 * close, apart from findMatchingCity, which closes its own. classifyCode works on a code string
 * alone and needs no database.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.channel.common.LogConfigRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CityDBUtils
{
    public static final String DB_NAME = "city.db";
    public static final String TABLE_CITY = "city";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ROOT = "root";
    public static final String COLUMN_PARENT = "parent";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PINYIN = "pinyin";
    public static final String COLUMN_PHONE_CODE = "phone_code";
    public static final String COLUMN_AREA_CODE = "area_code";
    public static final String COLUMN_X = "x";
    public static final String COLUMN_Y = "y";
    public static final String COLUMN_POS_ID = "posID";
    public static final String COLUMN_URL = "url";
    private SQLiteDatabase database = null;

    public static final int TYPE_PROVINCE = 0;
    public static final int TYPE_MUNICIPAL = 1;
    public static final int TYPE_PREFECTURE = 2;
    public static final int TYPE_COUNTY = 3;
    public static final int TYPE_TOWN = 4;
    public static final int TYPE_UNKNOWN = 5;

    // Copies the bundled city database out of the raw resources on first use.
    private void copyDatabaseIfMissing(Context context) {
        // getDatabasePath resolves the same file that openOrCreateDatabase opens by name, so the
        // copy lands where open will look.
        File dbFile = context.getDatabasePath("city.db");
        try {
            // An existing file is never overwritten, so later changes to the bundled resource do
            // not reach it.
            if (!dbFile.exists()) {
                dbFile.getParentFile().mkdirs();
                dbFile.createNewFile();

                InputStream is = context.getResources().openRawResource(LogConfigRes.city_db);

                // Copies the resource in chunks until the end. On an error the file is removed,
                // so the next open copies it again.
                try {
                    FileOutputStream fos = new FileOutputStream(dbFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
            return;
        }
        catch (Exception e)
        {
            dbFile.delete();
        }
    }

    /**
     * Reads characters 5–6 and 7–8 of a nine-character code. Example: 123450100 gives
     * TYPE_PROVINCE, 123450200 TYPE_MUNICIPAL, 123450101 TYPE_PREFECTURE, 123450201 TYPE_COUNTY,
     * and any other ending such as 123450102 gives TYPE_TOWN. Null or another length gives
     * TYPE_UNKNOWN.
     */
    public static int classifyCode(String code) {
        int type = TYPE_UNKNOWN;
        if ((code == null) || (code.length() != 9)) {
            return type;
        }

        String cityPart = code.substring(5, 7);
        String lastTwoDigits = code.substring(7);

        if (lastTwoDigits.equals("00")) {
            type = cityPart.equals("01") ? TYPE_PROVINCE : TYPE_MUNICIPAL;
        } else if (lastTwoDigits.equals("01")) {
            type = cityPart.equals("01") ? TYPE_PREFECTURE : TYPE_COUNTY;
        } else {
            type = TYPE_TOWN;
        }
        return type;
    }

    /**
     * Rows with the given root, grouped by parent so one row per parent comes back, ordered by
     * posID.
     */
    public Cursor queryByRoot(String root) {
        return this.database.query(TABLE_CITY, null, "root=?", new String[] { root }, "parent", null, COLUMN_POS_ID);
    }

    /**
     * Grouping by name collapses rows that share a name under the same root and parent.
     */
    public Cursor queryByRootAndParent(String root, String parent)
    {
        return this.database.query(TABLE_CITY, null, "root=? and parent=?", new String[] { root, parent }, COLUMN_NAME, null, COLUMN_POS_ID);
    }

    public void close()
    {
        if (this.database != null)
            this.database.close();
    }

    public void open(Context context)
    {
        copyDatabaseIfMissing(context);

        // Mode 0 is private. If the copy failed and the file was deleted, this creates a new empty
        // database instead.
        this.database = context.openOrCreateDatabase(DB_NAME, 0, null);
    }

    /**
     * One row per distinct root, ordered by posID.
     */
    public Cursor queryAllByRoot() {
        return this.database.query(TABLE_CITY, null, null, null, "root", null, COLUMN_POS_ID);
    }

    /**
     * Scans every row from last to first and returns name and posID of the first row whose name
     * and parent both occur in address. It returns null when nothing matches or the query gives no
     * cursor. address must not be null.
     */
    public Map<String, Object> findMatchingCity(String address) {
        Cursor cursor = this.database.query(TABLE_CITY, null, null, null, null, null, null);

        Map cityMap = new HashMap();
        if (cursor != null)
            try {
                if (cursor.getCount() != 0) {
                    cursor.moveToLast();
                    do {
                        String cityName = cursor.getString(cursor.getColumnIndex("name"));

                        String provinceName = cursor.getString(cursor.getColumnIndex("parent"));

                        if ((address.indexOf(cityName) < 0) || 
                            (address.indexOf(provinceName) < 0)) continue;
                        cityMap.put("name", cursor.getString(cursor.getColumnIndex("name")));

                        cityMap.put("posID", cursor.getString(cursor.getColumnIndex("posID")));

                        return cityMap;
                    }while (cursor.moveToPrevious());
                }
            }
            finally {
                // Runs on the early return too, so the cursor is closed on every path.
                cursor.close();
            }

        return null;
    }

    /**
     * Aliases of the two root queries.
     */
    public Cursor queryChildren(String root) {
        return queryByRoot(root);
    }

    public Cursor queryChildren(String root, String parent) {
        return queryByRootAndParent(root, parent);
    }
}
