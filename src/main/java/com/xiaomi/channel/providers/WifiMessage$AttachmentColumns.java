package com.xiaomi.channel.providers;

import android.provider.BaseColumns;

/**
 * Column names of the attachments table. The _id column comes from BaseColumns.
 */
public interface WifiMessage$AttachmentColumns extends BaseColumns {
/**
 * Columns of the attachments table.
 */

@Deprecated
public static final String idColumn = BaseColumns._ID;

public static final String attachmentId = "attachment_id";
public static final String mimeType = "mime_type";
public static final String filename = "filename";
public static final String resourceId = "resource_id";
public static final String localPath = "local_path";
public static final String fileSize = "file_size";
public static final String status = "status";

public static final String audioLen = "audio_len";

public static final String extId = "ext_id";
/** attachment file extension */
public static final String extension = "extension";
/**
 * Cursor indexes follow this order: _id is at 0, ext_id at 9 and extension at 10. Reordering this
 * array shifts every index.
 */
public static final String[] projection = new String[] { idColumn, attachmentId, mimeType, filename, resourceId, localPath,
        fileSize, status, audioLen, extId, extension };

}
