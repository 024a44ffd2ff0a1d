package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;
import com.xiaomi.channel_mface.R;

/**
 * Opens the input screen to reply to another user's comment. The clicked view's tag must hold the
 * target reply.
 */
class ReplyToCommentClickListener implements View.OnClickListener {

    final WallReplyAdapter adapter;
    final String replierName;

    ReplyToCommentClickListener(WallReplyAdapter adapter, String paramString) {
        this.adapter = adapter;
        this.replierName = paramString;
    }

    public void onClick(View paramView) {
        WallUtils$WallReplyData replier = (WallUtils$WallReplyData) paramView.getTag();
        Intent localIntent = new Intent(this.adapter.activity, FloatInputActivity.class);
        // The reply text is limited to 140 characters.
        localIntent.putExtra("extra_char_limit", 140);
        localIntent.putExtra("extra_title", 
                this.adapter.activity.getString(R.string.wall_reply_other_comment));
        localIntent.putExtra(
                "extra_hint_text",
                this.adapter.activity.getString(R.string.wall_reply_other_comment)
                        + " "
                        + this.replierName);
        localIntent.putExtra("extra_btn_text",
                this.adapter.activity.getString(R.string.publish));
        localIntent.putExtra("extra_reply_comment_to", replier.account);
        localIntent.putExtra("extra_reply_comment_to_name", replier.nickname);
        localIntent.putExtra("extra_is_sina_btn_visible", false);
        // Request code 0 is how the activity receives the result of this screen.
        this.adapter.activity.startActivityForResult(localIntent, 0);
    }
}
