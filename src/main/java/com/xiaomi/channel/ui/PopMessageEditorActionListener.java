/*
 * Keyboard action handler for the pop message editor. The send action either warns with a long
 * toast that the body is empty or calls sendMessage on the activity.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class PopMessageEditorActionListener implements TextView.OnEditorActionListener {
    final PopMessageActivity activity;

    PopMessageEditorActionListener(PopMessageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks the send action as handled even when the text is empty, so no
        // default send handling follows, and any other action returns false and keeps its default
        // handling.
        boolean result = true;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (TextUtils.isEmpty(this.activity.editor.getText().toString())) {
                CharSequence text = this.activity.getString(R.string.sms_body_cannot_empty);
                Toast toast = Toast.makeText(this.activity, text, Toast.LENGTH_LONG);
                toast.show();
            } else {
                this.activity.sendMessage();
            }
        } else {
            result = false;
        }
        return result;
    }
}
