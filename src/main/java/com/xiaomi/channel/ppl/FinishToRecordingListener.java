/*
 * On click, if a gender is still needed, sets the static sGender to 1 and sends it to the server.
 * In every case it then closes the activity and opens the recording screen.
 */
package com.xiaomi.channel.ppl;

import android.content.Intent;
import android.view.View;

class FinishToRecordingListener implements View.OnClickListener {
    final PPLCompleteInfoActivity activity;

    FinishToRecordingListener(PPLCompleteInfoActivity completeInfoActivity) {
        this.activity = completeInfoActivity;
    }

    @Override
    public void onClick(View view) {
        if(PPLCompleteInfoActivity.sNeedSexInput) {
            PPLCompleteInfoActivity.sGender = 1 ; // 默认为女
            this.activity.updateSexOnServer();
        }
        activity.finish();
        Intent intent = new Intent(activity, PPLCompleteRecordingActivity.class);
        activity.startActivity(intent);
    }
}
