/*
 * When the signature dialog returns, this callback posts a refresher to the UI thread so the views
 * redraw; the returned value itself is ignored.
 */
package com.xiaomi.channel.lbs;

import com.xiaomi.channel.common.namecard.ResultCallback;

class ProfileSignatureCallback implements ResultCallback {
    final ProfileSignatureNameCardListener parent;
    ProfileSignatureCallback(ProfileSignatureNameCardListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(String value) {
        parent.activity.runOnUiThread(new ProfileSignatureUiRefresher(this));
    }
}
