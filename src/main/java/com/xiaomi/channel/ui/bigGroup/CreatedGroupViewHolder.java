/*
 * Holds the avatar, name and member-count views of one created-group row, so CreatedGroupAdapter
 * can reuse them from the row's tag.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

class CreatedGroupViewHolder {
    final CreatedGroupAdapter adapter;

    public SmartImageView avatar;

    public TextView nameView;

    public TextView memberNumView;
    
    CreatedGroupViewHolder(CreatedGroupAdapter adapter) {
        super();
        this.adapter = adapter;
    }

}
