/*
 * Opens FloatInputActivity for writing a comment on one wall item. It passes the character limit,
 * title, button text, the item itself and extra_is_sina_btn_visible set to false.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

class WallCommentInputClickListener implements View.OnClickListener {
    final WallUtils$WallItemData item;
    final PersonalWallAdapter adapter;

    WallCommentInputClickListener(PersonalWallAdapter adapter, WallUtils$WallItemData item) {
        this.item = item;
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent =new Intent(this.adapter.activity, FloatInputActivity.class); 
        intent.putExtra("extra_char_limit", WallListActivity.MAX_CHAR_LIMIT);
        intent.putExtra("extra_title", this.adapter.activity.getString(R.string.wall_comment_input_title));
        intent.putExtra("result_wall_item_data", item);
        intent.putExtra("extra_btn_text", this.adapter.activity.getString(R.string.publish));
        intent.putExtra("extra_is_sina_btn_visible", false);
        // Started for result with request code 0, so the entered text comes back to the activity's
        // onActivityResult rather than to this listener.
        this.adapter.activity.startActivityForResult(intent, 0);
    }
}
