/*
 * Handles the keyboard send action of the image compose editor. Empty text is rejected with a
 * toast, and any other text is returned as the activity's result.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class ComposeImageEditorActionListener implements TextView.OnEditorActionListener {
    final ComposeImageActivity activity;
    
    ComposeImageEditorActionListener(ComposeImageActivity $activity) {
    	activity = $activity;
    }
    
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
            String msg = activity.textEditor.getText().toString(); 
            
            // TextUtils.isEmpty counts a zero-length string as empty. Returning true marks the
            // send action as handled even though nothing was returned.
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(activity, activity.getString(R.string.sms_body_cannot_empty),
                        Toast.LENGTH_LONG).show();
                return true;
            }

            // The result comes from the main editor that was checked.
            activity.returnResult(msg);
        }

        // Non-send actions and a successful send both return false, so the event is reported as
        // not consumed.
        return false;
	}

}
