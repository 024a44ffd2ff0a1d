/*
 * Flips the activity's share-to-Sina flag on each click and updates the toggle image to match.
 * When sharing turns on without an existing Sina Weibo binding, it starts account binding through
 * the application's SNS manager.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel_mface.R;

class VoipFeedbackToggleListener implements View.OnClickListener {

	final VoIPFeedbackActivity activity;
	
	VoipFeedbackToggleListener(VoIPFeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
        activity.shareToSina = !activity.shareToSina;
        if (activity.shareToSina) {
            // Binding is requested only on the switch to on. Switching off does not unbind.
            if (!activity.hasSinaWeiboBinding()) {
                CommonApplication global = AppGlobals.getApplication();
                String typeString = global.getThirdPartyType();
                global.getSnsManager().bindAccount(activity.context, typeString);
            }
        }
        activity.sinaToggleView.setImageResource(activity.shareToSina ? R.drawable.images_on : R.drawable.images_off);
    }
}
