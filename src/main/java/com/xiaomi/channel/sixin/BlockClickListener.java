/*
 * Handles the block button of SixinComposeActivity. Without a network connection it only shows a
 * toast. Otherwise it opens a confirmation dialog whose positive button hands off to
 * ConfirmBlockListener, which starts the block task. The statistic is recorded when the dialog
 * opens, before the user picks a button.
 */
package com.xiaomi.channel.sixin;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class BlockClickListener implements View.OnClickListener {
	final SixinComposeActivity activity;

	BlockClickListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(!CommonUtils.isNetworkAvailable(this.activity)) {
			Toast.makeText(this.activity, R.string.search_fri_failed_network, Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder hmAlert = new AlertDialog.Builder(this.activity);
			hmAlert.setTitle(R.string.name_card_blacklist_block_title);
			hmAlert.setMessage(R.string.name_card_blacklist_block_msg);
			hmAlert.setPositiveButton(R.string.name_card_block_ok_btn_msg, new ConfirmBlockListener(this));
			// A null listener makes the cancel button just dismiss the dialog.
			hmAlert.setNegativeButton(R.string.name_card_cancel_btn_msg, null);
			hmAlert.show();
			MiliaoStatistic.recordAction(AppGlobals.getApplication(), 2262);
		}
	}
}
