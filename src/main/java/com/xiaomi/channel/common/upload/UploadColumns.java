/*
 * Column names for the upload table, read by the UploadRecord cursor constructor and written by
 * toContentValues.
 */
package com.xiaomi.channel.common.upload;

import android.provider.BaseColumns;

/**
 * COLUMN_ID is a column of its own beside the inherited BaseColumns names. check_sha1 holds 1 or
 * 0, details holds JSON text, and result holds an UploadRecord STATE_ value; the file and uploaded
 * lengths have no column.
 */
public interface UploadColumns extends BaseColumns {

    /**
     * @see UploadRecord#id
     */
    public static final String COLUMN_ID = "id";

    /**
     * @see UploadRecord#localFilePath
     */
    public static final String COLUMN_LOCAL_FILE_PATH = "local_file_path";

    /**
     * @see UploadRecord#mimeType
     */
    public static final String COLUMN_MIME_TYPE = "mime_type";

    /**
     * @see UploadRecord#checkSha1
     */
    public static final String COLUMN_CHECK_SHA1 = "check_sha1";
    /**
     * @see UploadRecord#uploadTarget
     */
    public static final String COLUMN_UPLOAD_TARGET = "upload_target";
    /**
     * @see UploadRecord#cloudResourceId
     */
    public static final String COLUMN_CLOUD_RESOURCE_ID = "cloud_resource_id";

    /**
     * @see UploadRecord#cloudFileUrl
     */
    public static final String COLUMN_CLOUD_FILE_URL = "cloud_file_url";
    /**
     * @see UploadRecord#type
     */
    public static final String COLUMN_TYPE = "type";

    /**
     * @see UploadRecord#details
     */
    public static final String COLUMN_DETAILS = "details";
    /**
     * @see UploadRecord#result
     */
    public static final String COLUMN_RESULT = "result";
    /**
     * @see UploadRecord#errorText
     */
    public static final String COLUMN_ERROR_TEXT = "error_text";

}
