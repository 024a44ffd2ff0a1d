/*
 * Opens the name card input dialog to edit the signature, prefilled with the buddy's current
 * signature. ProfileSignatureCallback is attached so the activity's views refresh on the UI thread
 * once a value comes back.
 */
package com.xiaomi.channel.lbs;

import android.util.Pair;
import android.view.View;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.CardKey;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.namecard.ResultCallback;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel_mface.R;

class ProfileSignatureNameCardListener implements View.OnClickListener {

    final LBSCompleteUserProfileActivity activity;
    ProfileSignatureNameCardListener(LBSCompleteUserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String original = activity.buddy.entry.signature;
        Pair<String, String> value = new Pair<String, String>(activity.getString(
            R.string.namecard_signature), original);
        // The dialog key combines the label and current text pair, the title and hint strings, the
        // signature field name and a single-item background.
        CardKey key = new CardKey(20, value, R.string.namecard_change_signature,
            R.string.namecard_please_input_signature, "signature",
            "signature", R.drawable.namecard_item_bkg_single);
        ResultCallback callback = new ProfileSignatureCallback(this);
        // The entry for the logged-in account is looked up; a null from the cache leaves the
        // dialog without a photo.
        BuddyEntry entry = BuddyCache.getByAccount(XiaoMiJID.getInstance(activity).getBareJid(), activity);
        NameCardActivity.showItemInputDialog(activity, key, callback,
            PhotoNameUtil.getThumbnailName(entry == null ? null : entry.photoUrl));
    }
}
