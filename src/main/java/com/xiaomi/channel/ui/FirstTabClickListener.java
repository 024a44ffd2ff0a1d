/*
 * Switches the picker to the tab type in slot 0 of mSelectedTabs. mSelectedTabType is set first so
 * that updateButtons and setupAdapter both see the new tab.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class FirstTabClickListener implements android.view.View.OnClickListener
{

    FirstTabClickListener(RecipientsSelectActivity recipientsSelectActivity) {
        this.activity = recipientsSelectActivity;
    }

    @Override
    public void onClick(View v) {
        activity.mSelectedTabType = activity.mSelectedTabs[0];
        activity.updateButtons();
        activity.setupAdapter();
    }

    final RecipientsSelectActivity activity;
}
