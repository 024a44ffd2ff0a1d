/*
 * Opens the name card input dialog so the user can edit the signature on the Me screen. It records
 * a statistic, reads the current signature from the intro view and pairs it with its label in a
 * CardKey. The key is passed with a SignatureResultCallback, so the entered text comes back to the
 * intro view on the UI thread through SignatureTextUpdater. That chain reaches the activity only
 * through its owner fields.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.CardKey;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class SignatureEditClickListener implements View.OnClickListener {
    final MeActivity activity;

    SignatureEditClickListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordStatistic(activity, 2138);
        TextView intro = (TextView) activity.findViewById(R.id.intro);
        String signature = intro.getText().toString();
        // The pair joins the signature label string with the text currently shown in the intro
        // view.
        Pair<String, String> cardData = new Pair<String, String>(activity.context.getString(R.string.namecard_signature),
                signature);
        CardKey cardKey = new CardKey(20, cardData,
                R.string.namecard_change_signature, R.string.namecard_please_input_signature,
                "signature", "signature", R.drawable.namecard_item_bkg_single);
        SignatureResultCallback resultCallback = new SignatureResultCallback(this);
        // Looks up the current user's own buddy entry. A cache miss gives a null buddy, and
        // the dialog then shows no photo.
        BuddyEntry buddy = BuddyCache.getByAccount(XiaoMiJID.getInstance(activity.context).getBareJid(), activity.context);
        NameCardActivity.showItemInputDialog((Activity) activity.context, cardKey,
                resultCallback, PhotoNameUtil.getThumbnailName(buddy == null ? null : buddy.photoUrl));
    }

}
