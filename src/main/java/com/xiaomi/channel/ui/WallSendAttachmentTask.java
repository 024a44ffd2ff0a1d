package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Wall;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Att;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WallProvider;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.WallUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * Saves an attachment, adds a local wall post unless resending, uploads it and then posts it or
 * marks it failed.
 */
class WallSendAttachmentTask extends AsyncTask<Void, Void, Void> {

    final WallListActivity activity;
    final String filePath;
    final boolean isResend;
    final int mediaType;
    final long msgId;
    final String text;
    final int type;

    WallSendAttachmentTask(WallListActivity wallListActivity, int i, String s, int j, boolean flag, String s1, long l) {
        super();
        activity = wallListActivity;
        type = i;
        filePath = s;
        mediaType = j;
        isResend = flag;
        text = s1;
        msgId = l;
    }

    @Override
    protected Void doInBackground(Void... avoid) {
        // One timestamp serves as the new post's key, its time and the time sent to postWall.
        long l = System.currentTimeMillis();
        Attachment attachment = null;
        long l1 = 0L;
        NetworkTaskInfo networktaskinfo = null;

        try {
            String as[];

            if (false) {
                throw new JSONException("");
            }
            as = AttachmentUtil.resolveFilePaths(type, filePath);
            // With no resolved paths the task stops before anything is written or the list is
            // refreshed.
            if (as == null) {
                MyLog.error((new StringBuilder()).append("failed to get the attachment info: 3").append(filePath).toString());
                return null;
            }
            File file = new File(as[0]);
            String name = file.getName();
            // as[0] is the local file path whose name and length are stored, and as[1] is passed
            // as the first field.
            attachment = new Attachment(as[1], name, null, as[0], file.length(), 0, mediaType);
            MLCommonUtils.processAttachment(attachment, type, 1);
            WifiMessage$Att.insertAttachment(attachment, activity);
            // A resend reuses the existing row id instead of inserting a new post.
            if (!isResend) {
                l1 = WifiMessage$Wall.insertWallPost(String.valueOf(l), l, text, attachment.attachmentId, BuddyCache.getSelfId(activity), "", "", "", "", "", 1, 0, 0, 0, "", "", "", "", activity.forwardSourceTag, activity.forwardSourceExtra, activity);
            } else {
                l1 = msgId;
            }
            networktaskinfo = AttachmentUtils.uploadAttachment(activity, new String[] { "wall" }, attachment, null);
        } catch (IOException ioexception) {
            MyLog.logException(ioexception);
            networktaskinfo = null;
        } catch (JSONException jsonexception) {
            MyLog.logException(jsonexception);
            networktaskinfo = null;
        }
        // Refreshes the list before posting, so the new local row appears while the upload result
        // is handled.
        publishProgress((Void[]) null);
        if (networktaskinfo != null) {
            boolean flag = WifiMessage$Buddy.getOwnerDetailFromContext(activity).entry.getExternalIdSettings().isBound("SINA_WEIBO");
            String s = SmileyParser.getInstance().replaceSymbols(text, 1).toString();
            // Bit 1 of syncSinaFlag, together with a Sina Weibo binding, allows sharing to Weibo.
            if (flag && (activity.syncSinaFlag & 1) != 0) {
                // 8 shares an image, 9 shares audio
                if (MediaTypeChecker.isImage(type)) {
                    activity.getWallTypeLabelRes(8, s, networktaskinfo.host, networktaskinfo.path);
                } else if (MediaTypeChecker.isAudio(type)) {
                    activity.getWallTypeLabelRes(9, s, networktaskinfo.host, networktaskinfo.path);
                }
            }
            // The uploaded host is saved as the thumbnail and resource id.
            attachment.thumbnail = networktaskinfo.host;
            WifiMessage$Sms.updateResourceId(attachment.attachmentId, attachment.thumbnail, activity);
            WallUtils.postWall(activity, s, l1, networktaskinfo, 0.0D, 0.0D, l, activity.atTargets);
        } else {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("status", Integer.valueOf(3));
            activity.getContentResolver().update(WallProvider.CONTENT_URI, contentvalues, "_id=?", new String[] {
                String.valueOf(l1)
            });
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void void1) {
        activity.wallAdapter.notifyDataSetChanged();
        super.onPostExecute(void1);
    }

    @Override
    protected void onProgressUpdate(Void... avoid) {
        activity.wallAdapter.notifyDataSetChanged();
        super.onProgressUpdate(avoid);
    }
}
