/*
 * Shows or hides the voip operation bar and lays out the screen around it. When shown,
 * autoGainEnabled chooses expanded mode: the bar fills the parent, the member grid and talk
 * container are visible, and the bottom view is hidden. Otherwise it uses collapsed mode: the bar
 * wraps its content, the grid and container are hidden, and the bottom view may return. The
 * hands-free label and icon are then set from videoEnabled. VoipOperationBarClickListener flips
 * the same flag and applies the same two layouts.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.channel_mface.R;

class VoipBarVisibilityRunnable implements Runnable {
	final ComposeMessageActivity activity;
	final boolean visible;

	VoipBarVisibilityRunnable(ComposeMessageActivity $activity, boolean $visible) {
		activity = $activity;
		visible = $visible;
	}

	@Override
	public void run() {
        activity.findViewById(R.id.voip_operation_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            View bar = activity.findViewById(R.id.voip_operation_bar);
            // The bar's current layout params are edited and then written back with
            // setLayoutParams, which is what applies the new height.
            ViewGroup.LayoutParams params = bar.getLayoutParams();
            if (activity.voipDataModel.autoGainEnabled) {
                activity.bottomView.setVisibility(View.GONE);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                activity.voipGridView.setVisibility(View.VISIBLE);
                activity.expandVoipText.setText(R.string.group_voip_contract);
                activity.expandImageView.setVisibility(View.GONE);
                activity.findViewById(R.id.expand_talk_container).setVisibility(View.VISIBLE);
            } else {
                // The bottom view returns only outside selection mode and only when customer
                // service is allowed. A null adapter counts as not selecting.
                if (activity.messageAdapter == null || !activity.messageAdapter.isSelectionMode()) {
                    if (activity.isCustomerServiceAllowed()) {
                        activity.bottomView.setVisibility(View.VISIBLE);
                    }
                }
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                activity.voipGridView.setVisibility(View.GONE);
                activity.expandVoipText.setText(R.string.group_voip_expand);
                activity.findViewById(R.id.expand_talk_container).setVisibility(View.GONE);
                activity.expandImageView.setVisibility(View.VISIBLE);
            }
            bar.setLayoutParams(params);
            activity.handsFreeText.setText(
                    activity.voipDataModel.videoEnabled ? R.string.group_voip_handson : R.string.group_voip_handsfree);
            activity.handsFreeText.setCompoundDrawablesWithIntrinsicBounds(0,
                    activity.voipDataModel.videoEnabled
                            ? R.drawable.group_chat_icon_listening_2 : R.drawable.group_chat_icon_listening,
                    0, 0);
        } else {
            if (activity.messageAdapter == null || !activity.messageAdapter.isSelectionMode()) {
                if (activity.isCustomerServiceAllowed()) {
                    activity.bottomView.setVisibility(View.VISIBLE);
                }
            }
            // Hiding the bar also makes the message list visible again. The expanded layout set by
            // VoipOperationBarClickListener leaves it invisible.
            activity.messageList.setVisibility(View.VISIBLE);
        }
	}
}
