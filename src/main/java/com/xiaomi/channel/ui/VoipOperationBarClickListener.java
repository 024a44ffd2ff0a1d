/*
 * On click, switches the voip bar between expanded and collapsed by flipping
 * voipDataModel.autoGainEnabled and re-laying out the screen to match. VoipBarVisibilityRunnable
 * reads the same flag to rebuild this layout whenever the bar is shown.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.channel_mface.R;

class VoipOperationBarClickListener implements View.OnClickListener {
	final ComposeMessageActivity activity;
	
	VoipOperationBarClickListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onClick(View v) {
        View bar = activity.findViewById(R.id.voip_operation_bar);
        ViewGroup.LayoutParams params = bar.getLayoutParams();

        // The flag is flipped first, so every check below sees the new state. For example, false
        // becomes true, and the expanded branch runs.
        activity.voipDataModel.autoGainEnabled = !activity.voipDataModel.autoGainEnabled;
        activity.expandImageView.setVisibility(activity.voipDataModel.autoGainEnabled ? View.GONE : View.VISIBLE);
        if (!activity.voipDataModel.autoGainEnabled) {
            activity.messageList.setVisibility(View.VISIBLE);
            if (activity.messageAdapter == null || !activity.messageAdapter.isSelectionMode()) {
                if (activity.isCustomerServiceAllowed()) {
                    activity.bottomView.setVisibility(View.VISIBLE);
                }
            }

            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            activity.voipGridView.setVisibility(View.GONE);
            activity.expandVoipText.setText(R.string.group_voip_expand);
            activity.findViewById(R.id.expand_talk_container).setVisibility(View.GONE);
        } else {
            activity.bottomView.setVisibility(View.GONE);

            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            activity.voipGridView.setVisibility(View.VISIBLE);
            activity.expandVoipText.setText(R.string.group_voip_contract);
            // INVISIBLE, unlike GONE, keeps the message list's layout space while it is hidden.
            activity.messageList.setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.expand_talk_container).setVisibility(View.VISIBLE);
        }
        // Writing the params back is what applies the new height.
        bar.setLayoutParams(params);
	}
}
