/*
 * Uploads the activity's recorded audio attachment in the background behind a progress dialog,
 * then stores the attachment locally and sends a JSON description of it to PplManager as the voice
 * signature. The background step calls uploadAudioOnce at most twice, and each successful call
 * copies the response's extra and host into the attachment's extension and thumbnail. The
 * attachment object is shared with the activity and is changed on the background thread. The
 * result step shows a toast and refreshes the views. On success it may finish the activity and
 * open the recording screen, and on failure it deletes the local recording.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import org.json.JSONException;
import org.json.JSONObject;

class AudioUploadTask extends AsyncTask<Void, Void, Boolean> {

    final PPLCompleteInfoActivity activity;
    ProgressDialog progressDialog;
    /**
     * Holds the last upload response, and stays null until a call returns one.
     */
    NetworkTaskInfo result = null;

    AudioUploadTask(PPLCompleteInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = ProgressDialog.show(this.activity,
                null,
                this.activity.getString(R.string.ppl_uploading));
    }

    /**
     * Any exception from the upload, or a null response, counts as a failed attempt, and the
     * attachment is then left unchanged.
     */
    private boolean uploadAudioOnce() {
        try {
            result = AttachmentUtils.uploadAttachment(activity, new String[]{"200"},
                    this.activity.audioAttachment);
        } catch (Exception e) {
            return false;
        }

        boolean success = false;
        if (result != null) {
            success = true;
            this.activity.audioAttachment.extension = result.extra;
            this.activity.audioAttachment.thumbnail = result.host;
        }

        return success;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The post-decrement gives exactly two tries: the counter is checked at 2 (logs "try 1"),
        // at 1 (logs "try 2"), then at 0, which ends the loop.
        int tryDownloadCount = 2;
        boolean successOnce = false;
        while (tryDownloadCount-- > 0) {
            MyLog.verbose("upload kaichang audio,try " + (2 - tryDownloadCount));
            successOnce = uploadAudioOnce();
            if (successOnce) {
                break;
            }
        }
        if (!successOnce) {
            return false;
        }
        // An existing row is updated only when the id is non-zero and the row is still found.
        // Otherwise a new row is inserted and its id is saved under "ppl_att_id" for later runs.
        if (this.activity.audioAttachment.attachmentId != 0L &&
                AttachmentUtils.getAttachment(this.activity.audioAttachment.attachmentId,
                        this.activity) != null) {
            WifiMessage$Sms.updateAttachment(this.activity.audioAttachment, this.activity);
        } else {
            long attId =
                    WifiMessage.Att.insertAttachment(this.activity.audioAttachment, this.activity);
            MLPreferenceUtils.putLong2(this.activity, "ppl_att_id", attId);
        }

        String playSignUrl = null;
        JSONObject playSignUrlObject = new JSONObject();
        // The attachment is already saved at this point, so a JSON failure returns false but
        // leaves the local row in place.
        try {
            playSignUrlObject.put("ext", this.activity.audioAttachment.extension);
            playSignUrlObject.put("datasize", String.valueOf(this.activity.audioAttachment.size));
            playSignUrlObject.put("mimetype", this.activity.audioAttachment.url);
            playSignUrlObject.put("playtime",
                    String.valueOf(this.activity.audioAttachment.height));
            playSignUrl = playSignUrlObject.toString();
            PplManager.getInstance().updateVoiceSignUrl(this.activity, playSignUrl);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onUploaded(success);
    }

    /**
     * If the activity is finishing, it returns before dismissing the dialog or touching any view.
     */
    protected void onUploaded(Boolean success) {
        if (this.activity.isFinishing()) {
            return;
        }
        super.onPostExecute(success);
        if (this.activity.isFinishing()) {
            return;
        }
        this.progressDialog.dismiss();
        // success is a Boolean from doInBackground, which always returns a non-null value, so
        // unboxing here does not fail.
        if (success.booleanValue()) {
            Toast.makeText(this.activity,
                    this.activity.getString(R.string.ppl_complete_info_up_success),
                    1).show();
            // Moves on to recording only when both the avatar and the gender are non-empty;
            // otherwise the user stays here to finish the profile.
            if (!TextUtils.isEmpty(this.activity.buddyDetail.entry.photoUrl) &&
                    !TextUtils.isEmpty(this.activity.buddyDetail.entry.gender)) {
                this.activity.finish();
                Intent intent =
                        new Intent(this.activity, PPLCompleteRecordingActivity.class);
                this.activity.startActivity(intent);
            }
        } else {
            Toast.makeText(this.activity,
                    this.activity.getString(R.string.ppl_complete_info_up_fail),
                    1).show();
            // On failure the local recording file is removed through the activity.
            this.activity.deleteRecordFile();
        }
        // This runs on both outcomes, including after finish() has been called on success.
        this.activity.refreshViews();
    }
}
