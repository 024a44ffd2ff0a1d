/*
 * Sends the typed message when the keyboard's send action fires; any other action returns false so
 * default handling continues.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class SendOnEnterListener implements TextView.OnEditorActionListener {
    final ComposeMessageActivity activity;

    SendOnEnterListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 4 is the platform's IME_ACTION_SEND value.
        if (actionId == 4) {
            if (TextUtils.isEmpty(this.activity.messageEditor.getText().toString())) {
                Toast.makeText(this.activity,
                        this.activity.getString(R.string.sms_body_cannot_empty), Toast.LENGTH_LONG)
                        .show();
                // Returning true consumes the action on empty text, so nothing is sent and the
                // editor is left as it is.
                return true;
            }
            this.activity.sendTextMessage();
            this.activity.hideKeyboard();
            // After a send it returns false, letting the default action handling run as well.
            return false;
        }
        return false;
    }
}
