/*
 * Opens the peer's profile page in SnsProfileWebViewActivity, building the page address from the
 * peer id and passing a display name.
 */
package com.xiaomi.channel.sinasixin;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.sns.SnsProfileWebViewActivity;

class ProfileClickListener implements View.OnClickListener {
    final SinaComposeActivity activity;

    ProfileClickListener(SinaComposeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The peer id fills the single %s placeholder.
        String uri = String.format("http://weibo.cn/dpool/ttt/h5/home.php?uid=%s", activity.sinaId);
        Intent in = new Intent(activity, SnsProfileWebViewActivity.class);
        in.putExtra("url", uri);
        // The screen name falls back to the raw id when no nick is known.
        if (activity.sinaNick!=null)
           in.putExtra("screenName", activity.sinaNick);
        else
           in.putExtra("screenName", activity.sinaId);
        activity.startActivity(in);
    }
}
