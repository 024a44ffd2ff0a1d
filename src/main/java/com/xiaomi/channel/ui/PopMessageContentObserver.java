/*
 * Forwards content changes to the activity's adapter so the list refreshes; onChange is dispatched
 * on the handler given to the constructor.
 */
package com.xiaomi.channel.ui;

import android.database.ContentObserver;
import android.os.Handler;

class PopMessageContentObserver extends ContentObserver {
    final PopMessageActivity activity;

    PopMessageContentObserver(PopMessageActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.adapter.notifyDataSetChanged();
    }
}
