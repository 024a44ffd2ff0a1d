/*
 * Shows or hides the VoIP operation bar and lays out the views around it to match the model.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.channel_mface.R;

class VoipBarVisibilityRunnable implements Runnable {

    VoipBarVisibilityRunnable(final MucComposeMessageActivity activity, final boolean visible){
        this.activity = activity;
        this.visible = visible;
    }

    final MucComposeMessageActivity activity;
    final boolean visible;

    @Override
    public void run() {
        activity.findViewById(R.id.voip_operation_bar)
                .setVisibility(
                        visible ? View.VISIBLE
                                : View.GONE);
        // When shown, autoGainEnabled selects the layout. If set, the bar fills the parent, the
        // member grid and talk container show, and the compose bar and summary hide. If clear, the
        // bar wraps its content and the reverse holds.
        if (visible) {
            final View view = activity.findViewById(R.id.voip_operation_bar);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (activity.voipDataModel.autoGainEnabled) {
                activity.composeBar.setVisibility(View.GONE);
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                activity.voipMemberGrid.setVisibility(View.VISIBLE);
                activity.expandButton.setText(R.string.group_voip_contract);
                activity.voipSummaryView.setVisibility(View.GONE);
                activity.findViewById(R.id.expand_talk_container).setVisibility(
                        View.VISIBLE);
            } else {
                // The compose bar returns only outside select mode, or when there is no adapter
                // yet, and only if isComposeBarEnabled allows it.
                if (activity.messageAdapter == null
                        || !activity.messageAdapter.isSelectMode()) {
                    if (activity.isComposeBarEnabled()) {
                        activity.composeBar.setVisibility(View.VISIBLE);
                    }
                }
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                activity.voipMemberGrid.setVisibility(View.GONE);
                activity.expandButton.setText(R.string.group_voip_expand);
                activity.findViewById(R.id.expand_talk_container).setVisibility(
                        View.GONE);
                activity.voipSummaryView.setVisibility(View.VISIBLE);
            }
            view.setLayoutParams(layoutParams);
            // The hands-free button's text and icon follow videoEnabled.
            activity.handsfreeButton.setText(activity.voipDataModel.videoEnabled ? R.string.group_voip_handson : R.string.group_voip_handsfree);
            activity.handsfreeButton.setCompoundDrawablesWithIntrinsicBounds(0
                    , activity.voipDataModel.videoEnabled ? R.drawable.group_chat_icon_listening_2 : R.drawable.group_chat_icon_listening,
                    0, 0);

        } else {
            if (activity.messageAdapter == null
                    || !activity.messageAdapter.isSelectMode()) {
                if (activity.isComposeBarEnabled()) {
                    activity.composeBar.setVisibility(View.VISIBLE);
                }
            }
            // When hidden, the chat area is made visible again.
            activity.chatArea.setVisibility(View.VISIBLE);
        }

    }
}
