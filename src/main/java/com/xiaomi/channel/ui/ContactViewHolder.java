/*
 * Holder with no behavior: the constructor sets only adapter, so every view, drawable and label
 * field starts null until its users assign it.
 */
package com.xiaomi.channel.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of PhoneContactsAdapter, kept in the row's tag, with the label and
 * background of its invite button.
 */
class ContactViewHolder {
    TextView name;
    TextView nickname;
    ImageView icon;
    View actionButton;
    TextView actionText;
    Drawable actionBackground;
    String actionLabel;
    /**
     * Back reference to the owning adapter, fixed at construction.
     */
    final PhoneContactsAdapter adapter;

    ContactViewHolder(PhoneContactsAdapter adapter) {
        this.adapter = adapter;
    }
}
