package com.xiaomi.channel.ui;

import android.view.View;

/**
 * One "complete your profile" prompt of the conversation list header: its picture, title,
 * summary and button text, and what a click on it does.
 */
public class ConversationTitleBar$CompletePersonalInfoItem {
    final int imageRes;
    final int titleRes;
    final int summaryRes;
    final int btnRes;
    final View.OnClickListener clickListener;

    ConversationTitleBar$CompletePersonalInfoItem(int imageRes, int titleRes, int summaryRes, int btnRes,
            View.OnClickListener clickListener) {
        this.imageRes = imageRes;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.btnRes = btnRes;
        this.clickListener = clickListener;
    }
}
