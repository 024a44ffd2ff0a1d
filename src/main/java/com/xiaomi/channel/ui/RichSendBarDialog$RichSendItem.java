package com.xiaomi.channel.ui;

import android.view.View;

/**
 * One entry of the rich-send bar: its icon, its title and what a tap on it does.
 */
public class RichSendBarDialog$RichSendItem {
    public int iconResId;
    public CharSequence title;
    public View.OnClickListener clickListener;

    public RichSendBarDialog$RichSendItem(int iconResId, CharSequence title, View.OnClickListener clickListener) {
        this.iconResId = iconResId;
        this.title = title;
        this.clickListener = clickListener;
    }
}
