/*
 * Feeds the recipient picker list from the activity's cursors and binds each row. With pendingFlag
 * set, the rows come only from mFriendsInVoipCursor. Otherwise the recently chatted entries come
 * first, followed by mFriendsWithOpenFirePresence. getView draws each row's section header,
 * avatar, name and count or id line. It also wires the row as a multi-select toggle or a single
 * pick, depending on the selected tab's SectionHeaderInfo.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel.ui.imageview.GroupAvatarImage;
import com.xiaomi.channel_mface.R;

class RecipientsSelectAdapter extends BaseAdapter {
	final RecipientsSelectActivity activity;

	RecipientsSelectAdapter(RecipientsSelectActivity aRecipientsSelectActivity) {
		this.activity = aRecipientsSelectActivity;
	}

	/**
	 * A null cursor counts as zero rows, so the list stays empty rather than failing before the
	 * cursors load. For example, 3 recent plus 10 friends gives 13.
	 */
	public int getCount() {
		int n = 0;
		if (this.activity.pendingFlag)
			n = this.activity.mFriendsInVoipCursor != null ? this.activity.mFriendsInVoipCursor
					.getCount() : 0;
		else {
			int i = this.activity.mFriendsWithOpenFirePresence != null ? this.activity.mFriendsWithOpenFirePresence
					.getCount() : 0;
			if (this.activity.mRecentlyChattedCursor != null)
				n = this.activity.mRecentlyChattedCursor.getCount();
			n += i;
		}
		return n;
	}

	/**
	 * Maps a list position onto the two cursors. With 3 recent entries, position 2 reads recent
	 * row 2, and position 5 reads friends row 5 - 3 = 2. The assertion rejects positions at or
	 * beyond getCount().
	 */
	public BuddyEntry getEntry(int position) {
		CommonUtils.assertTrue(position < getCount());
		if (this.activity.pendingFlag) {
			return this.activity.mFriendsInVoipCursor.getBuddyEntry(position);
		}
		// Recent entries come first, followed by all friends
		if (this.activity.mRecentlyChattedCursor != null) {
			if (position < this.activity.mRecentlyChattedCursor.getCount())
				return this.activity.mRecentlyChattedCursor
						.getBuddyEntry(position);
			position -= this.activity.mRecentlyChattedCursor.getCount();
		}
		return this.activity.mFriendsWithOpenFirePresence.getBuddyEntry(position);
	}

	public Object getItem(int position) {
		return getEntry(position);
	}

	/**
	 * Ids are always 0 and not stable, so the list cannot follow rows by id across changes.
	 */
	public long getItemId(int position) {
		return 0L;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(
					R.layout.recipient_select_item, null);
			SectionedRecipientViewHolder vh = new SectionedRecipientViewHolder();
			vh.subHeader = convertView.findViewById(R.id.sub_header);
			vh.firstLetter = ((TextView) convertView
					.findViewById(R.id.sub_header_first_letter));
			vh.firstLetterImage = ((ImageView) convertView
					.findViewById(R.id.sub_header_first_letter_image));
			vh.avatar = ((SmartImageView) convertView
					.findViewById(R.id.recip_sel_item_avatar));
			vh.nameView = ((BuddyNameView) convertView
					.findViewById(R.id.buddy_name_view));
			vh.miid = ((TextView) convertView
					.findViewById(R.id.recip_sel_item_miid));
			vh.checkBox = ((CheckBox) convertView
					.findViewById(R.id.recip_sel_item_check));
			vh.scrollerBlank = convertView
					.findViewById(R.id.recip_sel_item_scroller_blank);
			// The checkbox is only a display. Making it non-clickable lets the tap reach the row's
			// click listener, which owns the selection.
			vh.checkBox.setClickable(false);
			convertView.setTag(vh);
		}
		// Rebinding a recycled row must set every view's state below, because the holder still
		// shows the previous entry.
		SectionedRecipientViewHolder vh = (SectionedRecipientViewHolder) convertView.getTag();
		BuddyEntry be = getEntry(position);
		String miid = be.accountId;
		String name = be.getDisplayName();
		String avatar = PhotoNameUtil.getThumbnailUrl(be.photoUrl);

		// Section headers mark where each block starts. With 3 recent entries, position 0 is
		// headed "recent" and position 3 "all friends". With no recent entries, only position 0
		// gets the "all friends" header. The pending list shows no headers.
		if (this.activity.pendingFlag)
			vh.subHeader.setVisibility(View.GONE);
		else if ((this.activity.mRecentlyChattedCursor != null)
				&& (this.activity.mRecentlyChattedCursor.getCount() > 0))
			if (position == 0) {
				vh.subHeader.setVisibility(View.VISIBLE);
				vh.firstLetter.setText(R.string.recipients_select_recent);
			} else if (position == this.activity.mRecentlyChattedCursor.getCount()) {
				vh.subHeader.setVisibility(View.VISIBLE);
				vh.firstLetter
						.setText(R.string.recipients_select_all_friends);
			} else {
				vh.subHeader.setVisibility(View.GONE);
			}
		else if (position == 0) {
			vh.subHeader.setVisibility(View.VISIBLE);
			vh.firstLetter.setText(R.string.recipients_select_all_friends);
		} else {
			vh.subHeader.setVisibility(View.GONE);
		}

		// The image loader is passed into setImage and setImageUrl only while the activity reports
		// scrolling. When idle, null is passed.
		vh.avatar.setImageLoader(this.activity.mImageLoader);
		// Type 8 entries get a GroupAvatarImage keyed by the account id in the shared group avatar
		// cache, with a group placeholder.
		if (be.buddyType == 8) {
			GroupAvatarImage gaimg = new GroupAvatarImage(be);
			if (!this.activity.isScrolling()) {
				vh.avatar.setImage(gaimg, Integer
						.valueOf(R.drawable.face_group_default),
						null,
						GroupAvatarImage.getAvatarCache(), miid);
			} else {
				vh.avatar.setImage(gaimg, Integer
						.valueOf(R.drawable.face_group_default),
						this.activity.mImageLoader,
						GroupAvatarImage.getAvatarCache(), miid);
			}
		} else if ((!TextUtils.isEmpty(avatar)) && (!CommonUtils.isImageLoadingDisabled())) {
			vh.avatar.setImageUrl(avatar,
					Integer
							.valueOf(R.drawable.ic_contact_list_picture_boy),
					this.activity.isScrolling() ? this.activity.mImageLoader
							: null, new com.loopj.android.image.RoundedCornerProcessor());
		} else {
			if (be.buddyType == 18)
				vh.avatar.setImageResource(R.drawable.all_images_default_group);
			else {
				vh.avatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
			}
		}
		vh.nameView.setName(name);
		vh.nameView.setVerified(be.verifiedType, false);
		vh.nameView.setNameTextColor(this.activity.getResources().getColor(
				R.drawable.read_black_color));

		// For type 8, the count line is the number of buddy entries GroupManager returns for this
		// id, plus one. Type 18 uses the member count stored in the entry's extra JSON.
		if (be.buddyType == 8) {
			int bc = GroupManager.getInstance(this.activity)
					.getBuddyEntries(this.activity, String.valueOf(miid)).size();
			vh.miid.setText(this.activity.getString(
					R.string.recipient_selection_group_count,
					Integer.valueOf(bc + 1)));
		} else if (be.buddyType == 18) {
			BigGroupInfo bigGroup = new BigGroupInfo(be.extraJson);
			vh.miid.setText(this.activity.getString(
					R.string.recipient_selection_group_count,
					Integer.valueOf(bigGroup.getMemberCount())));
		} else {
			// Other entries show just the node part of their JID.
			vh.miid.setText(JIDUtils.getNode(miid));
		}

		if (this.activity.shouldShowAlphabetScroller)
			vh.scrollerBlank.setVisibility(View.VISIBLE);
		else
			vh.scrollerBlank.setVisibility(View.GONE);
		// Tab 0, or a tab whose SectionHeaderInfo mode is 1, shows the checkbox and toggles
		// membership in the recipients editor. Other tabs hide the checkbox and treat a tap as a
		// single pick.
		if (this.activity.mSelectedTabType == 0 || ((SectionHeaderInfo) this.activity.mSectionHeaderInfo.get(this.activity.mSelectedTabType)).mode == 1) {
			vh.checkBox.setVisibility(android.view.View.VISIBLE);
			vh.checkBox.setEnabled(true);
			if (this.activity.mRecipientsEditor.getRecipients().contains(miid)) {
				vh.checkBox.setChecked(true);
			} else {
				vh.checkBox.setChecked(false);
			}
			// A fresh listener is set on every bind, so a recycled row never keeps the previous
			// recipient's id.
			convertView.setOnClickListener(new RecipientToggleClickListener(
					this, miid));
		} else {
			vh.checkBox.setVisibility(android.view.View.GONE);
			convertView.setOnClickListener(new RecipientItemClickListener(this,
					miid, vh));
		}

		return convertView;
	}
}
