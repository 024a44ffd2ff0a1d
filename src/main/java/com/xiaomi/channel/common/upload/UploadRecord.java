/*
 * Holds one upload's stored fields and its transfer counters, converts them to and from a database
 * row keyed by the UploadColumns names, and computes a percentage. toContentValues does not write
 * fileLength or uploadedLength, so after loading they stay 0 until refreshFileLength or
 * UploadTask.start fills them. refreshFileLength needs setUploader to have been called first,
 * since the uploader is not stored either.
 */
package com.xiaomi.channel.common.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.UploadInfo;
import com.xiaomi.channel.common.network.FileUploader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRecord {

    public long id;
    public long fileLength;//文件大小
    public long uploadedLength;//文件已上传长度

    /**
     * Values for result; the no-arg constructor leaves result at 0, STATE_IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_UPLOADING = 1;
    /**
     * start treats this value as finished and reports completion without uploading.
     */
    public static final int STATE_UPLOADED = 2;
    public static final int STATE_FAILED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_DELETING = 6;
    /**
     * Set by a pause with wait, or by fail when there is no network; resumeTasks restarts it in
     * either mode.
     */
    public static final int STATE_CANCELING = 7;
    /**
     * Set by start when it is called with wait true.
     */
    public static final int STATE_WAITING = 8;

    public String localFilePath;//文件保存的本地路经
    public String mimeType;//文件类型
    public boolean checkSha1;//是否检查sha1
    public String uploadTarget;
    public String cloudResourceId;//云端资源ID
    public String cloudFileUrl;//云端文件URL
    public String type;//传输类型
    public JSONObject details;//传输详细信息
    public int result;//传输结果，每次开始上传时会重置
    public String errorText;//错误信息

    /**
     * Not stored; it must be set before refreshFileLength is called.
     */
    private FileUploader uploader;// 上传的接口

    public UploadRecord(){
        id = 0;
        localFilePath = null;
        mimeType = null;
        checkSha1 = false;
        uploadTarget = null;
        cloudResourceId = null;
        cloudFileUrl = null;
        type = null;
        // details starts as an empty object, unlike a cursor-built record whose missing details
        // column leaves it null.
        details = new JSONObject();
        result = 0;
        errorText = "";
    }

    /**
     * A column missing from the cursor (index -1) leaves its field at the Java default, not at the
     * no-arg constructor's values. A details value that is not valid JSON text makes the
     * JSONObject constructor throw.
     */
    public UploadRecord(Cursor cursor) throws JSONException {
        int key = cursor.getColumnIndex(UploadColumns.COLUMN_ID);
        if (key >= 0) {
            id = cursor.getLong(key);
        }
        key = cursor.getColumnIndex(UploadColumns.COLUMN_LOCAL_FILE_PATH);
        if (key >= 0) {
            localFilePath = cursor.getString(key);
        }
        key = cursor.getColumnIndex(UploadColumns.COLUMN_MIME_TYPE);
        if (key >= 0) {
            mimeType = cursor.getString(key);
        }
        key = cursor.getColumnIndex(UploadColumns.COLUMN_CHECK_SHA1);
        if (key >= 0) {
            // Any nonzero value reads back as true, matching the 1 or 0 written by
            // toContentValues.
            checkSha1 = cursor.getInt(key) != 0;
        }
        key = cursor.getColumnIndex(UploadColumns.COLUMN_UPLOAD_TARGET);
        if (key >= 0) {
            uploadTarget = cursor.getString(key);
        }
        key = cursor.getColumnIndex(UploadColumns.COLUMN_CLOUD_RESOURCE_ID);
        if (key >= 0) {
            cloudResourceId = cursor.getString(key);
        }
        key = cursor.getColumnIndex(UploadColumns.COLUMN_CLOUD_FILE_URL);
        if (key >= 0) {
            cloudFileUrl = cursor.getString(key);
        }
        key = cursor.getColumnIndex(UploadColumns.COLUMN_TYPE);
        if (key >= 0) {
            type = cursor.getString(key);
        }
        key = cursor.getColumnIndex(UploadColumns.COLUMN_DETAILS);
        if (key >= 0) {
            details = new JSONObject(cursor.getString(key));
        }
        key = cursor.getColumnIndex(UploadColumns.COLUMN_RESULT);
        if (key >= 0) {
            result = cursor.getInt(key);
        }
        key = cursor.getColumnIndex(UploadColumns.COLUMN_ERROR_TEXT);
        if (key >= 0) {
            errorText = cursor.getString(key);
        }
    }

    public FileUploader getUploader (){
        return uploader;
    }

    /**
     * Writes every stored column except the two length counters; details goes in as JSON text.
     */
    public void toContentValues(ContentValues values) {
        values.put(UploadColumns.COLUMN_ID, id);
        values.put(UploadColumns.COLUMN_LOCAL_FILE_PATH, localFilePath);
        values.put(UploadColumns.COLUMN_MIME_TYPE, mimeType);
        values.put(UploadColumns.COLUMN_CHECK_SHA1, checkSha1 ? 1 : 0);
        values.put(UploadColumns.COLUMN_UPLOAD_TARGET, uploadTarget);
        values.put(UploadColumns.COLUMN_CLOUD_RESOURCE_ID, cloudResourceId);
        values.put(UploadColumns.COLUMN_CLOUD_FILE_URL, cloudFileUrl);
        values.put(UploadColumns.COLUMN_TYPE, type);
        values.put(UploadColumns.COLUMN_DETAILS, details.toString());
        values.put(UploadColumns.COLUMN_RESULT, result);
        values.put(UploadColumns.COLUMN_ERROR_TEXT, errorText);
    }

    public void setUploader(FileUploader uploader) {
        this.uploader = uploader;
    }

    /**
     * File.length gives 0 for a missing file, so with an empty cloudFileUrl the progress then
     * reads 0.
     */
    public void refreshFileLength() {
        File file = new File(localFilePath);
        fileLength = file.length();

        //通过file获取上传的文件的信息（已经上传的信息）
        UploadInfo cloudInfo = uploader.getUploadInfo(file);
        // Without upload info, a stored URL means the upload already finished, so uploadedLength
        // becomes the full length; otherwise nothing counts as sent.
        if (cloudInfo != null) {
            uploadedLength = cloudInfo.getUploadedLength();
        } else {
            if (TextUtils.isEmpty(cloudFileUrl)) {
                uploadedLength = 0;
            } else {
                uploadedLength = fileLength;
            }
        }
    }

    /**
     * Any stored URL counts as 100. Otherwise, for example, 250 of 1000 bytes gives 250 * 100 /
     * 1000 = 25; multiplying first, in long arithmetic, keeps whole-number precision without int
     * overflow.
     */
    public int getProgress() {
        if (TextUtils.isEmpty(cloudFileUrl)) {
            if (fileLength == 0) {
                return 0;
            }
            return (int) (uploadedLength * 100 / fileLength);
        } else {
            return 100;
        }
    }

    /**
     * Called immediately before the UploadRecord is saved.
     */
    public void onBeforeSave() {
    }
}
