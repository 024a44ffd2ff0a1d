/*
 * Holds a local-friend row's checkbox and two text views, so binding can skip repeated view
 * lookups.
 */
package com.xiaomi.channel.ui;

import android.widget.CheckBox;
import android.widget.TextView;

class LocalFriendViewHolder {
    public CheckBox checkBox;
    public TextView name;
    public TextView number;
}
