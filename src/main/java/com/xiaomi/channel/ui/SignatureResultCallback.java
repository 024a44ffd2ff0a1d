/*
 * Receives the text entered in the signature dialog and hands it to a SignatureTextUpdater through
 * runOnUiThread. That call runs the updater at once when already on the UI thread and queues it
 * otherwise.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;

import com.xiaomi.channel.common.namecard.ResultCallback;

class SignatureResultCallback implements ResultCallback {
    final SignatureEditClickListener owner;

    SignatureResultCallback(SignatureEditClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String text) {
        ((Activity) owner.activity.context).runOnUiThread(new SignatureTextUpdater(this, text));
    }

}
