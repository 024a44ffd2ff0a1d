/*
 * Content provider over the "uploads" SQLite table with the same single-URI layout as the
 * downloads provider: the subclass supplies the authority, and the table name doubles as the
 * matched path. onCreate creates the UploadDatabaseHelper and registers the URI. Insert, query and
 * update hold UploadDatabaseHelper.LOCK while they use the database.
 */
package com.xiaomi.channel.common.network;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public abstract class UploadProvider extends ContentProvider {

  private SQLiteOpenHelper dbHelper;
  private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  // Code used for URIs matching all uploads
  private static final int UPLOADS_CODE = 1;
  /**
   * Public so callers can name the table. It is also the URI path, so renaming it changes the
   * provider's URIs.
   */
  public static final String UPLOADS_TABLE = "uploads";

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    switch (uriMatcher.match(uri)) {
      case UPLOADS_CODE:
        return db.delete(UPLOADS_TABLE, selection,
            selectionArgs);
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Uri myUri = null;
    synchronized (UploadDatabaseHelper.LOCK) {
      // No default branch: an unmatched URI inserts nothing and returns null rather than throwing.
      switch (uriMatcher.match(uri)) {
        case UPLOADS_CODE:
          SQLiteDatabase db = dbHelper.getWritableDatabase();
          long rowID = db.insert(UPLOADS_TABLE, null, values);
          // insert returns -1 on failure, which becomes an SQLException. Row 7 yields the request
          // URI with /7 appended, and observers of that URI are notified.
          if (rowID > 0) {
            myUri = ContentUris.withAppendedId(uri, rowID);
            getContext().getContentResolver().notifyChange(myUri, null);
          } else {
            throw new SQLException("Failed to insert row into " + uri);
          }
          break;
      }
    }
    return myUri;
  }

  @Override
  public boolean onCreate() {
    dbHelper = new UploadDatabaseHelper(getContext());
    uriMatcher.addURI(getAuthority(), UPLOADS_TABLE, UPLOADS_CODE);
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    synchronized (UploadDatabaseHelper.LOCK) {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      Cursor c = null;
      switch (uriMatcher.match(uri)) {
        case UPLOADS_CODE:
          qb.setTables(UPLOADS_TABLE);
          c = qb.query(dbHelper.getWritableDatabase(), projection, selection,
              selectionArgs, null, null, sortOrder);
          // The cursor watches the request URI, so the notifyChange issued for a new row URI
          // beneath it reaches open cursors.
          c.setNotificationUri(getContext().getContentResolver(), uri);
          break;
        default:
          throw new IllegalArgumentException("Unknown URI " + uri);
      }
      return c;
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    synchronized (UploadDatabaseHelper.LOCK) {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      switch (uriMatcher.match(uri)) {
        case UPLOADS_CODE:
          return db.update(UPLOADS_TABLE, values, selection,
              selectionArgs);
        default:
          throw new IllegalArgumentException("Unknown URI " + uri);
      }
    }
  }

  /**
   * use application provider name.
   */
  public abstract String getAuthority();
  /**
   * get Uploads content URI.
   */
  public abstract Uri getContentUri();

}
