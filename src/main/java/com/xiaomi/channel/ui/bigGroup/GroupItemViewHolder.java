/*
 * Holds a group row's child views in the row's tag, so the adapter can rebind a recycled row
 * without finding them again.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

class GroupItemViewHolder {
    public SmartImageView avatar;
    public TextView memberCountView;
    public TextView nameView;
    public View shieldView;

    GroupItemViewHolder() {
    }
}
