/*
 * Records statistic 2351, closes the conversation list and opens the recording screen.
 */
package com.xiaomi.channel.ppl;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class RecordingClickListener implements View.OnClickListener {
	final PPLConversationActivity activity;
	
	RecordingClickListener( PPLConversationActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		MiliaoStatistic.recordStatistic(activity, 2351);
		// finish only schedules the close, so this activity can still call startActivity right
		// after.
		activity.finish();
		Intent i = new Intent(activity, PPLCompleteRecordingActivity.class);
		activity.startActivity(i);
	}
}
