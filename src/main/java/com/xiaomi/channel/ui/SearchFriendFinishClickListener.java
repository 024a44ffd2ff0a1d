/*
 * Ends the friend search screen on click by finishing the activity passed in.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class SearchFriendFinishClickListener implements View.OnClickListener {
    final SearchFriendActivity activity;
    
    SearchFriendFinishClickListener(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
