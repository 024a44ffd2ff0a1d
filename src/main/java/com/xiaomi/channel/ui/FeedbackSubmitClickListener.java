package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel_mface.R;

/**
 * Requires a rating above zero and, when sharing, non-empty text. The rating is reported before any
 * share or exit.
 */
class FeedbackSubmitClickListener implements View.OnClickListener {
    final VoIPFeedbackActivity activity;

    FeedbackSubmitClickListener(VoIPFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.ratingBar.getRating() <= 0) {
            Toast.makeText(activity.getBaseContext(),
                    R.string.voip_feedback_pls_rating_hint, Toast.LENGTH_SHORT).show();
        } else if (activity.shareToSina && TextUtils.isEmpty(activity.inputView.getText().toString().trim())){
            Toast.makeText(activity.getBaseContext(),
                    R.string.voip_feedback_empty_sharing_hint, Toast.LENGTH_SHORT).show();
        } else {
            activity.statisticsUtils.score = activity.ratingBar.getRating();
            activity.statisticsUtils.reportStatistics();

            if (activity.shareToSina) {
                // Without a Weibo binding, it falls back to the configured third-party SNS
                // share; with one, the text is shared with a download link appended.
                if (!activity.hasSinaWeiboBinding()) {
                    CommonApplication app = AppGlobals.getApplication();
                    String type = app.getThirdPartyType();
                    app.getSnsManager().shareTo(activity.context, type);
                } else {
                    activity.shareToWeibo(activity.inputView.getText().toString() +
                            "http://www.chatapp.example/download");
                }
            } else {
                // Only the non-sharing path finishes the activity here.
                Toast.makeText(activity.context, R.string.voip_feedback_quit_msg, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }
}
