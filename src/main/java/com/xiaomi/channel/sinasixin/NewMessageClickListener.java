/*
 * Click handler that starts CreateNewSinaSixinActivity, using the SinaConversationActivity passed
 * at construction as the launching context.
 */
package com.xiaomi.channel.sinasixin;

import android.content.Intent;
import android.view.View;

class NewMessageClickListener implements View.OnClickListener {
    final SinaConversationActivity activity;

    NewMessageClickListener(SinaConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CreateNewSinaSixinActivity.class);
        activity.startActivity(intent);
    }
}
