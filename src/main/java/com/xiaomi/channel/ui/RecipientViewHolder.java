/*
 * Caches the child views of one recipient row. RecipientSelectAdapter.newView stores it as the
 * row's tag so bindView can skip repeated lookups.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.namecard.BuddyNameView;

class RecipientViewHolder {
    public SmartImageView avatar;
    public BuddyNameView nameView;
    public TextView miidView;
    public CheckBox checkBox;
    public View scrollerBlank;

    RecipientViewHolder() {
    }
}
