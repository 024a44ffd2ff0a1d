/*
 * Click handler that turns any view into a back key for the floating input dialog by calling its
 * onBackPressed.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final FloatInputDialog dialog;

    BackClickListener(FloatInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onBackPressed();
    }
}
