/*
 * Starts a new friend search from the search button. It first checks that an account with a
 * non-empty UUID exists and that the trimmed input is non-empty. A valid keyword replaces the
 * activity's keyword, clears the previous results and totalHits, and requests the first page at
 * offset 0, which SearchFriendTask then fills.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class SearchFriendSearchClickListener implements View.OnClickListener {
    final SearchFriendActivity activity;
    
    SearchFriendSearchClickListener(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordAction(this.activity, 1026);

        // The account checks come before the input is read because SearchFriendTask builds its
        // request URL and parameters from this UUID.
        if (XiaoMiAccount.getInstance(this.activity) == null) {
            SearchFriendActivity.showErrorMessage(this.activity, R.string.miID_uninitialized);
        } else if (TextUtils.isEmpty(XiaoMiAccount.getInstance(this.activity).getUuid())) {
            SearchFriendActivity.showErrorMessage(this.activity, R.string.uuid_uninitialized);
        } else {
            String keyword = this.activity.searchInput.getEditableText().toString().trim();
            // Input that is only whitespace is rejected here: after trimming it is empty, so the
            // field gets an error and takes focus again.
            if (TextUtils.isEmpty(keyword)) {
                this.activity.searchInput.setError(this.activity.getString(R.string.please_input_keywords));
                this.activity.searchInput.requestFocus();
            } else {
                this.activity.keyword = keyword;
                // Clearing results and totalHits first makes the adapter drop the old rows, and
                // the request starts at offset 0 instead of appending.
                this.activity.results.clear();
                this.activity.totalHits = 0;
                SearchFriendActivity.searchFriends(this.activity, keyword, 0);
            }
        }
    }
}
