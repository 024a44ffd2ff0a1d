/*
 * Launches the same comment input as WallCommentClickListener, with the same statistics event and
 * extras, except that it leaves out the extra_show_expression extra.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class WallCommentSimpleClickListener implements View.OnClickListener {

	final WallDetailActivity activity;

	WallCommentSimpleClickListener(WallDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MiliaoStatistic.recordEvent(activity, 
				2018);
		Intent replyIntent = new Intent(activity, FloatInputActivity.class);
		replyIntent.putExtra("extra_char_limit", WallListActivity.MAX_CHAR_LIMIT);
		replyIntent.putExtra("extra_title", 
				activity.getString(R.string.wall_comment_input_title));
		replyIntent.putExtra("extra_btn_text", 
				activity.getString(R.string.publish));
		replyIntent.putExtra("extra_is_sina_btn_visible", false);
		// Uses the same REQUEST_CODE_TEXT as the other comment button, so both buttons deliver
		// their text through one result path.
		activity.startActivityForResult(replyIntent, WallDetailActivity.REQUEST_CODE_TEXT);
	}
}
