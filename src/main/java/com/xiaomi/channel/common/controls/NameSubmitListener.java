/*
 * Validates the trimmed search keyword. An empty keyword shows the activity's hintRes text as an
 * error. Mode 1 applies isValidShortKeyword and mode 2 applies isValidLongKeyword, each with its
 * own message, and any other mode skips both. Each failure puts the error on the input and focuses
 * it; success hands the keyword back.
 */
package com.xiaomi.channel.common.controls;

import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.ResourceIds;

class NameSubmitListener implements View.OnClickListener {
    final GuideFindBlurActivity activity;

    NameSubmitListener(GuideFindBlurActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String keyword = this.activity.searchInput
                .getText().toString().trim();

        if (TextUtils.isEmpty(keyword)) {
            this.activity.searchInput
                    .setError(this.activity
                            .getString(this.activity.hintRes));
            this.activity.searchInput.requestFocus();
            return;
        }

        if (1 == this.activity.mode) {
            if (!GuideFindBlurActivity.isValidShortKeyword(keyword)) {
                this.activity.searchInput
                        .setError(this.activity
                                .getString(ResourceIds.invalidShortKeyword));
                this.activity.searchInput.requestFocus();
                return;
            }
        } else if (2 == this.activity.mode) {
            if (!GuideFindBlurActivity.isValidLongKeyword(keyword)) {
                this.activity.searchInput
                        .setError(this.activity
                                .getString(ResourceIds.invalidLongKeyword));
                this.activity.searchInput.requestFocus();
                return;
            }
        }

        // The trimmed text is what gets stored, so surrounding spaces never reach
        // finishWithResult.
        this.activity.keyWord = keyword;
        this.activity.finishWithResult();
    }
}
