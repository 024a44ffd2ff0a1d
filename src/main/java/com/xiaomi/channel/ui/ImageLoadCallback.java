/*
 * Listens to an attachment transfer for one wall item. onMessage posts a list refresh to the
 * activity's UI thread, onComplete only logs the item's url, and the start and progress callbacks
 * do nothing.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.WallUtils$WallItemData;

class ImageLoadCallback implements TransferListener {
    final WallListAdapter adapter;
    final WallUtils$WallItemData item;

    ImageLoadCallback(WallListAdapter wallListAdapter, WallUtils$WallItemData wallItemData) {
        this.adapter = wallListAdapter;
        this.item = wallItemData;
    }

    @Override
    public void onComplete() {
        MyLog.info("url:" + item.attachment.url + " 下载失败，不刷新界面");
    }

    @Override
    public void onMessage(String message) {
        adapter.activity.runOnUiThread(new NotifyRefreshRunnable(this));
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long transferred, long total) {
    }
}
