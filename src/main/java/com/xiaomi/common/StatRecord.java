/*
 * Holds one stat record, either read from a table row or built in memory with the current time.
 * The cursor constructor Base64-decodes key and value. The other constructor encodes them only
 * when needEncode is true, so the getters return whichever form was stored.
 */
package com.xiaomi.common;

import android.database.Cursor;

import java.io.IOException;
import java.util.Calendar;

public class StatRecord {

  private long rowId;
  private String key;
  private String value;
  private long timestamp;
  private int schedule;

  public StatRecord(Cursor dbIterator) throws IOException {
    if (dbIterator == null) {
      throw new IllegalArgumentException("dbIterator");
    }

    // extract a statistics instance
    this.key = dbIterator.getString(dbIterator.getColumnIndex(StatDatabaseHelper.COLUMN_KEY));
    this.value = dbIterator.getString(dbIterator.getColumnIndex(StatDatabaseHelper.COLUMN_VALUE));
    // The IOException this constructor declares can only come from these decode calls, and
    // loadRecords catches it to skip the row.
    this.key = Base64Util.decodeString(this.key);
    this.value = Base64Util.decodeString(this.value);
    this.schedule = dbIterator.getInt(dbIterator.getColumnIndex(StatDatabaseHelper.COLUMN_SCHEDULE));
    this.timestamp = dbIterator.getLong(dbIterator.getColumnIndex(StatDatabaseHelper.COLUMN_TIMESTAMP));
    this.rowId = dbIterator.getLong(dbIterator.getColumnIndex("_id"));
  }

  public StatRecord(String key, String value, int schedule, boolean needEncode) {
    if (StringUtils2.isEmpty(key)) {
      throw new IllegalArgumentException("key");
    }
    if (StringUtils2.isEmpty(value)) {
      throw new IllegalArgumentException("value");
    }

    this.key = key;
    this.value = value;
    if (needEncode) {
      this.key = Base64Util.encodeString(this.key);
      this.value = Base64Util.encodeString(this.value);
    }
    this.schedule = schedule;
    // The timestamp is in epoch milliseconds; the TimeUtils zone does not change the value
    // getTimeInMillis returns.
    this.timestamp = Calendar.getInstance(TimeUtils.TIME_ZONE).getTimeInMillis();
    // rowId is -1 for encoded in-memory records and 0 for the others. Neither matches a table row,
    // because AUTOINCREMENT ids start at 1.
    this.rowId = (needEncode) ? -1 : 0;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public int getSchedule() {
    return schedule;
  }

  public long getRowId() {
    return rowId;
  }

  @Override
  public String toString() {
    String result = String.format(
        "[key:%s], [value:%s], [schedule:%d], [timestampe:%s], [rowid:%s]", this.key, this.value,
        this.schedule, this.timestamp, this.rowId);
    return result;
  }

}
