/*
 * Turns stored attachment rows and local file references into data the messaging code can use.
 * queryAttachment reads one provider row into an Attachment. The two resolve methods return a
 * two-element array of file path then MIME type, and only image and video types resolve. A missing
 * row, a missing cursor or an unsupported type yields null.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;

public class AttachmentUtil {
    public static Attachment queryAttachment(long attachmentId, Context context) {
        Cursor cr = null;
        try {
            // Selects by primary key and reads only the first row; the finally block closes the
            // cursor on every exit, including the early null returns.
            cr = context.getContentResolver().query(WifiMessage$Sms.ATTACHMENT_URI, WifiMessage.AttachmentColumns.projection, "_id = ?", new String[]{String.valueOf(attachmentId)}, null);
            if (cr == null) {
                return null;
            }
            if (!cr.moveToFirst()) {
                return null;
            }
            // Column positions are looked up by name, so they do not depend on the order of the
            // projection array.
            int idIndex = cr.getColumnIndex("_id");
            int mimeTypeIndex = cr.getColumnIndex("mime_type");
            int fileIndex = cr.getColumnIndex("filename");
            int resIndex = cr.getColumnIndex("resource_id");
            int localIndex = cr.getColumnIndex("local_path");
            int sizeIndex = cr.getColumnIndex("file_size");
            int statusIndex = cr.getColumnIndex("status");
            int audioLenIndex = cr.getColumnIndex("audio_len");
            long id = cr.getLong(idIndex);
            String mimeType = cr.getString(mimeTypeIndex);
            String fileName = cr.getString(fileIndex);
            String resourceId = cr.getString(resIndex);
            String localPath = cr.getString(localIndex);
            long size = cr.getLong(sizeIndex);
            int status = cr.getInt(statusIndex);
            int audioLen = cr.getInt(audioLenIndex);
            return new Attachment(id, mimeType, fileName, resourceId, localPath, size, status, audioLen);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
    }

    /**
     * Returns {filePath, mimeType} only for image or video message types, with the MIME type
     * derived from msgTye and the path; any other type gives null.
     */
    public static String[] resolveFilePaths(int msgTye, String filePath) {
        if (MediaTypeChecker.isImageType(msgTye)) {
            return new String[]{filePath, AttachmentUtils.getMimeType(msgTye, filePath)};
        }
        if (MediaTypeChecker.isVideoType(msgTye)) {
            return new String[]{filePath, AttachmentUtils.getMimeType(msgTye, filePath)};
        }
        return null;
    }

    public static String[] resolveUriPaths(Context context, int msgTye, Uri uri) {
        if (uri.getScheme().equalsIgnoreCase("file")) {
            String filePath = uri.getPath();
            return new String[]{filePath, AttachmentUtils.getMimeType(msgTye, filePath)};
        }
        if (MediaTypeChecker.isImageType(msgTye)) {
            // Other schemes ask the provider for _data and mime_type, returned in that order; no
            // row or fewer than two columns gives null.
            String[] projection = {"_data", "mime_type"};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (!cursor.moveToFirst() || cursor.getColumnCount() < 2) {
                    return null;
                }
                return new String[]{cursor.getString(0), cursor.getString(1)};
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (!MediaTypeChecker.isVideoType(msgTye)) {
            return null;
        }
        // Same projection and result shape as the image branch, but each return closes the cursor
        // explicitly.
        String[] videoProjection = {"_data", "mime_type"};
        Cursor videoCursor = context.getContentResolver().query(uri, videoProjection, null, null, null);
        if (videoCursor == null) {
            return null;
        }
        if (!videoCursor.moveToFirst() || videoCursor.getColumnCount() < 2) {
            videoCursor.close();
            return null;
        }
        String filePath = videoCursor.getString(0);
        String mimeType = videoCursor.getString(1);
        videoCursor.close();
        return new String[]{filePath, mimeType};
    }
}
