/*
 * Column names of the uploads table. The database helper uses them for the schema, UploadRecord
 * for its projection and reader, and the manager and task for selections. Extending BaseColumns
 * adds the _ID column.
 */
package com.xiaomi.channel.common.network;

import android.provider.BaseColumns;

public interface UploadColumns extends BaseColumns {
	public static final String COLUMN_MANAGER_KEY = "manager_key";
	public static final String COLUMN_SOURCE_FILE_PATH = "source_file_path";
	public static final String COLUMN_SOURCE_MIME_TYPE = "source_mime_type";
	/**
	 * Stored as an integer, 1 for true and 0 for false, like is_keep_in_manager.
	 */
	public static final String COLUMN_CHECK_SHA1 = "check_sha1";
	public static final String COLUMN_UPLOAD_TARGET = "upload_target";
	public static final String COLUMN_IS_KEEP_IN_MANAGER = "is_keep_in_manager";
	public static final String COLUMN_UPLOAD_STREAM_ID = "upload_stream_id";
	public static final String COLUMN_UPLOADED_LENGTH = "uploaded_length";
	public static final String COLUMN_CLOUD_HOSTING_SERVER = "cloud_hosting_server";
	public static final String COLUMN_DOWNLOAD_URL = "download_url";
	public static final String COLUMN_CLOUD_RESOURCE_ID = "cloud_resource_id";
	public static final String COLUMN_UPLOAD_RESULT = "upload_result";
}
