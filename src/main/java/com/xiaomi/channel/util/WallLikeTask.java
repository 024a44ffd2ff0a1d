/*
 * Sends a like for a wall item off the UI thread. On success it updates the stored wall row and
 * the in-memory item, then calls the follow-up listener; a result of 2 shows a failure toast.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.providers.WifiMessage$Wall;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

class WallLikeTask extends AsyncTask<Void, Void, Integer> {
    final WallLikeClickListener parent;

    WallLikeTask(WallLikeClickListener parent) {
        this.parent = parent;
    }

    protected Integer doLike(Void... params) {
        // 0 means success. Only 0 and 2 are handled below; any other code changes nothing and
        // shows nothing.
        int res = WallUtils.doLike(parent.wallItem.posterId, parent.wallItem.postTime, parent.context);
        if (res == 0) {
            WifiMessage$Wall.increaseCountColumn(1, "like_count", parent.wallItem.actId, parent.context);
            // Each like avatar entry is "photoUrl;accountId", built from the buddy's photo URL and
            // the current account id.
            String likeAvatarUrl = WifiMessage$Buddy.getPhotoUrlById(parent.buddyId, parent.context)
                    + ";" + XiaoMiAccount.getInstance(parent.context).getAccountId();
            WifiMessage$Wall.appendLikeAvatar(likeAvatarUrl, parent.wallItem.actId, parent.context);
            WifiMessage$Wall.updateColumn("like_status", parent.wallItem.actId,
                                          String.valueOf(1), parent.context);

            // The in-memory item is changed here on the background thread to match the stored row.
            parent.wallItem.liked = true;
            parent.wallItem.likeCount++;
            if (TextUtils.isEmpty(parent.wallItem.likeAvatarUrls)) {
                parent.wallItem.likeAvatarUrls = likeAvatarUrl;
            } else {
                // Entries are joined with ";", so "a;1" plus "b;2" gives "a;1;b;2".
                parent.wallItem.likeAvatarUrls = parent.wallItem.likeAvatarUrls + ";" + likeAvatarUrl;
            }
        }
        return res;
    }

    protected void onLikeResult(Integer result) {
        if (result == 2) {
            Toast.makeText(parent.context, R.string.wall_do_like_failure, Toast.LENGTH_SHORT)
                 .show();
        } else if (result == 0 && parent.listener != null) {
            // The follow-up listener gets a null view, so it must not rely on its argument.
            parent.listener.onClick(null);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return doLike(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onLikeResult(result);
    }
}
