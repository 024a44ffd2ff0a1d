/*
 * On click, toggles the speaker route, then relabels the hands-free control and swaps its top icon
 * according to voipDataModel.videoEnabled.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel_mface.R;

class GroupVoipHandsfreeClickListener implements View.OnClickListener {
	final ComposeMessageActivity activity;
	
	GroupVoipHandsfreeClickListener(ComposeMessageActivity $activity) {
		activity = $activity;
		
	}
	
	@Override
	public void onClick(View v) {
        AudioCallUtils.toggleSpeakerRouteAgain(activity.appContext);
        // One videoEnabled check chooses both the text and the drawable, so label and icon stay
        // paired. VoipBarVisibilityRunnable uses the same pairing when it shows the bar.
        activity.handsFreeText.setText(activity.voipDataModel.videoEnabled
                ? R.string.group_voip_handson : R.string.group_voip_handsfree);
        activity.handsFreeText.setCompoundDrawablesWithIntrinsicBounds(0,
                activity.voipDataModel.videoEnabled
                        ? R.drawable.group_chat_icon_listening_2 : R.drawable.group_chat_icon_listening,
                0, 0);
    }
}
