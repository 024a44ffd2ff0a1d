/*
 * Sends the typed text when the keyboard's send action fires.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class SendOnEditorActionListener implements TextView.OnEditorActionListener {

    SendOnEditorActionListener(final MucComposeMessageActivity owner) {
        this.activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public boolean onEditorAction(final TextView v, final int actionId,
            final KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_SEND) {
            final String sendMessage = activity.inputEditText.getText().toString();
            // With empty input, a toast is shown and true is returned, so the action counts as
            // handled and nothing is sent.
            if (TextUtils.isEmpty(sendMessage)) {
                Toast.makeText(activity,
                        activity.getString(R.string.sms_body_cannot_empty),
                        Toast.LENGTH_LONG).show();
                return true;
            } else {
                // The message is sent before the input is cleared.
                activity.sendTextMessage();
                activity.clearInput();
            }
        }
        // False is returned after a send and for every other action id.
        return false;
    }
}
