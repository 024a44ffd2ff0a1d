/*
 * Closes the recipient picker with RESULT_CANCELED and no result intent, so the caller receives no
 * selected recipients.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener
{

    CancelClickListener(RecipientsSelectActivity recipientsSelectActivity) {
        this.activity = recipientsSelectActivity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(RecipientsSelectActivity.RESULT_CANCELED);
        activity.finish();
    }

    final RecipientsSelectActivity activity;
}
