/*
 * Opens FloatInputActivity so the user can answer another person's comment. The target reply is
 * read from the clicked view's tag. replierName, captured when WallReplyAdapter built the row,
 * follows the reply-to-comment label in the hint text.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;
import com.xiaomi.channel_mface.R;

class ReplyToCommentClickListener implements View.OnClickListener {

    final WallReplyAdapter adapter;
    final String replierName;

    ReplyToCommentClickListener(WallReplyAdapter adapter, String replierName) {
        this.adapter = adapter;
        this.replierName = replierName;
    }

    public void onClick(View v) {
        WallUtils$WallReplyData replier = (WallUtils$WallReplyData) v.getTag();
        Intent intent = new Intent(this.adapter.activity, FloatInputActivity.class);
        // Input is capped at 140 characters and the Sina button is hidden. The target's account
        // and nickname travel as extras, and the result returns to the activity's onActivityResult
        // with request code 0.
        intent.putExtra("extra_char_limit", 140);
        intent.putExtra("extra_title", 
                this.adapter.activity.getString(R.string.wall_reply_other_comment));
        intent.putExtra(
                "extra_hint_text",
                this.adapter.activity.getString(R.string.wall_reply_other_comment)
                        + " "
                        + this.replierName);
        intent.putExtra("extra_btn_text",
                this.adapter.activity.getString(R.string.publish));
        intent.putExtra("extra_reply_comment_to", replier.account);
        intent.putExtra("extra_reply_comment_to_name", replier.nickname);
        intent.putExtra("extra_is_sina_btn_visible", false);
        this.adapter.activity.startActivityForResult(intent, 0);
    }
}
