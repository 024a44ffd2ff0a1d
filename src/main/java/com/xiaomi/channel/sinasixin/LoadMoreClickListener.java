/*
 * Loads the next page of older messages into the compose screen by re-querying with a limit 20
 * rows larger and swapping the adapter's cursor. Once fewer rows come back than were asked for, it
 * hides the header.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import android.view.View;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

class LoadMoreClickListener implements View.OnClickListener {
    final SinaComposeActivity activity;

    LoadMoreClickListener(SinaComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageIndex = activity.cursor.getCount();
        int limit = activity.pageIndex + 20;
        activity.cursor = activity.getContentResolver().query(WifiMessage$SinaSms.CONTENT_URI, WifiMessage$SinaSms.PROJECTION,
                "sender_id = ?", new String[]{activity.sinaId}, "sent_time DESC LIMIT " + limit);
        activity.adapter.changeCursor(activity.cursor);
        activity.loadedCount = activity.cursor.getCount();

        View btn = activity.historyList.findViewById(R.id.sixin_compose_header);
        if (activity.loadedCount < limit) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
        }

        // Keeps the previously oldest message in view: with 20 loaded, 40 returned and one header,
        // the selection is 40 - 20 + 1 = 21.
        activity.historyList.setSelection(activity.loadedCount - activity.pageIndex + activity.historyList.getHeaderViewsCount());
    }
}
