/*
 * On a dialog click, records a statistic action, finishes the compose activity and opens
 * PPLCompleteRecordingActivity with its static hasPendingError flag set.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.channel.util.MiliaoStatistic;

final class OpenRecordingDialogListener implements
        android.content.DialogInterface.OnClickListener {

    private final PPLComposeActivity activity;

    OpenRecordingDialogListener(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MiliaoStatistic.recordAction(activity, 2349);

        activity.finish();
        Intent pplIntent = new Intent(activity, PPLCompleteRecordingActivity.class);
        // The flag is static rather than an intent extra. It is set before startActivity so it is
        // already true when the new activity starts.
        PPLCompleteRecordingActivity.hasPendingError = true;
        activity.startActivity(pplIntent);
    }

}
