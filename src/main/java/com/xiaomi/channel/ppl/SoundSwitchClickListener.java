/*
 * Popup item handler that flips the static sound flag of the recording activity, stores the new
 * value, relabels its own item and closes the popup.
 */
package com.xiaomi.channel.ppl;

import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

/**
 * Turns the search sounds on or off from the popup menu and stores the choice under
 * "ppl_sound_switch", where onCreate reads it.
 */
class SoundSwitchClickListener implements View.OnClickListener {
    final PPLCompleteRecordingActivity activity;
    final TextView soundView;

    SoundSwitchClickListener(PPLCompleteRecordingActivity activity, TextView soundView) {
        this.activity = activity;
        this.soundView = soundView;
    }

    @Override
    public void onClick(View v) {
        // The flag is static, so every part of the process that reads it sees the new value at
        // once, not just this activity.
        PPLCompleteRecordingActivity.soundEnabled = !PPLCompleteRecordingActivity.soundEnabled;
        // Written straight after the flip, so the stored value always matches the flag.
        MLPreferenceUtils.putBoolean2(activity, "ppl_sound_switch", PPLCompleteRecordingActivity.soundEnabled);
        // The item offers the opposite of the current state, as showPopupMenu sets it.
        if (PPLCompleteRecordingActivity.soundEnabled) {
            soundView.setText(R.string.ppl_pop_close_sound);
        } else {
            soundView.setText(R.string.ppl_pop_open_sound);
        }
        // The popup closes on every click, whichever way the switch went.
        activity.popupWindow.dismiss();
    }
}
