/*
 * Runnable posted to the UI thread that reaches the profile completion activity through the
 * callback chain and refreshes its views.
 */
package com.xiaomi.channel.lbs;

class ProfileSignatureUiRefresher implements Runnable {
    final ProfileSignatureCallback callback;
    ProfileSignatureUiRefresher(ProfileSignatureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.parent.activity.refreshViews();
    }
}
