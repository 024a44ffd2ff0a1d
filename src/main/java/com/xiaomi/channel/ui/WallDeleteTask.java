/*
 * Deletes a wall post in the background and reports the outcome with a toast. A post with no
 * remote id is removed straight from the wall provider by its local row id and always counts as
 * success. Any other post goes through WallUtils.deleteWall, and its boolean picks the message.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.providers.WallProvider;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel_mface.R;

class WallDeleteTask extends AsyncTask<Void, Void, Boolean> {

    final WallDeleteClickListener owner;

    WallDeleteTask(WallDeleteClickListener clickListener) {
        super();
        owner = clickListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean succeeded;

        // posts without a remote id only exist locally
        if (TextUtils.isEmpty(owner.remoteId)) {
            // Matches the one row whose _id equals the item's local id. The deleted-row count is
            // not checked, so removing zero rows still reports success.
            owner.activity.getContentResolver().delete(WallProvider.CONTENT_URI, "_id=?", new String[] {
                String.valueOf(owner.item.id)
            });
            succeeded = Boolean.valueOf(true);
        } else {
            succeeded = Boolean.valueOf(WallUtils.deleteWall(owner.remoteId, owner.activity));
        }
        return succeeded;
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        int messageRes;

        // onPostExecute runs on the main thread, which is where the Toast is shown.
        if (succeeded.booleanValue()) {
            messageRes = R.string.delete_wall_msg_succeeded;
        } else {
            messageRes = R.string.delete_wall_msg_failed;
        }
        Toast.makeText(owner.activity, messageRes, Toast.LENGTH_SHORT).show();
        super.onPostExecute(succeeded);
    }
}
