/*
 * Click listener that, on any click, calls updateSexOnServer on the held profile-completion
 * activity.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final PPLCompleteInfoActivity activity;

    CancelClickListener(PPLCompleteInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateSexOnServer();
    }

}
