package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.namecard.BuddyNameView;

/**
 * Caches a wall row's child views so an adapter can rebind a recycled row without looking each
 * view up again.
 */
public class WallListActivity$ViewHolder
{

    public SmartImageView avatar;
    public TextView nameText;
    public TextView timeText;
    public TextView likeButton;
    public TextView contentText;
    public TextView commentCountText;
    public ImageView typeIcon;
    public View bottomSpace;
    public TextView likeCountText;
    public TextView commentButton;
    public TextView quoteText;
    public BuddyNameView nameCard;
    public View topSpace;
    public TextView quoteTimeText;
    public TextView quoteSourceText;
    public TextView replyCountText;
    public LinearLayout imageRow;
    public LinearLayout actionRow;
    public View attachmentArea;
    public View footerArea;
    public View divider;
    public View selectionArea;

    public WallListActivity$ViewHolder()
    {
    }
}
