/*
 * Click listener on a wall row's comment action. It records a statistics action, then starts
 * FloatInputActivity for a result, with the character limit, title, button text and the wall item
 * packed into extras.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

/**
 * Opens the floating input to comment on a post, limited to 140 characters.
 */
class WallListCommentClickListener implements View.OnClickListener {
    final WallListAdapter adapter;
    final WallUtils$WallItemData item;

    WallListCommentClickListener(WallListAdapter wallListAdapter, WallUtils$WallItemData wallItemData) {
        this.adapter = wallListAdapter;
        this.item = wallItemData;
    }

    @Override
    public void onClick(View view) {
        // The statistic uses the static WallListActivity.sInstance as its context, independent of
        // adapter.activity.
        MiliaoStatistic.recordAction(WallListActivity.sInstance, 2015);
        Intent intent = new Intent(adapter.activity, FloatInputActivity.class);
        intent.putExtra("extra_char_limit", WallListActivity.MAX_CHAR_LIMIT);
        intent.putExtra("extra_title", adapter.activity.getString(R.string.wall_comment_input_title));
        // The item travels with the request so the result for request code 6 knows which post it
        // belongs to.
        intent.putExtra("result_wall_item_data", item);
        intent.putExtra("extra_btn_text", adapter.activity.getString(R.string.publish));
        // The button controlled by this flag stays hidden for wall comments.
        intent.putExtra("extra_is_sina_btn_visible", false);
        // startActivityForResult is called on the adapter's activity, so the typed comment comes
        // back to that activity's onActivityResult under REQUEST_COMMENT.
        adapter.activity.startActivityForResult(intent, WallListActivity.REQUEST_COMMENT);
    }
}
