/*
 * Feeds the blacklist screen's list. Each row is built from the BuddyEntry that the activity's
 * buddyCursor holds at that position, showing the name, verification mark, signature, avatar and
 * an alphabetic section header. The adapter keeps no data of its own: getCount and getView read
 * the activity's cursor on every call, so buddyCursor must be set before the list asks for rows.
 * Tapping a row's avatar area hands that row's entry to a name-card click listener.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderAdapter;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel_mface.R;

/**
 * 在黑名单列表中显示好友的Adapter.
 */
class BlacklistAdapter extends BaseAdapter implements PinnedHeaderAdapter {
    /**
     * Owning screen. Its buddyCursor, its flingUtils image cache and its default-image choice are
     * read on each getView call.
     */
    final BlacklistManagementActivity activity;

    BlacklistAdapter(BlacklistManagementActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {
    }

    @Override
    public int getCount() {
        return activity.buddyCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Every position gives a null item and an id of 0, so callers cannot look entries up
        // through the adapter; hasStableIds returning false matches this.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendListSystemItemView itemView;
        // A recycled row is reused when one is given. The cast assumes the list only recycles
        // views that this adapter created.
        if (convertView == null) {
            itemView = new FriendListSystemItemView(activity, null);
        } else {
            itemView = (FriendListSystemItemView) convertView;
        }
        itemView.setLongClickable(true);
        BuddyEntry entry = activity.buddyCursor.getEntry(position);

        BuddyNameView nameView = (BuddyNameView) itemView
                .findViewById(R.id.buddy_name_view);
        nameView.setName(entry.getDisplayName());
        nameView.setVerified(entry.verifiedType, false);

        // The entry's signature is shown as the description line when it is not empty.
        if (!TextUtils.isEmpty(entry.signature)) {
             itemView.setDescriptionVisibility(View.VISIBLE);
             itemView.setDescription(entry.signature);
        } else {
            itemView.setDescriptionVisibility(View.GONE);
        }

        // The account name is used only to decide whether a customer-service avatar is shown when
        // no photo is loaded.
        String buddyAccountName = CommonUtils.getAccountName(entry.accountId);
        SmartImageView avatarView = itemView.getAvatarView();
        String photoName = PhotoNameUtil.getPhotoName(
                entry.photoUrl);
        avatarView.setImageLoader(activity.flingUtils.imageCache);
        // A remote photo is loaded only when the photo name is non-empty and image loading is
        // enabled. The boy placeholder is the fallback resource, the shared cache is passed only
        // when the activity asks for default images, and corners are rounded.
        if (!TextUtils.isEmpty(photoName) && !CommonUtils.isImageLoadingDisabled()) {
            avatarView.setImageUrl(photoName, Integer.valueOf(R.drawable.ic_contact_list_picture_boy),
                    activity.shouldUseDefaultImage() ?
                            activity.flingUtils.imageCache : null,
                                    new com.loopj.android.image.RoundedCornerProcessor());
        } else {
            // Without a photo, customer-service accounts get their own avatar and every other
            // account gets the boy placeholder. Either way the image a recycled row showed before
            // is replaced.
            if (MiliaoCustomerService
                    .isCustomerService(buddyAccountName)) {
                MiliaoCustomerService.setCustomerServiceAvatar(avatarView,
                        buddyAccountName);
            } else {
                avatarView.setImageResource(
                        R.drawable.ic_contact_list_picture_boy);
            }
        }

        // A new listener is attached on each bind, so a recycled row opens the card of its current
        // entry.
        itemView.getAvatarClickArea().setOnClickListener(
                new BlacklistNameCardClickListener(this, entry));

        // The header starts hidden on every bind, so a recycled row does not keep a header from
        // its previous position.
        itemView.setSectionHeaderVisibility(View.GONE);
        char initial = BuddyCache.getInitial(entry.getDisplayName());
        itemView.setSectionHeaderText("" + initial);

        //显示相应的字母
        if (position == 0) {
            itemView.setSectionHeaderVisibility(View.VISIBLE);
        } else {
            // A header appears only where the initial changes. For example, with Alice, Amy and
            // Bob, headers show at position 0 (A) and position 2 (B), since Amy's initial matches
            // Alice's.
            char preInitial = BuddyCache.getInitial(activity.buddyCursor
                    .getDisplayName(position - 1));
            if (initial != preInitial) {
                itemView.setSectionHeaderVisibility(View.VISIBLE);
            }
        }
        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
