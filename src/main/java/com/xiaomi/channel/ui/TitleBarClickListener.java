/*
 * Handles clicks on two title bar views of the conversation list. Tapping the title container
 * scrolls the list, and the right button opens RecipientsSelectActivity for a result.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

class TitleBarClickListener implements android.view.View.OnClickListener {

    final ConversationListActivity activity;

    TitleBarClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent Intent;

        if (view.getId() == R.id.titlebar_title_container) {
            // With more than 20 buddies of type 1, the list jumps to row 0; otherwise setSelection
            // receives -1.
            if (BuddyCache.countByType(1) > 20) {
                activity.getBouncingListView().setSelection(0);
            } else {
                activity.getBouncingListView().setSelection(-1);
            }
        } else if (view.getId() == R.id.titlebar_right_btn) {
            Intent = new Intent(activity, RecipientsSelectActivity.class);
            // The selection cap is one less than Constants.debugLimit, for example 8 for a limit
            // of 9. The request code reuses RecipientsSelectActivity.DEFAULT_MAX_SELECTION.
            Intent.putExtra("ext_max_sel", Constants.debugLimit - 1);
            Intent.putExtra("extra_selected_types", new int[]{2});
            Intent.putExtra("extra_selected_modes", new int[]{1});
            activity.startActivityForResult(Intent,
                    RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
        }
    }

}
