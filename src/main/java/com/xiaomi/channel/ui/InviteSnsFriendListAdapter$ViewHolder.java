package com.xiaomi.channel.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches an sns friend row's child views and the action button's drawables and text, so recycled
 * rows skip findViewById and resource lookups.
 */
class InviteSnsFriendListAdapter$ViewHolder {
    final InviteSnsFriendListAdapter adapter;

    public TextView nameView;
    public TextView nicknameView;
    public ImageView iconView;
    public View actionView;
    public TextView actionTextView;
    public Drawable addDrawable;
    public Drawable sixinDrawable;
    public Drawable phoneDrawable;
    public String inviteText;

    InviteSnsFriendListAdapter$ViewHolder(InviteSnsFriendListAdapter adapter) {
        this.adapter = adapter;
    }
}
