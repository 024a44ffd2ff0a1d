/*
 * Shows the activity's wall items in a list, one row per item. Each row is built once with a
 * holder for its child views. On every bind, the item is attached as the row's tag and
 * WallUtils.bindItemView fills the row. That call wires the click, comment, forward and image-load
 * callbacks and passes in the activity's audio controller, image loader, scroll state, latest post
 * time and deferred binder.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

class WallListAdapter extends BaseAdapter {
    final WallListActivity activity;
    /**
     * Built from the context passed in, which need not be the activity.
     */
    private LayoutInflater inflater = null;

    public WallListAdapter(WallListActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Unlike getItem, this reads wallItems without a null check, so the list must exist
        // whenever the list view asks for a count.
        return activity.wallItems.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list, or a position at or past the end, gives null rather than an exception.
        if (activity.wallItems == null || position >= activity.wallItems.size()) {
            return null;
        }
        return activity.wallItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed; position
        // 3 has id 3.
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // For a position at or past the list end, the given view, which may be null, is returned
        // unbound.
        if (position < activity.wallItems.size()) {
            if (view == null) {
                view = this.inflater.inflate(R.layout.wall_list_item, viewGroup, false);
                WallListActivity.ViewHolder viewHolder = new WallListActivity.ViewHolder();
                viewHolder.avatar = (SmartImageView) view.findViewById(R.id.wall_item_avatar);
                viewHolder.nameText = (TextView) view.findViewById(R.id.wall_item_from);
                viewHolder.contentText = (TextView) view.findViewById(R.id.wall_item_time);
                viewHolder.timeText = (TextView) view.findViewById(R.id.separator_line);
                viewHolder.likeButton = (TextView) view.findViewById(R.id.wall_item_like_cnt);
                viewHolder.commentButton = (TextView) view.findViewById(R.id.wall_item_comment_cnt);
                viewHolder.typeIcon = (ImageView) view.findViewById(R.id.wall_item_forward);
                viewHolder.attachmentArea = view.findViewById(R.id.last_comment_area_ll);
                viewHolder.commentCountText = (TextView) view.findViewById(R.id.last_comment_content_1);
                viewHolder.likeCountText = (TextView) view.findViewById(R.id.last_comment_content_2);
                viewHolder.replyCountText = (TextView) view.findViewById(R.id.wall_item_content);
                viewHolder.nameCard = (BuddyNameView) view.findViewById(R.id.buddy_name_view);
                viewHolder.footerArea = view.findViewById(R.id.wall_item_orig);
                viewHolder.quoteText = (TextView) view.findViewById(R.id.wall_item_orig_content);
                viewHolder.quoteTimeText = (TextView) view.findViewById(R.id.topic_address);
                viewHolder.quoteSourceText = (TextView) view.findViewById(R.id.ori_topic_address);
                viewHolder.imageRow = (LinearLayout) view.findViewById(R.id.like_avatar_area_ll);
                viewHolder.actionRow = (LinearLayout) view.findViewById(R.id.like_avatars);
                viewHolder.bottomSpace = view.findViewById(R.id.wall_item_att_img);
                viewHolder.divider = view.findViewById(R.id.wall_audio_play_layout);
                viewHolder.selectionArea = view.findViewById(R.id.orig_wall_item_att_image);
                viewHolder.topSpace = view.findViewById(R.id.orig_wall_item_att_audio_play);
                // The holder is stored under the layout id as its key, which leaves the plain tag
                // set below free for the item.
                view.setTag(R.layout.wall_list_item, viewHolder);
            }
            WallUtils$WallItemData wallItemData = activity.wallItems.get(position);
            view.setTag(wallItemData);
            // New listener and callback objects are made on every bind, each holding this adapter
            // and the current item. This way a recycled row never acts on the item it showed
            // before.
            WallUtils.bindItemView(view, activity, false, new WallItemClickListener(this, wallItemData), null, new WallListCommentClickListener(this, wallItemData), new WallListForwardClickListener(this, wallItemData), null, new ImageLoadCallback(this, wallItemData), false, activity.audioController, activity.imageLoader, activity.scrolling, activity.latestPostTime, activity.deferredBinder, 0);
        }
        return view;
    }
}
