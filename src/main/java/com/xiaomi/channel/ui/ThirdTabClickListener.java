/*
 * Switches to the third tab type, or to slot 1 when mSelectedTabs has only two entries, then
 * refreshes the buttons and the adapter.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ThirdTabClickListener implements android.view.View.OnClickListener
{

    ThirdTabClickListener(RecipientsSelectActivity recipientsSelectActivity) {
        this.activity = recipientsSelectActivity;
    }

    @Override
    public void onClick(View v) {
        // The fallback to slot 1 keeps a two-tab setup from indexing past the array; in that case
        // it selects the same tab as the second button.
        activity.mSelectedTabType = activity.mSelectedTabs.length == 2 ? activity.mSelectedTabs[1] : activity.mSelectedTabs[2];
        activity.updateButtons();
        activity.setupAdapter();
    }

    final RecipientsSelectActivity activity;
}
