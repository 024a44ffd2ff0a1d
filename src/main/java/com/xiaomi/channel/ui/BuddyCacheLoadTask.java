/*
 * Initializes the buddy cache off the main thread. When that finishes, it opens XMTabActivity on
 * the main thread, passing the launcher's registerContainer pattern as startup_source, and then
 * closes the launcher with no transition animation.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.xiaomi.channel.caches.BuddyCache;

class BuddyCacheLoadTask extends AsyncTask<Void, Void, Void> {
    final ChannelLauncherActivity activity;

    BuddyCacheLoadTask(ChannelLauncherActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BuddyCache.initialize(activity.getApplicationContext());

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The pattern is read when the task finishes, not when it starts, so a value set during
        // loading is the one passed on.
        int startup_source =
                ChannelLauncherActivity.registerContainer.pattern;

        Intent intent = new Intent(activity, XMTabActivity.class);
        intent.putExtra("startup_source", startup_source);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        super.onPostExecute(result);
    }
}
