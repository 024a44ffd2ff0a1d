package com.xiaomi.channel.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.xiaomi.channel.ui.ChannelLauncherActivity;
import com.xiaomi.channel_mface.R;

import java.io.File;

public class AvatarFixer$ClearAvatarCacheTask extends AsyncTask<Void, String, Void> {

    protected Activity activity;

    public AvatarFixer$ClearAvatarCacheTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Deletes every entry in the avatar directory; a failed delete is ignored.
     */
    protected Void doInBackground(Void... args) {

        // Got to run this in the background.
        File avatarDir = new File(AvatarFixer$FixAvatarsTask.AVATAR_DIR_PATH);
        if (avatarDir.exists() && avatarDir.isDirectory()) {

            File[] files = avatarDir.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                    // The count starts at 0, so the last update shows files.length - 1 out of
                    // files.length.
                    publishProgress(String.format("%d/%d", i, files.length));
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        showCacheClearedNotice(result);
    }

    @Override
    protected void onProgressUpdate(String... status) {
        showClearProgressNotice(status);
    }

    protected void showCacheClearedNotice(Void result) {

        Intent intent = new Intent(activity, ChannelLauncherActivity.class);

        // Same intent and arguments as the progress notice, so the final text follows the progress
        // updates.
        MLNotificationUtils.showMessageNotification(intent, activity, activity.getText(R.string.fixing_avatars),
                activity.getText(R.string.fix_avatars),
                activity.getText(R.string.fix_avatars_complete), false, false, 0, 3);
        
    }

    protected void showClearProgressNotice(String... args) {

        Intent intent = new Intent(activity, ChannelLauncherActivity.class);
        MLNotificationUtils.showMessageNotification(intent, activity, activity.getText(R.string.clearing_avatar_cache),
                activity.getText(R.string.fix_avatars), args[0], false, false,
                0, 3);
       
    }

}
