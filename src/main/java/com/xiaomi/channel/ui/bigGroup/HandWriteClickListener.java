/*
 * Opens the handwriting screen from the OpenAppDialog after checking external storage. The dialog
 * is dismissed on every path. A shared or unavailable SD card, and a full SD card, each end in a
 * short toast. Only when both checks pass does it record statistic 2039 and start
 * HandWriteActivity for a result.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.ui.HandWriteActivity;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class HandWriteClickListener implements android.view.View.OnClickListener {
	final OpenAppDialog dialog;
	final MucComposeMessageActivity activity;
	HandWriteClickListener(final MucComposeMessageActivity activity, final OpenAppDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(android.view.View v) {
        dialog.dismiss();
        // The shared or unavailable test runs before the full test, so a card that fails both
        // shows the first message.
        if (CommonUtils.isSdCardShared()
                || CommonUtils.isSdCardUnavailable()) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_when_send_handwriting), 0).show();
        } else if(CommonUtils.isSdCardFull()){
        	Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_is_full_when_capture_image), 0).show();
        }else{
        	MiliaoStatistic.recordAction(activity, 2039);
        	Intent intent = new Intent(activity, HandWriteActivity.class);
            // The result returns to the activity's onActivityResult with request code 3.
            activity.startActivityForResult(intent, 3);
        }
	}
}
