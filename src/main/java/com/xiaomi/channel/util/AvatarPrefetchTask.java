/*
 * Walks every avatar name from AvatarFixer.listBuddyAvatars in the background. For each buddy it
 * fetches the detail and loads every photo into WebImageCache in three forms: as given, scaled and
 * original. After each buddy it publishes "i/total", which is shown on the listener's button on
 * the UI thread. When done, the button returns to its download-all label. A buddy whose detail is
 * null still advances the counter.
 */
package com.xiaomi.channel.util;

import android.os.AsyncTask;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

/**
 * Background task that downloads all buddy avatars into the image loader's cache
 */
class AvatarPrefetchTask extends AsyncTask<Void, String, Void> {
    final AvatarFixerClickListener listener;

    AvatarPrefetchTask(AvatarFixerClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final ArrayList<String> photoList = AvatarFixer.listBuddyAvatars(listener.dialog.activity);
        final int total = photoList.size();
        int i = 0;
        for (String avatarName : photoList) {
            BuddyEntry buddyEntry = new BuddyEntry();
            // Only accountId is filled in, because the entry exists just to key the detail fetch.
            buddyEntry.accountId = avatarName;
            final BuddyEntryDetail detail =
                    (BuddyEntryDetail) BuddyDetailFetcher.fetchBuddyDetail(buddyEntry, 0L, true).first;
            if (detail != null) {
                for (String photo : detail.getPhotos()) {
                    String scalePhotoUrl = PhotoNameUtil.getScaledPhotoUrl(photo);
                    String orignalPhotoUrl = PhotoNameUtil.getOriginalPhotoUrl(photo);
                    // The returned bitmaps are discarded; the three calls only populate the cache
                    // for each URL form of the photo.
                    com.loopj.android.image.WebImageCache.getBitmap(listener.dialog.activity, 
                            photo, null);
                    com.loopj.android.image.WebImageCache.getBitmap(listener.dialog.activity,
                            scalePhotoUrl, null);
                    com.loopj.android.image.WebImageCache.getBitmap(listener.dialog.activity, 
                            orignalPhotoUrl, null);
                }
            }
            // Pre-increment makes the first report "1/total", so for 5 buddies the button shows
            // 1/5 through 5/5.
            publishProgress(String.valueOf(++i) + "/" + String.valueOf(total));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        resetButtonText(result);
    }

    protected void resetButtonText(Void result) {
        // Runs on the UI thread after doInBackground returns, restoring the original label.
        listener.button.setText(R.string.download_all_avatars);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        showProgress(progress);
    }

    protected void showProgress(String... progress) {
        // Only the first string is shown, since publishProgress sends exactly one per call.
        listener.button.setText(progress[0]);
    }
}
