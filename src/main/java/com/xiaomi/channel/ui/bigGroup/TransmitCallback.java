/*
 * Receives the outcome of forwarding a message to a buddy. A zero result means success: the
 * activity finishes, the buddy's account is looked up by id, and a ComposeMessageActivity for that
 * account opens with the forwarded body. Any other result is shown as a toast. Cancelling clears
 * the static transmitMessageId and the transmitBody.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Intent;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.ResultCallback;
import com.xiaomi.channel.ui.ComposeMessageActivity;

class TransmitCallback implements ResultCallback {
	final MucComposeMessageActivity activity;
	TransmitCallback(final MucComposeMessageActivity activity){
		this.activity = activity;
	}
	@Override
    public void onComplete(int result, long buddyId) {
        // A non-zero result is used directly as a string resource id for the toast text.
        if (result != 0) {
            CommonUtils.showToast(activity.getString(result), activity);
        } else {
            // finish only schedules the close, so reading transmitBody and starting the new screen
            // afterwards still runs.
            activity.finish();
            String accountName = WifiMessage$Buddy.getDetailById(buddyId, activity).entry.accountId;
            Intent forwardIntent = ComposeMessageActivity.createIntent(activity, accountName);
            forwardIntent.putExtra("transmit_message_body", activity.transmitBody);
            activity.startActivity(forwardIntent);
        }
    }

    @Override
    public void onCancel() {
        MucComposeMessageActivity.transmitMessageId = 0;
        activity.transmitBody = "";
    }
}
