/*
 * Cancels the owning WallItemLoadTask, allowing interruption, when its loading dialog is
 * cancelled, so AsyncTask runs onCancelled instead of onPostExecute.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class CancelWallLoadListener implements DialogInterface.OnCancelListener {
    final WallItemLoadTask owner;

    CancelWallLoadListener(WallItemLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel(true);
    }
}
