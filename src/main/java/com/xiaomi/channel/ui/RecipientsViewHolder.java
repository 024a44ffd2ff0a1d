/*
 * A plain holder with three public view fields and no behavior.
 */
package com.xiaomi.channel.ui;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Caches a row's child views so that bindView skips findViewById.
 */
class RecipientsViewHolder
{

    RecipientsViewHolder()
    {
    }

    public TextView nameView;
    public TextView numberView;
    public CheckBox checkBox;
}
