/*
 * Content provider over a single "downloads" SQLite table that serves delete, insert, query and
 * update for one URI shape, which a subclass defines through getAuthority and getPath. onCreate
 * must run first: it creates the DownloadDbHelper, registers authority plus path in the UriMatcher
 * under DOWNLOADS_CODE and caches the subclass's content URI. Insert, query and update hold
 * DownloadDbHelper.LOCK, a static lock shared by every instance, while they touch the database.
 * Inserts and queries feed the content resolver's change notifications.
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

public abstract class DownloadProvider extends ContentProvider {

  /**
   * Filled in by onCreate from getContentUri and getAuthority, so it stays null until the provider
   * has been created.
   */
  public Uri contentUri;
  public String authority;

  private SQLiteOpenHelper dbHelper;
  private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  // Code used for URIs matching all downloads
  private static final int DOWNLOADS_CODE = 1;
  
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    switch (uriMatcher.match(uri)) {
      case DOWNLOADS_CODE:
        return db.delete("downloads", selection,
            selectionArgs);
      // Any URI the matcher does not map to DOWNLOADS_CODE is rejected with
      // IllegalArgumentException.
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
    synchronized (DownloadDbHelper.LOCK) {
      // Unlike the other operations there is no default branch here, so an unmatched URI skips the
      // insert and the method returns null.
      switch (uriMatcher.match(uri)) {
        case DOWNLOADS_CODE:
          SQLiteDatabase db = dbHelper.getWritableDatabase();
          long rowID = db.insert("downloads", null, values);
          // SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException. A success
          // such as row 12 yields the request URI with /12 appended, and observers of that row URI
          // are notified.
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
    dbHelper = new DownloadDbHelper(getContext());
    authority = getAuthority();
    uriMatcher.addURI(authority, getPath(), DOWNLOADS_CODE);
    contentUri = getContentUri();
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    synchronized (DownloadDbHelper.LOCK) {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      Cursor c = null;
      switch (uriMatcher.match(uri)) {
        case DOWNLOADS_CODE:
          qb.setTables("downloads");
          c = qb.query(dbHelper.getWritableDatabase(), projection, selection,
              selectionArgs, null, null, sortOrder);
          // Registering the request URI lets the caller's cursor hear later notifyChange calls on
          // it or its descendants, such as the row URIs built in insert.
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
    synchronized (DownloadDbHelper.LOCK) {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      switch (uriMatcher.match(uri)) {
        case DOWNLOADS_CODE:
          return db.update("downloads", values, selection,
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
   * path matched under the provider authority.
   */
  public abstract String getPath();
  /**
   * get Downloads content URI.
   */
  public abstract Uri getContentUri();

}
