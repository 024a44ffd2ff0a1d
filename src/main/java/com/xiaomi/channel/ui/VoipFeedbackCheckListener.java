/*
 * Stores the inverse of a checkbox as the preference that decides whether VoIP feedback is shown,
 * and shows a toast when the box gets checked.
 */
package com.xiaomi.channel.ui;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel_mface.R;

class VoipFeedbackCheckListener implements CompoundButton.OnCheckedChangeListener {

    final VoIPFeedbackActivity activity;

    VoipFeedbackCheckListener(VoIPFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box opts out, so the stored flag is false whenever isChecked is true.
        PreferenceUtils.putBoolean2(activity.context, "pref_is_show_voip_feedback", !isChecked);
        if (isChecked) {
            Toast.makeText(activity.context, R.string.voip_feedback_set_feedback_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
