/*
 * Provides a SettingCallback whose onComplete ignores the result, whether it succeeded or failed.
 * The controller reference it holds is never read.
 */
package com.xiaomi.channel.lbs;

import com.xiaomi.channel.sync.SettingCallback;

class EmptyLoadingCallback implements SettingCallback {
    final NearbyLoadingController controller;

    EmptyLoadingCallback(NearbyLoadingController controller) {
        this.controller = controller;
    }

    @Override
    public void onComplete(boolean isSuccess) {
    }
}
