/*
 * Delivers message 0 to updateHeader of a PullDownRefreshListView held only through a weak
 * reference, so queued shrink steps do not keep the view alive; once it is collected, messages are
 * dropped.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WeakHandler extends Handler {

    private WeakReference<PullDownRefreshListView> viewRef;

    public WeakHandler(PullDownRefreshListView view) {
        this.viewRef = new WeakReference<PullDownRefreshListView>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        PullDownRefreshListView view = this.viewRef.get();
        if (view != null) {
            if (msg.what == 0) {
                view.updateHeader();
            }
            super.handleMessage(msg);
        }
    }
}
