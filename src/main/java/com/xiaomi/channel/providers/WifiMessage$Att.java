package com.xiaomi.channel.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;

public final class WifiMessage$Att implements WifiMessage$AttachmentColumns {
    /**
     * Returns the new row id, or -1 when attachment is null or the insert yields no URI. On
     * success the id is also written back to attachment.attachmentId.
     */
    public static long insertForExtId(long extId, Attachment attachment, Context context) {
        long id = -1;
        if (attachment != null) {
            ContentValues cv = new ContentValues();
            cv.put(WifiMessage$AttachmentColumns.extId, extId);
            cv.put(WifiMessage$AttachmentColumns.attachmentId, 1);
            cv.put(WifiMessage$AttachmentColumns.mimeType, attachment.url);
            cv.put(WifiMessage$AttachmentColumns.filename, attachment.location);
            cv.put(WifiMessage$AttachmentColumns.resourceId, attachment.thumbnail);
            cv.put(WifiMessage$AttachmentColumns.localPath, attachment.title);
            // The cast makes put store the size as a long value.
            cv.put(WifiMessage$AttachmentColumns.fileSize, (long) attachment.size);
            cv.put(WifiMessage$AttachmentColumns.status, attachment.width);
            cv.put(WifiMessage$AttachmentColumns.audioLen, attachment.height);
            cv.put(WifiMessage$AttachmentColumns.extension, attachment.extension);
            ContentResolver cr = context.getContentResolver();
            Uri uri = cr.insert(WifiMessage$Sms.ATTACHMENT_URI, cv);
            if (uri != null) {
                // Takes the id from the last path segment of the returned URI.
                id = ContentUris.parseId(uri);
                attachment.attachmentId = id;
            } else {
                // A null URI means no row was created. The attachment is handed to the cache
                // instead, and -1 is returned.
                AttachmentUtils.cacheAttachment(attachment);
            }
        }
        return id;
    }

    public static long insertAttachment(Attachment attachment, Context context) {
        // Same as insertForExtId with ext_id 0, including the -1 result rules.
        return insertForExtId(0, attachment, context);
    }

    /**
     * Returns the _id of the first row whose resource_id matches, or 0 when there is no match or
     * no cursor.
     */
    public static long queryIdByResourceId(String resourceId, Context context) {
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(WifiMessage$Sms.ATTACHMENT_URI,
                    new String[] {
                        WifiMessage$AttachmentColumns.idColumn
                    }, WifiMessage$AttachmentColumns.resourceId + "=?",
                    new String[] {
                        resourceId
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            // Runs even after the early return inside try, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public static boolean deleteAttachments(Context context, String where, String[] selectionArgs) {
            ContentResolver cr = context.getContentResolver();
            // True only when at least one row was removed.
            return cr.delete(WifiMessage$Sms.ATTACHMENT_URI, where, selectionArgs) > 0;
    }



    /**
     * Finds the row by att.attachmentId, not by extId. The updated row count is ignored, so a
     * missing row goes unnoticed.
     */
    public static void updateAttachment(long extId, Attachment att, Context context) {
        ContentValues cv = new ContentValues();
        cv.put(WifiMessage$AttachmentColumns.extId, extId);
        cv.put(WifiMessage$AttachmentColumns.attachmentId, 1);
        cv.put(WifiMessage$AttachmentColumns.mimeType, att.url);
        cv.put(WifiMessage$AttachmentColumns.filename, att.location);
        cv.put(WifiMessage$AttachmentColumns.resourceId, att.thumbnail);
        cv.put(WifiMessage$AttachmentColumns.localPath, att.title);
        cv.put(WifiMessage$AttachmentColumns.fileSize, (long) att.size);
        cv.put(WifiMessage$AttachmentColumns.status, att.width);
        cv.put(WifiMessage$AttachmentColumns.audioLen, att.height);
        cv.put(WifiMessage$AttachmentColumns.extension, att.extension);
        ContentResolver cr = context.getContentResolver();
        cr.update(WifiMessage$Sms.ATTACHMENT_URI, cv, WifiMessage$AttachmentColumns.idColumn + " = ?",
                new String[] {
                    String.valueOf(att.attachmentId)
                });
    }


}
