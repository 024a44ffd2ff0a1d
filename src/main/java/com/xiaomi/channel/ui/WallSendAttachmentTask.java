/*
 * Sends a wall post with an attached file in the background. It resolves the file paths, stores an
 * attachment record, and inserts a new local wall row unless it is resending msgId. It then
 * uploads the file. On success it writes the upload location back and posts the entry; on failure
 * it marks the row with status 3. The adapter is refreshed once after the upload attempt and again
 * when the task ends, so the list redraws at both points.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Wall;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WallProvider;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.WallUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

class WallSendAttachmentTask extends AsyncTask<Void, Void, Void> {

    final WallListActivity activity;
    final String filePath;
    final boolean isResend;
    /**
     * Passed to the Attachment constructor as its last argument.
     */
    final int height;
    /**
     * Local wall row id that a resend uses instead of inserting a new row.
     */
    final long msgId;
    final String text;
    final int type;

    WallSendAttachmentTask(WallListActivity wallListActivity, int type, String filePath, int height, boolean isResend, String text, long msgId) {
        super();
        activity = wallListActivity;
        this.type = type;
        this.filePath = filePath;
        this.height = height;
        this.isResend = isResend;
        this.text = text;
        this.msgId = msgId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // One timestamp serves as the new row's string key, its post time and the time sent to
        // postWall, so all three agree.
        long now = System.currentTimeMillis();
        Attachment attachment = null;
        // Stays 0 until a row is inserted or taken from msgId; the status-3 update below targets
        // this id.
        long wallRowId = 0L;
        NetworkTaskInfo uploadInfo = null;

        try {
            String filePaths[];

            if (false) {
                throw new JSONException("");
            }
            filePaths = AttachmentUtil.resolveFilePaths(type, filePath);
            // A null result ends the task before any row is inserted or any upload starts.
            // onPostExecute still runs and refreshes the adapter.
            if (filePaths == null) {
                MyLog.error((new StringBuilder()).append("failed to get the attachment info: 3").append(filePath).toString());
                return null;
            }
            File file = new File(filePaths[0]);
            String name = file.getName();
            // filePaths[0] is the local file path whose name and length are stored, and filePaths[1] is passed
            // as the first field.
            attachment = new Attachment(filePaths[1], name, null, filePaths[0], file.length(), 0, height);
            MLCommonUtils.processAttachment(attachment, type, 1);
            WifiMessage.Att.insertAttachment(attachment, activity);
            // A resend reuses the existing row, so the post is not duplicated.
            if (!isResend) {
                wallRowId = WifiMessage$Wall.insertWallPost(String.valueOf(now), now, text, attachment.attachmentId, BuddyCache.getSelfId(activity), "", "", "", "", "", 1, 0, 0, 0, "", "", "", "", activity.forwardSourceTag, activity.forwardSourceExtra, activity);
            } else {
                wallRowId = msgId;
            }
            // The upload comes after the row exists, so a failed upload leaves a row that the
            // failure branch can mark.
            uploadInfo = AttachmentUtils.uploadAttachment(activity, new String[] { "wall" }, attachment, null);
        } catch (IOException ioexception) {
            MyLog.logException(ioexception);
            uploadInfo = null;
        } catch (JSONException jsonexception) {
            MyLog.logException(jsonexception);
            uploadInfo = null;
        }
        // Triggers onProgressUpdate on the main thread, redrawing the list before the post request
        // is made.
        publishProgress((Void[]) null);
        if (uploadInfo != null) {
            // Sharing happens only when the owner has an external id bound under SINA_WEIBO and
            // bit 0 of syncSinaFlag is set. For example, a flag of 3 shares and a flag of 2 does
            // not.
            boolean sinaBound = WifiMessage$Buddy.getOwnerDetailFromContext(activity).entry.getExternalIdSettings().isBound("SINA_WEIBO");
            // The symbol-replaced text is used both for the shared post and for postWall.
            String postText = SmileyParser.getInstance().replaceSymbols(text, 1).toString();
            if (sinaBound && (activity.syncSinaFlag & 1) != 0) {
                // 8 shares an image, 9 shares audio
                if (MediaTypeChecker.isImage(type)) {
                    activity.getWallTypeLabelRes(8, postText, uploadInfo.host, uploadInfo.path);
                } else if (MediaTypeChecker.isAudio(type)) {
                    activity.getWallTypeLabelRes(9, postText, uploadInfo.host, uploadInfo.path);
                }
            }
            // The upload host is kept as the attachment's thumbnail and written back as its
            // resource id before postWall sends the post with the upload info.
            attachment.thumbnail = uploadInfo.host;
            WifiMessage$Sms.updateResourceId(attachment.attachmentId, attachment.thumbnail, activity);
            WallUtils.postWall(activity, postText, wallRowId, uploadInfo, 0.0D, 0.0D, now, activity.atTargets);
        } else {
            ContentValues values = new ContentValues();
            // Status 3 marks the row as failed; the context menu offers retry on the user's own
            // posts in this state.
            values.put("status", Integer.valueOf(3));
            activity.getContentResolver().update(WallProvider.CONTENT_URI, values, "_id=?", new String[] {
                String.valueOf(wallRowId)
            });
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // onPostExecute runs on the main thread, so the adapter can be notified here.
        activity.wallAdapter.notifyDataSetChanged();
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Void... params) {
        activity.wallAdapter.notifyDataSetChanged();
        super.onProgressUpdate(params);
    }
}
