/*
 * Switches the picker to the tab type in slot 1 of mSelectedTabs, then refreshes the buttons and
 * rebuilds the adapter for that tab.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class SecondTabClickListener implements android.view.View.OnClickListener
{

    SecondTabClickListener(RecipientsSelectActivity recipientsSelectActivity) {
        this.activity = recipientsSelectActivity;
    }

    @Override
    public void onClick(View v) {
        activity.mSelectedTabType = activity.mSelectedTabs[1];
        activity.updateButtons();
        activity.setupAdapter();
    }

    final RecipientsSelectActivity activity;
}
