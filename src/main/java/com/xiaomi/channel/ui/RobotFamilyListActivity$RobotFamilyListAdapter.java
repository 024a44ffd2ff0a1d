package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

/**
 * Adapter for the subscription rows; positions here exclude the activity's header view.
 */
public class RobotFamilyListActivity$RobotFamilyListAdapter extends BaseAdapter {
	protected ArrayList<BuddyEntry> buddyEntries = new ArrayList<BuddyEntry>();
	final RobotFamilyListActivity activity;

	protected RobotFamilyListActivity$RobotFamilyListAdapter(
			RobotFamilyListActivity activity) {
		this.activity = activity;
	}

	public void setBuddyEntries(ArrayList<BuddyEntry> buddyEntries) {
		// A null list is ignored and the previous entries stay shown.
		if (buddyEntries != null) {
			this.buddyEntries = buddyEntries;
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		// Reports zero rows while subscriptions are disabled, even if entries are held.
		return CommonUtils.isSubscriptionEnabled(this.activity) ?  this.buddyEntries.size() : 0;
	}

	public Object getItem(int position) {
		return this.buddyEntries.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View v, ViewGroup parent) {
		// Recycles the row view; every field is reset below so no state leaks from the previous
		// entry.
		if (v == null)
			v = new FriendListSystemItemView(this.activity, null);
		FriendListSystemItemView fm = (FriendListSystemItemView) v;
		BuddyEntry entry = (BuddyEntry) getItem(position);
		BuddyNameView nameView = (BuddyNameView) fm.findViewById(R.id.buddy_name_view);
		nameView.setName(entry.getDisplayName());
		nameView.setVerified(entry.verifiedType, false);

		// The signature is shown as the row's description text; empty values hide the description line.
		String sign = entry.signature;
		if (!TextUtils.isEmpty(sign)) {
			fm.setDescriptionVisibility(View.VISIBLE);
			fm.setDescription(sign);
		} else {
			fm.setDescriptionVisibility(View.GONE);
		}
        ExpandableMenu chatAndInvite = (ExpandableMenu) v.findViewById(R.id.expandable_item);
		// Collapsed on every bind so a recycled row does not stay expanded.
		chatAndInvite.setExpanded(false);
		fm.getContentView().setOnClickListener(new RobotFamilyChatClickListener(this, entry));
		fm.setAvatarResource(R.drawable.ic_contact_list_picture_boy);
		SmartImageView mIcon = fm.getAvatarView();
		String url = PhotoNameUtil.getThumbnailName(entry.photoUrl);
		mIcon.setImageLoader(this.activity.imageLoader);

		int defaultPhoto = R.drawable.ic_contact_list_picture_boy;
		if (entry.isInvalidEntry()) {
			defaultPhoto = R.drawable.ic_contact_list_picture_girl;
		}
		

		// Falls back to the local default when there is no thumbnail name or SD card downloads are
		// disabled.
		if (TextUtils.isEmpty(url) || CommonUtils.isSdcardDownloadDisabled()) {
			mIcon.setImageResource(defaultPhoto);
		} else {
			// The loader is passed only while imageLoadEnabled is set; otherwise null is passed.
			mIcon.setImageUrl(url, Integer.valueOf(defaultPhoto),
					this.activity.imageLoadEnabled ? this.activity.imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
		}
		mIcon.setOnClickListener(new RobotFamilyNameCardClickListener(this, entry));
		return v;
	}
}
