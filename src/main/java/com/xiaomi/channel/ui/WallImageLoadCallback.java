/*
 * Transfer listener for one row's image download. A message event schedules a list refresh on the
 * UI thread through WallImageRefreshRunnable, while start and progress events are ignored.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.WallUtils$WallItemData;

class WallImageLoadCallback implements TransferListener {
    final WallUtils$WallItemData item;
    final PersonalWallAdapter adapter;

    WallImageLoadCallback(PersonalWallAdapter adapter, WallUtils$WallItemData item) {
        this.item = item;
        this.adapter = adapter;
    }
    
    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long cur, long total) {
    }

    @Override
    public void onMessage(String content) {
        // 刷新一下图片
        this.adapter.activity.runOnUiThread(new WallImageRefreshRunnable(this));
    }

    @Override
    public void onComplete() {
        // Completion only logs the attachment URL and does not refresh the list.
        MyLog.c("url:" + this.item.attachment.url + " 下载失败，不刷新界面");
    }
}
