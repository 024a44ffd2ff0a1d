/*
 * Connects the float input dialog to the feedback screen. Confirming submits the action id, and
 * cancelling with a non-empty id stores that id as the problem info.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;

import com.xiaomi.channel.common.controls.FloatInputDialog.OnFloatActionListener;

class FeedbackFloatActionListener implements OnFloatActionListener {

    final FeedBackActivity activity;

    FeedbackFloatActionListener(FeedBackActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(CharSequence actionId) {
        if (!TextUtils.isEmpty(actionId)) {
            activity.updateProblemInfo(actionId);
        }
    }

    @Override
    public void onConfirm(CharSequence actionId, int index) {
        // The index is ignored; only the action id is submitted.
        activity.submitFeedback(actionId);
    }
}
