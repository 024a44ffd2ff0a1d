/*
 * Stores stat records in the local SQLite table and prepares them for upload. saveRecord inserts a
 * record, but skips a NORMAL-schedule record when one with the same key and value already exists
 * in the same period. loadRecords reads records stamped before the current period. StatUploadTask
 * builds a request from them with buildRequestParams, posts it to buildUploadUrl, checks the reply
 * with isSuccessResponse, and then calls deleteRecordsUpTo. The database methods synchronize on
 * the PROCESS_LOCK string constant and each opens and closes the database itself, while
 * getInstance keeps one lazily created instance in a static field.
 */
package com.xiaomi.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class StatManager {

  public static final String TAG = "com.xiaomi.common.Monitoring";
  private static final String PROCESS_LOCK = "process-lock";
  private static final String DEFAULT_URL = "http://stats.example/stat.php";
  private static final String UPLOAD_LOCK = "stat-upload-process-lock";

  private static final int DEFAULT_LIMIT = 100;

  private StatDatabaseHelper dbHelper;

  private Context context;

  /**
   * Package-visible so StatUploadTask can call it directly; getInstance sets it once and nothing
   * here clears it.
   */
  static StatManager instance = null;

  private static String url = null;

  private static String channel = null;
  
  private StatManager(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("ctx");
    }
    this.dbHelper = new StatDatabaseHelper(context);
    this.context = context;
  }

  public static StatManager getInstance(Context context) {
    // The first caller's context is kept for the life of the instance, and contexts passed in
    // later calls are ignored.
    if (instance == null) {
      instance = new StatManager(context);
    }
    return instance;
  }

  public static String getUrl() {
    // Passing null to setUrl brings back the default endpoint.
    return (url != null) ? url : DEFAULT_URL;
  }

  List<StatRecord> loadRecords(int limit) {
    // A zero or negative limit means DEFAULT_LIMIT, which is 100 rows; StatUploadTask passes 0.
    if (limit <= 0) {
      limit = DEFAULT_LIMIT;
    }

    // read records from database
    List<StatRecord> records = new ArrayList<StatRecord>();
    synchronized (PROCESS_LOCK) {
      SQLiteDatabase database = this.dbHelper.getReadableDatabase();
      Cursor cursor = null;
      try {
        // Selects only rows stamped before the start of the current period, in ascending _id
        // order, so the current period's records stay in the table and the last row returned has
        // the highest _id of the batch, which deleteRecordsUpTo relies on.
        cursor = database.query(StatDatabaseHelper.TABLE_NAME, new String[] {
            StatDatabaseHelper.COLUMN_KEY, StatDatabaseHelper.COLUMN_VALUE,
            StatDatabaseHelper.COLUMN_SCHEDULE, StatDatabaseHelper.COLUMN_TIMESTAMP, "_id" }, String
            .format("%1$s<?", StatDatabaseHelper.COLUMN_TIMESTAMP), new String[] { String
            .valueOf(TimeUtils.getCurrentPeriodStart()) }, null, null, "_id", String.valueOf(limit));

        // load all the records
        while (cursor.moveToNext()) {
          try {
            // When the record constructor throws IOException, the row is logged and skipped, so
            // the list can be shorter than the number of rows read.
            StatRecord statInstance = new StatRecord(cursor);
            // add to collection
            records.add(statInstance);
          } catch (IOException e) {
            Log.e(TAG, "failed to load the report stat");
          }
        }
      } catch (SQLException e) {
        Log.e(TAG, "failed to read the report stat into database");
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        // The database is closed on every call, and the next call reopens it through the helper.
        database.close();
      }
    }
    return records;
  }

  void deleteRecordsUpTo(long latestRecordRowId) {
    // A negative id throws IllegalArgumentException. An id of 0 deletes nothing, because
    // AUTOINCREMENT row ids start at 1.
    if (latestRecordRowId < 0) {
      throw new IllegalArgumentException("latestRecordRowId");
    }

    // delete records from database
    synchronized (PROCESS_LOCK) {
      SQLiteDatabase database = this.dbHelper.getWritableDatabase();
      try {
        database.delete(StatDatabaseHelper.TABLE_NAME, String.format("%s<=?", "_id"),
            new String[] { String.valueOf(latestRecordRowId) });
      } catch (SQLException e) {
        Log.e(TAG, "failed to write the report stat into database");
      } finally {
        database.close();
      }
    }
  }
  
  public static void setUrl(String url) {
    StatManager.url = url;
  }

  public static String getChannel(Context context) {
	// When no channel has been set, the device uuid from Preferences is used. StatUploadTask sends
	// this value both as the uuid parameter and as the URL query.
	return (channel != null) ? channel : Preferences.getUuid(context);
  }

  public static void setChannel(String channel) {
	StatManager.channel = channel;
  }

  /**
   * Returns true only for a parseable document whose root element has code="200". Empty input,
   * parse or I/O errors, a missing attribute and any other code all give false.
   */
  final boolean isSuccessResponse(String xml) {
    if (!StringUtils2.isEmpty(xml)) {
      try {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
          // Asks the parser to refuse any DOCTYPE in the reply. A parser without this feature
          // throws here, and parsing goes on without it.
          builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
          // the platform parser does not support this feature
        }
        InputSource source = new InputSource(new StringReader(xml));
        // The reply is already a String read through a StringReader, so this encoding only labels
        // the source.
        source.setEncoding(Xml.Encoding.UTF_8.toString());
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        Document doc = builder.parse(source);
        Element root = doc.getDocumentElement();
        if (root != null) {
          if (root.hasAttribute("code")) {
            String code = root.getAttribute("code");
            return code.equals("200");
          }
        }
      } catch (ParserConfigurationException e) {
        Log.e(TAG, e.toString());
      } catch (SAXException e) {
        Log.e(TAG, e.toString());
      } catch (IOException e) {
        Log.e(TAG, e.toString());
      } catch (DOMException e) {
        Log.e(TAG, e.toString());
      }
    }
    return false;
  }

  static String buildUploadUrl(Context context) {
    return String.format("%1$s?%2$s", getUrl(), getChannel(context));
  }

  public List<NameValuePair> buildRequestParams(String version, String uuid,
      List<StatRecord> records) throws IOException {
    if (version == null) {
      throw new IllegalArgumentException("version");
    }

    if (StringUtils2.isEmpty(uuid)) {
      throw new IllegalArgumentException("uuid");
    }

    // A null version or an empty uuid has already thrown above. A null or empty record list
    // returns null rather than an empty list.
    List<NameValuePair> params = null;
    if (records != null && records.size() != 0) {

      PackageInfo packageInfo = MiscUtils.getPackageInfo2(this.context);

      params = new ArrayList<NameValuePair>();

      // build the arguments
      params.add(new BasicNameValuePair("product", packageInfo.packageName.replace("com.xiaomi.",
          "")));
      params.add(new BasicNameValuePair("uuid", uuid));
      params.add(new BasicNameValuePair("version", version));

      XmlSerializer serializer = Xml.newSerializer();
      StringWriter writer = new StringWriter(512);
      serializer.setOutput(writer);
      serializer.startTag("", "root");
      for (StatRecord statRecord : records) {
        try {
          // Each record is first written to a throwaway serializer, so a record the serializer
          // rejects with IllegalArgumentException is skipped before any partial item reaches the
          // real document.
          XmlSerializer probe = Xml.newSerializer();
          probe.setOutput(new StringWriter(128));
          writeItem(probe, statRecord);
          writeItem(serializer, statRecord);
        } catch (IllegalArgumentException e) {
          Log.e(TAG, "ignoring bad item: " + statRecord);
          Log.e(TAG, "exception: " + e.toString());
        }
      }
      serializer.endTag("", "root");
      serializer.endDocument();
      String sb = writer.toString();
      // data is the UTF-8 XML encoded with Base64Util. data-auth is a digest of the XML text
      // before encoding, with a fixed suffix appended.
      String base64 = String.valueOf(Base64Util.encode(sb.getBytes("UTF-8")));
      params.add(new BasicNameValuePair("data", base64));
      params.add(new BasicNameValuePair("data-auth", AttachmentUtils.digest(sb
          + "YOUR_DATA_AUTH_SALT")));
    }
    return params;
  }

  /**
   * Writes <item key=".." timestamp="..">value</item>; the record's schedule and rowId are not
   * sent.
   */
  private static void writeItem(XmlSerializer serializer, StatRecord statRecord)
      throws IOException {
    serializer.startTag("", "item");
    serializer.attribute("", "key", statRecord.getKey());
    serializer.attribute("", "timestamp", String.valueOf(statRecord.getTimestamp()));
    serializer.text(statRecord.getValue());
    serializer.endTag("", "item");
  }

  public void upload(Context context, List<StatRecord> records, String versionCode) {
    // Starts a background task only while idle is false. A task that finds nothing to send sets
    // idle to true, and the next successful insert in saveRecord sets it back to false.
    if (!idle) {
      Log.d(context.getPackageName(), "Preparing stat data...");
      new StatUploadTask(this, records, context, versionCode).execute();
    }
  }
  Boolean idle = false;
  
  public void saveRecord(StatRecord record) {
    if (record == null) {
      throw new IllegalArgumentException("record");
    }

    // save record into database
    synchronized (PROCESS_LOCK) {
      SQLiteDatabase database = this.dbHelper.getWritableDatabase();
      Cursor cursor = null;
      try {
        // Only NORMAL-schedule records are deduplicated: a stored row with the same key and value,
        // stamped within [periodStart, periodEnd) of this record's period, causes the insert to be
        // skipped. LOW and HIGH records go straight to the insert.
        if (record.getSchedule() == StatRecordFactory.SCHEDULE_NORMAL) {
          // check whether record already existed
          long floor = TimeUtils.getPeriodStart(record.getTimestamp());
          long ceil = TimeUtils.getPeriodEnd(record.getTimestamp());
          cursor = database.query(StatDatabaseHelper.TABLE_NAME, new String[] { "_id" }, String
              .format("(%s=?) AND (%s=?) AND (%s>=?) AND (%s<?)", StatDatabaseHelper.COLUMN_KEY,
                  StatDatabaseHelper.COLUMN_VALUE, StatDatabaseHelper.COLUMN_TIMESTAMP,
                  StatDatabaseHelper.COLUMN_TIMESTAMP), new String[] { record.getKey(),
              record.getValue(), String.valueOf(floor), String.valueOf(ceil) }, null, null, null,
              "1");
          // existed
          if (cursor.moveToNext()) {
            // Returning inside try still runs finally, so the cursor and the database are closed.
            return;
          }
        }

        ContentValues record_value = new ContentValues();

        record_value.put(StatDatabaseHelper.COLUMN_KEY, record.getKey());
        record_value.put(StatDatabaseHelper.COLUMN_VALUE, record.getValue());
        record_value.put(StatDatabaseHelper.COLUMN_TIMESTAMP, record.getTimestamp());
        record_value.put(StatDatabaseHelper.COLUMN_SCHEDULE, record.getSchedule());

        // insert the record
        database.insertOrThrow(StatDatabaseHelper.TABLE_NAME, null, record_value);
        // Resets idle so the next call to upload starts a task again.
        idle = false;
        
      } catch (SQLException e) {
        // Also catches failures from insertOrThrow, so a failed insert leaves idle unchanged.
        Log.e(TAG, "failed to write the report stat into database");
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        database.close();
      }
    }
  }
}
