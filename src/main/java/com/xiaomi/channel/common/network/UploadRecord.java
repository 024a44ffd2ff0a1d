/*
 * In-memory copy of one uploads row, holding the source file, the upload target, the resume state
 * saved during upload and the final result. fromCursor reads a row by column name, and
 * toContentValues writes all fields except the row id back for insert or update by source path.
 * The manager creates and reads these, and the task and its listener update them as the upload
 * advances.
 */
package com.xiaomi.channel.common.network;

import android.content.ContentValues;
import android.database.Cursor;

public class UploadRecord {
	/**
	 * Projection used when querying. fromCursor reads these entries by their index in this array,
	 * so reordering it changes which field each column fills.
	 */
	public static final String[] COLUMNS = {
		UploadColumns._ID,
		UploadColumns.COLUMN_MANAGER_KEY,
		UploadColumns.COLUMN_SOURCE_FILE_PATH,
		UploadColumns.COLUMN_SOURCE_MIME_TYPE,
		UploadColumns.COLUMN_CHECK_SHA1,
		UploadColumns.COLUMN_UPLOAD_TARGET,
		UploadColumns.COLUMN_UPLOAD_STREAM_ID,
		UploadColumns.COLUMN_UPLOADED_LENGTH,
		UploadColumns.COLUMN_CLOUD_HOSTING_SERVER,
		UploadColumns.COLUMN_DOWNLOAD_URL,
		UploadColumns.COLUMN_CLOUD_RESOURCE_ID,
		UploadColumns.COLUMN_IS_KEEP_IN_MANAGER,
		UploadColumns.COLUMN_UPLOAD_RESULT
	};
	
	/**
	 * Values of uploadResult. The shown code sets UPLOADING from the task listener's onProgress
	 * and onError, SUCCESS from onStart, FAILED from onComplete, CANCELED from UploadTask.cancel
	 * and PAUSED from UploadTask.pause. The default of 0 equals UPLOADING.
	 */
	public static final int STATUS_UPLOADING = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_CANCELED = 3;
	public static final int STATUS_PAUSED = 4;
	
	/**
	 * Set to -1 until it is read from a cursor; toContentValues never writes it.
	 */
	private long rowId;
	private String managerKey;
	private String sourceFilePath;
	private String sourceMimeType;
	private boolean checkSha1;
	private String uploadTarget;
	private String uploadStreamId;
	/**
	 * Bytes sent so far. It is passed back to the uploader on resume and set to the file length on
	 * success.
	 */
	private long uploadedLength;
	private String cloudHostingServer;
	private String downloadUrl;
	private String cloudResourceId;
	private boolean keepInManager;
	private int uploadResult;
	
	/**
	 * Every field starts empty: null strings, false flags, zero length and result, and a row id of
	 * -1.
	 */
	public UploadRecord() {
		this.rowId = -1L;
		this.managerKey = null;
		this.sourceFilePath = null;
		this.sourceMimeType = null;
		this.checkSha1 = false;
		this.uploadTarget = null;
		this.uploadStreamId = null;
		this.uploadedLength = 0;
		this.cloudHostingServer = null;
		this.downloadUrl = null;		
		this.cloudResourceId = null;
		this.keepInManager = false;
		this.uploadResult = 0;
	}
	
	/**
	 * Copies field by field, and the copy shares the source's String references.
	 */
	public UploadRecord(UploadRecord record) {
		this.rowId = record.rowId;
		this.managerKey = record.managerKey;
		this.sourceFilePath = record.sourceFilePath;
		this.sourceMimeType = record.sourceMimeType;
		this.checkSha1 = record.checkSha1;
		this.uploadTarget = record.uploadTarget;
		this.uploadStreamId = record.uploadStreamId;
		this.uploadedLength = record.uploadedLength;
		this.cloudHostingServer = record.cloudHostingServer;
		this.downloadUrl = record.downloadUrl;
		this.cloudResourceId = record.cloudResourceId;
		this.keepInManager = record.keepInManager;
		this.uploadResult = record.uploadResult;
	}
	
	/**
	 * Returns null for a null or empty cursor, or one not positioned on a row, so the caller must
	 * move to a row first. Columns missing from the cursor leave their defaults in place.
	 */
	public static UploadRecord fromCursor(Cursor cursor) {
		if (cursor == null || 
				cursor.getCount() == 0 || 
				cursor.isAfterLast() ||
				cursor.isBeforeFirst()
		) {
			return null;
		}
		UploadRecord record = new UploadRecord();
		int index = -1;
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[0]);
		if (index >= 0) {
			record.setRowId(cursor.getLong(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[1]);
		if (index >= 0) {
			record.setManagerKey(cursor.getString(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[2]);
		if (index >= 0) {
			record.setSourceFilePath(cursor.getString(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[4]);
		if (index >= 0) {
			// Booleans are stored as integers, and only 1 reads as true; 0 or any other value
			// reads as false.
			record.setCheckSha1(1 == cursor.getInt(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[3]);
		if (index >= 0) {
			record.setSourceMimeType(cursor.getString(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[5]);
		if (index >= 0) {
			record.setUploadTarget(cursor.getString(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[6]);
		if (index >= 0) {
			record.setUploadStreamId(cursor.getString(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[7]);
		if (index >= 0) {
			record.setUploadedLength(cursor.getLong(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[8]);
		if (index >= 0) {
			record.setCloudHostingServer(cursor.getString(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[9]);
		if (index >= 0) {
			record.setDownloadUrl(cursor.getString(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[10]);
		if (index >= 0) {
			record.setCloudResourceId(cursor.getString(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[11]);
		if (index >= 0) {
			record.setKeepInManager(1 == cursor.getInt(index));
		}
		index = cursor.getColumnIndex(UploadRecord.COLUMNS[12]);
		if (index >= 0) {
			record.setUploadResult(cursor.getInt(index));
		}
		return record;
	}
	
	public long getRowId() {
		return rowId;
	}
	
	public void setUploadResult(int uploadResult){
		this.uploadResult = uploadResult;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setManagerKey(String managerKey) {
		this.managerKey = managerKey;
	}

	public void setCheckSha1(boolean checkSha1) {
		this.checkSha1 = checkSha1;
	}

	public String getManagerKey() {
		return managerKey;
	}

	public void setUploadedLength(long uploadedLength) {
		this.uploadedLength = uploadedLength;
	}

	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}

	public void setKeepInManager(boolean keepInManager) {
		this.keepInManager = keepInManager;
	}

	public String getSourceFilePath() {
		return sourceFilePath;
	}

	public void setSourceMimeType(String sourceMimeType) {
		this.sourceMimeType = sourceMimeType;
	}

	public String getSourceMimeType() {
		return sourceMimeType;
	}

	public void setUploadTarget(String uploadTarget) {
		this.uploadTarget = uploadTarget;
	}

	public boolean isCheckSha1() {
		return checkSha1;
	}

	public void setUploadStreamId(String uploadStreamId) {
		this.uploadStreamId = uploadStreamId;
	}

	public String getUploadTarget() {
		return uploadTarget;
	}

	public void setCloudHostingServer(String cloudHostingServer) {
		this.cloudHostingServer = cloudHostingServer;
	}

	public String getUploadStreamId() {
		return uploadStreamId;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getUploadedLength() {
		return uploadedLength;
	}

	public void setCloudResourceId(String cloudResourceId) {
		this.cloudResourceId = cloudResourceId;
	}
	
	public String getCloudHostingServer() {
		return cloudHostingServer;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getCloudResourceId() {
		return cloudResourceId;
	}
	
	public boolean isKeepInManager() {
		return keepInManager;
	}
	
	public int getUploadResult(){
		return uploadResult;
	}

	/**
	 * Builds values for insert or update. The _ID is left out so the database assigns it, and the
	 * caller's selection by source path picks the row to update.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(UploadColumns.COLUMN_MANAGER_KEY, getManagerKey());
		values.put(UploadColumns.COLUMN_SOURCE_FILE_PATH, getSourceFilePath());
		values.put(UploadColumns.COLUMN_SOURCE_MIME_TYPE, getSourceMimeType());
		// Written as 1 or 0 to match the integer column and fromCursor's check against 1.
		values.put(UploadColumns.COLUMN_CHECK_SHA1, isCheckSha1() ? 1 : 0);
		values.put(UploadColumns.COLUMN_UPLOAD_TARGET, getUploadTarget());
		values.put(UploadColumns.COLUMN_UPLOAD_STREAM_ID, getUploadStreamId());
		values.put(UploadColumns.COLUMN_UPLOADED_LENGTH, getUploadedLength());
		values.put(UploadColumns.COLUMN_CLOUD_HOSTING_SERVER, getCloudHostingServer());
		values.put(UploadColumns.COLUMN_DOWNLOAD_URL, getDownloadUrl());
		values.put(UploadColumns.COLUMN_CLOUD_RESOURCE_ID, getCloudResourceId());
		values.put(UploadColumns.COLUMN_IS_KEEP_IN_MANAGER, isKeepInManager() ? 1 : 0);
		values.put(UploadColumns.COLUMN_UPLOAD_RESULT, getUploadResult());
		return values;
	}
}
