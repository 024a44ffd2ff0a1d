/*
 * Feeds the personal wall ListView from the activity's wallItems, plus one trailing status row
 * while more can load, a load is running or the last load failed. Data rows are inflated once,
 * given a view holder and rebound through WallUtils.bindItemView with listeners that hold this
 * adapter and the row's item. The status row is inflated fresh each time and shows either a
 * spinner or an error with a refresh icon. notifyDataSetChanged also toggles the empty-content
 * area in the activity's footer.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

class PersonalWallAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    final PersonalWallListActivity activity;
    

    /**
     * Only the inflater comes from context. All row data is read live from the activity, so the
     * adapter keeps no list of its own.
     */
    public PersonalWallAdapter(PersonalWallListActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The extra row is dropped only when all three flags are false. Example: 8 items while
        // isLoading is true gives 9, and 8 items that are not loading, have no more to load and
        // had no error give 8.
        return (!activity.canLoadMore && !activity.isLoading && !activity.hasMore) ?
                activity.wallItems.size() : activity.wallItems.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Positions at or past the list size are the status row, which has no item, so callers get
        // null there.
        if (i < activity.wallItems.size()) {
            return activity.wallItems.get(i);
        }
        // loading item
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (position < activity.wallItems.size()) {
            // a data row; a recycled loading row is not reused
            view = (convertView != null && convertView.findViewById(R.id.wall_reply_prog_bar) == null)
                    ? convertView : null;

            // A fresh view gets its holder stored under the key R.layout.wall_list_item, so the
            // plain tag stays free for the bound item set below.
            if (view == null) {
                view = inflater.inflate(R.layout.wall_list_item, parent, false);
                // The holder caches every child lookup once per inflated view, so rebinding a
                // recycled row makes no findViewById calls in this method.
                WallListActivity.ViewHolder holder = new WallListActivity.ViewHolder();
                holder.avatar = (SmartImageView) view.findViewById(R.id.wall_item_avatar);
                holder.nameText = (TextView) view.findViewById(R.id.wall_item_from);
                holder.contentText = (TextView) view.findViewById(R.id.wall_item_time);
                holder.timeText = (TextView) view.findViewById(R.id.separator_line);
                holder.likeButton = (TextView) view.findViewById(R.id.wall_item_like_cnt);
                holder.commentButton = (TextView) view.findViewById(R.id.wall_item_comment_cnt);
                holder.typeIcon = (ImageView) view.findViewById(R.id.wall_item_forward);
                holder.attachmentArea = view.findViewById(R.id.last_comment_area_ll);
                holder.commentCountText = (TextView) view.findViewById(R.id.last_comment_content_1);
                holder.likeCountText = (TextView) view.findViewById(R.id.last_comment_content_2);
                holder.replyCountText = (TextView) view.findViewById(R.id.wall_item_content);
                holder.nameCard = (BuddyNameView) view.findViewById(R.id.buddy_name_view);
                holder.footerArea = view.findViewById(R.id.wall_item_orig);
                holder.quoteText = (TextView) view.findViewById(R.id.wall_item_orig_content);
                holder.quoteTimeText = (TextView) view.findViewById(R.id.topic_address);
                holder.quoteSourceText = (TextView) view.findViewById(R.id.ori_topic_address);
                holder.imageRow = (LinearLayout) view.findViewById(R.id.like_avatar_area_ll);
                holder.actionRow = (LinearLayout) view.findViewById(R.id.like_avatars);
                holder.bottomSpace = view.findViewById(R.id.wall_item_att_img);
                holder.divider = view.findViewById(R.id.wall_audio_play_layout);
                holder.selectionArea = view.findViewById(R.id.orig_wall_item_att_image);
                holder.topSpace = view.findViewById(R.id.orig_wall_item_att_audio_play); 
                view.setTag(R.layout.wall_list_item, holder);
            }

            // The cast relies on wallItems holding only WallUtils$WallItemData. New listener
            // objects are made on every bind, each holding this adapter and this position's item,
            // so a recycled view never acts on the item it showed before.
            WallUtils$WallItemData item = (WallUtils$WallItemData) activity.wallItems.get(position);
            // store current data in convert view tag
            view.setTag(item);
            // bind wall item data
            WallUtils.bindItemView(
                view,
                this.activity,
                false,
                new WallItemDetailClickListener(this, item),
                null,
                new WallCommentInputClickListener(this, item),
                new WallItemActionListener(this, item),
                new WallRefreshClickListener(this),
                new WallImageLoadCallback(this, item),
                false,
                activity.audioPlayer,
                activity.imageLoader,
                activity.scrolling,
                Long.MAX_VALUE,
                activity.deferredBinder,
                1);
        } else {
            // last loading item
            view = inflater.inflate(R.layout.personal_wall_list_item_loading, parent, false);
            // The status row is inflated anew on every call and is never taken from convertView.
            ProgressBar loadingProgressBar = (ProgressBar) view.findViewById(R.id.wall_reply_prog_bar);
            ImageView refreshIcon = (ImageView) view.findViewById(R.id.wall_reply_refresh_err);
            TextView infoText = (TextView) view.findViewById(R.id.wall_reply_info);

            // isLoading wins over hasMore, so a running load shows the spinner even after an
            // earlier failure. hasMore alone shows the error text with the refresh icon. Otherwise
            // only canLoadMore is set, and the spinner shows too.
            if (activity.isLoading) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.GONE);
                infoText.setText(R.string.wall_loading);
            } else if (activity.hasMore) {
                loadingProgressBar.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.VISIBLE);
                infoText.setText(R.string.wall_load_err);
            } else {
                loadingProgressBar.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.GONE);
                infoText.setText(R.string.wall_loading);
            }
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The count is zero only when wallItems is empty and none of the three flags is set, so
        // the no-content area appears only once the wall is known to be empty.
        if (this.getCount() == 0) {
            this.activity.footerView.findViewById(R.id.no_content_display_area).setVisibility(View.VISIBLE);
        } else {
            this.activity.footerView.findViewById(R.id.no_content_display_area).setVisibility(View.GONE);
        }
    }

}
