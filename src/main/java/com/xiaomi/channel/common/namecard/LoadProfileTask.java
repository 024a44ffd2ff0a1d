/*
 * Queries another user's status in the background and applies it to the name card. loadProfile
 * skips the query for the user's own card, customer service accounts and buddy type 12; otherwise
 * it copies the status text and several status fields from UserStatus into the activity.
 * applyProfile, on the UI thread, refreshes the card when hasPendingChange is set and, if a
 * non-empty status text arrived, shows it as the title-bar title text, re-aligning the title parts
 * to top and horizontal centre.
 */
package com.xiaomi.channel.common.namecard;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.network.UserStatus;
import com.xiaomi.channel.common.network.UserStatusQuery;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;

class LoadProfileTask extends AsyncTask<Void, Void, Void> {
    final NameCardActivity activity;
    boolean hasProfile;
    String displayName;
    
    LoadProfileTask(NameCardActivity activity) {
        this.activity = activity;
    }

    protected Void loadProfile(Void... params) {
        if (!activity.isSelfCard() && !MiliaoCustomerService.isServiceJid(activity.buddyDetail.entry.accountId) 
        && activity.buddyDetail.entry.buddyType != 12) {
            UserStatus status = UserStatusQuery.queryUserStatus(activity, activity.buddyDetail.entry.accountId);
            if (status != null) {
                displayName = status.statusText;
                // A null voipEnabled counts as false, so unboxing never fails here.
                activity.hasPendingChange = status.voipEnabled != null && status.voipEnabled;
                activity.remotePublicIp = status.publicIp;
                activity.remoteCodec = status.codec;
                activity.remoteSplitVoice = status.reserved;
                activity.remotePeerAlive = status.yypadEnabled;
                // hasProfile stays false for an empty status text, so the title bar is left
                // unchanged.
                if (!TextUtils.isEmpty(displayName)) {
                    hasProfile = true;
                }
            }
        }
        return null;
    }

    protected void applyProfile(Void unused) {
        // hasPendingChange is read even when the query was skipped, so a value left from earlier
        // still triggers a refresh.
        if (activity.hasPendingChange) {
            activity.refresh(true);
        }
        if (hasProfile && !TextUtils.isEmpty(displayName) && !activity.isFinishing()) {
            activity.titleBar.setNameTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.33f);
            activity.titleBar.setTitleText(displayName);
            activity.titleBar.setTitleVisibility(View.VISIBLE);
            LinearLayout ll = (LinearLayout) activity.titleBar.findViewById(IdRes.title_layout);
            BuddyNameView buddyNameView = (BuddyNameView) activity.titleBar.findViewById(IdRes.buddyName);
            TextView textView = (TextView) activity.titleBar.findViewById(IdRes.titleText);
            // Gravity is set both on each view's content and on its layout params, so the
            // container, name and status text all align top and centred.
            ll.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            buddyNameView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // These casts require each of the three views to sit inside a LinearLayout, or a
            // ClassCastException is thrown.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            ll.setLayoutParams(params);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) buddyNameView.getLayoutParams();
            params2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            buddyNameView.setLayoutParams(params2);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params3.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params3);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadProfile(params);
    }

    @Override
    protected void onPostExecute(Void unused) {
        applyProfile(unused);
    }
}
