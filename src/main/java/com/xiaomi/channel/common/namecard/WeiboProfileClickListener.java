/*
 * Opens a buddy's third-party profile in SnsProfileWebViewActivity when a profile row is tapped.
 * It takes the first ExternalIdSetting stored under entryId. It prefers that setting's own URL and
 * falls back to a page built from the id part of contactValue. The owner adapter supplies the
 * activity and the buddy detail at click time, not at construction.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.sns.SnsProfileWebViewActivity;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

class WeiboProfileClickListener implements View.OnClickListener {
    final NameCardAdapter owner;
    final String entryId;

    WeiboProfileClickListener(NameCardAdapter owner, String entryId) {
        this.owner = owner;
        this.entryId = entryId;
    }

    @Override
    public void onClick(View v) {
        // Looks up the settings again on each click. The entryId key must be present with at least
        // one setting, since get and get(0) are not guarded.
        BuddyEntry.ExternalIdSetting setting = owner.activity.buddyDetail.entry.getExternalIdSettings()
                .get(entryId).get(0);
        // Keeps the text before the first "@": for example, "12345@host" gives "12345", and a
        // value without "@" is used whole.
        String id = setting.contactValue.split("@")[0];
        String url = setting.url;
        // A valid stored URL takes priority over the id-based fallback. Both paths pass
        // settingName as the screen title.
        if (CommonUtils.isValidUrl(url)) {
            Intent intent = new Intent(owner.activity, SnsProfileWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("screenName", setting.settingName);
            owner.activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(id)) {
            String weiboUrl = String.format("http://weibo.cn/dpool/ttt/h5/home.php?uid=%s", id);
            Intent intent = new Intent(owner.activity, SnsProfileWebViewActivity.class);
            intent.putExtra("url", weiboUrl);
            intent.putExtra("screenName", setting.settingName);
            owner.activity.startActivity(intent);
        } else {
            CommonUtils.assertTrue(false);
            MyLog.d("Weibo ID is not stored correctly!!!");
        }
    }
}
