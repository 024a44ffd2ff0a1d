/*
 * Click listener whose every click calls updateSexOnServer on the held activity, the same action
 * the cancel listener takes.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final PPLCompleteInfoActivity activity;

    ConfirmClickListener(PPLCompleteInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateSexOnServer();
    }

}
