/*
 * Toggles the VoIP operation bar between expanded and collapsed by flipping autoGainEnabled and
 * applying the matching layout.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.channel_mface.R;

class VoipOperationBarClickListener implements View.OnClickListener {
    VoipOperationBarClickListener(final MucComposeMessageActivity owner) {
        activity = owner;
    }


    final MucComposeMessageActivity activity;

    @Override
    public void onClick(final View view) {
        final View operationBar = this.activity.findViewById(R.id.voip_operation_bar);

        ViewGroup.LayoutParams layoutParams = operationBar.getLayoutParams();
        // The flag is flipped first, so every step below reads the new state.
        activity.voipDataModel.autoGainEnabled = !activity.voipDataModel.autoGainEnabled;
        activity.voipSummaryView.setVisibility(activity.voipDataModel.autoGainEnabled ? View.GONE : View.VISIBLE);
        // Expanding hides the compose bar, makes the bar fill its parent, shows the member grid
        // and talk container, and sets the chat area to INVISIBLE.
        if (activity.voipDataModel.autoGainEnabled) {
            activity.composeBar.setVisibility(View.GONE);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            activity.voipMemberGrid.setVisibility(View.VISIBLE);
            activity.expandButton.setText(R.string.group_voip_contract);
            activity.chatArea.setVisibility(View.INVISIBLE);
            this.activity
                    .findViewById(R.id.expand_talk_container).setVisibility(View.VISIBLE);

        } else {
            activity.chatArea.setVisibility(View.VISIBLE);
            // Collapsing shows the chat area. The compose bar returns only outside select mode and
            // when it is enabled.
            if (activity.messageAdapter == null || !activity.messageAdapter.isSelectMode()) {
                if (activity.isComposeBarEnabled()) {
                    activity.composeBar.setVisibility(View.VISIBLE);
                }
            }
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            activity.voipMemberGrid.setVisibility(View.GONE);
            activity.expandButton.setText(R.string.group_voip_expand);
            this.activity.findViewById(R.id.expand_talk_container).setVisibility(
                    View.GONE);
        }
        // The changed height takes effect only once the params are set back on the bar.
        operationBar.setLayoutParams(layoutParams);

    }
}
