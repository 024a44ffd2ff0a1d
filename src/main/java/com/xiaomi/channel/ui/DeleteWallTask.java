/*
 * Deletes the wall item shown by WallDetailActivity and closes the screen on success.
 * doInBackground removes only the local WallProvider row when the item has no actId, and otherwise
 * calls the server through WallUtils.deleteWall. onPostExecute then sets the activity's isDeleted
 * flag and shows a toast; on success it also sets the result intent and finishes.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.providers.WallProvider;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel_mface.R;

class DeleteWallTask extends AsyncTask<Void, Void, Boolean> {

    final DeleteWallPositiveListener confirmListener;

    DeleteWallTask(DeleteWallPositiveListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    protected Boolean deleteWall(Void[] params) {

        // Starts true, so the local-only path always reports success.
        Boolean result = true;
        // Without a server-side wall id only the local record can be removed
        if (TextUtils.isEmpty(this.confirmListener.deleteWallListener.activity.wallItem.actId)) {
            // The local row is removed by its _id, and only when fromType is 1.
            if (this.confirmListener.deleteWallListener.activity.fromType == 1) {
                this.confirmListener.deleteWallListener.activity.getContentResolver().delete(
                        WallProvider.CONTENT_URI, "_id=?",
                        new String[] {
                                String
                                        .valueOf(this.confirmListener.deleteWallListener.activity.wallItem.id)
                        });
            }
            this.confirmListener.deleteWallListener.activity.isDeleted = true;
        } else {
            result = WallUtils.deleteWall(
                    this.confirmListener.deleteWallListener.activity.wallItem.actId,
                    this.confirmListener.deleteWallListener.activity);
        }

        return result;
    }

    /**
     * Runs on the UI thread. setResultIntent comes before finish so the result is in place when
     * the activity closes. On failure isDeleted is reset to false and the screen stays open.
     */
    protected void handleDeleteResult(Boolean result) {
        if (result) {
            this.confirmListener.deleteWallListener.activity.isDeleted = true;
            Toast.makeText(this.confirmListener.deleteWallListener.activity,
                    R.string.delete_wall_msg_succeeded, Toast.LENGTH_SHORT).show();

            this.confirmListener.deleteWallListener.activity.setResultIntent();
            this.confirmListener.deleteWallListener.activity.finish();
        } else {
            this.confirmListener.deleteWallListener.activity.isDeleted = false;
            CommonUtils.showToast(this.confirmListener.deleteWallListener.activity
                    .getString(R.string.delete_wall_msg_failed),
                    this.confirmListener.deleteWallListener.activity);
        }

        super.onPostExecute(result);
    }

    protected Boolean doInBackground(Void[] params) {
        return deleteWall(params);
    }

    protected void onPostExecute(Boolean deleted) {
        handleDeleteResult(deleted);
    }
}
