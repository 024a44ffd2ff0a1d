/*
 * Start button of the VoIP guide. It clears the first-VoIP preference so the guide counts as seen.
 * If a buddy account is set, it launches AudioCallActivity with that account and the remote IP,
 * codec and split-voice values. It closes the guide on every click.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.utils.PreferenceUtils;

class VoipGuideStartClickListener implements View.OnClickListener {

	final VoIPGuideActivity activity;

    VoipGuideStartClickListener(VoIPGuideActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View v) {
        PreferenceUtils.putBoolean2(activity.getBaseContext(), "is_first_voip", false);
        // With an empty or null buddy account, the guide just closes and no call starts.
        if (!TextUtils.isEmpty(this.activity.buddyAccount)) {
            Intent intent = new Intent(activity.getBaseContext(), AudioCallActivity.class);
            intent.putExtra("buddy_account", this.activity.buddyAccount);
            intent.putExtra("remote_public_ip", this.activity.remotePublicIp);
            intent.putExtra("remote_codec", this.activity.remoteCodec);
            intent.putExtra("extra_remote_is_split_voice", this.activity.remoteSplitVoice);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
