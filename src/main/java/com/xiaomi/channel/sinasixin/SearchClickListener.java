/*
 * Validates the search box and, if it holds text, starts a user search through the manager with
 * the trimmed keywords.
 */
package com.xiaomi.channel.sinasixin;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.channel_mface.R;

class SearchClickListener implements View.OnClickListener {
    final EditText searchInput;
    final CreateNewSinaSixinActivity activity;

    SearchClickListener(CreateNewSinaSixinActivity activity, EditText input) {
        this.activity = activity;
        this.searchInput = input;
    }

    public void onClick(View v) {
        String keywords = searchInput.getEditableText().toString().trim();
        // Because the text is trimmed first, whitespace-only input also counts as empty: the field
        // shows an error, takes focus and no search runs.
        if (TextUtils.isEmpty(keywords)) {
            searchInput.setError(activity.getString(R.string.please_input_keywords));
            searchInput.requestFocus();
            return;
        }

        SinaSixinManager sina = SinaSixinManager.getInstance(activity);
        sina.searchAtUsers(activity, keywords);
    }
}
