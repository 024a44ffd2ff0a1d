/*
 * Feeds the friend screen's list from the activity's shared cursor and drives its pinned letter
 * header. Each bound row gets the buddy's name, signature and avatar, a letter header shown only
 * where the initial changes, and an expandable menu whose open state lives in the activity's
 * expandedStates map, keyed by account id. getView receives cursor indices, while the
 * pinned-header methods receive list positions and subtract the list's header view count first.
 * Tap listeners are built fresh on each bind so they hold the current entry.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.image.request.ImageLoadRequest;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderAdapter;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel_mface.R;

class FriendListAdapter extends BaseAdapter implements PinnedHeaderAdapter {
	final FriendActivity activity;

	FriendListAdapter(FriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		int state;
		// Cursor index -1 is the row just above the first friend, which configurePinnedHeader
		// labels as the system section.
		int cursorPos = position - activity.getListView().getHeaderViewsCount();
		// State 0 is returned when there is no cursor yet or the row lies outside -1 to the last
		// friend.
		if (activity.cursor == null || cursorPos < -1 || cursorPos >= activity.cursor.getCount()) {
			state = 0;
		} else {
			int letterPos;
			if (-1 == cursorPos) {
				letterPos = activity.cursor.getLetterPosition(-1);
			} else {
				BuddyEntry entry = activity.cursor.getEntry(cursorPos);
				// The initial becomes a section index: 'A' to 'Z' map to 0 to 25 and '#' maps to
				// 26, so a name starting with C gives 67 - 65 = 2.
				int initial = BuddyCache.getInitial(entry.getDisplayName());
				if (initial == (int) '#') {
					initial = 26;
				} else {
					initial -= (int) 'A';
				}
				letterPos = activity.cursor.getLetterPosition(initial);
			}

			// State 2 marks the row just before the position the cursor reports for that section;
			// any other in-range row gets state 1.
			if (letterPos != -1 && cursorPos == letterPos - 1) {
				state = 2;
			} else {
				state = 1;
			}
		}
		return state;
	}

	@Override
	public void configurePinnedHeader(View v, int position, int alpha) {
		int cursorPos = position - activity.getListView().getHeaderViewsCount();
		// The given alpha is applied to the header background on every call.
		v.getBackground().setAlpha(alpha);
		TextView headName = (TextView) v.findViewById(R.id.sub_header_first_letter);
		ImageView headImage = (ImageView) v.findViewById(R.id.sub_header_first_letter_image);
		if (cursorPos == -1) {
			headName.setText(activity.getString(R.string.friend_list_system));
			headName.setVisibility(View.VISIBLE);
			headImage.setVisibility(View.GONE);
		} else if (cursorPos >= 0 && cursorPos < activity.cursor.getCount()) {
			char initial = BuddyCache.getInitial(activity.cursor.getEntry(cursorPos).getDisplayName());
			headName.setText(String.valueOf(initial));
			headName.setVisibility(View.VISIBLE);
			headImage.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return activity.cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listitem = convertView;
		// The chat and profile items are added only when a new row view is created. A recycled
		// view already has them, and only their listeners are replaced below.
		if (convertView == null) {
			listitem = new FriendListSystemItemView(activity, null);
			ExpandableMenu menu = (ExpandableMenu) listitem.findViewById(R.id.expandable_item);
			menu.addLeftItem(R.drawable.expandable_menu_icon_chat, R.string.friend_list_menu_item_chat,
					null, "chat");
			menu.addRightItem(R.drawable.expandable_menu_icon_profile, R.string.friend_list_menu_item_profile,
					null, "profile");
		}
		FriendListSystemItemView itemView = (FriendListSystemItemView) listitem;
		itemView.setLongClickable(true);

		BuddyEntry entry = activity.cursor.getEntry(position);
		BuddyNameView nameView = (BuddyNameView) itemView.findViewById(R.id.buddy_name_view);
		nameView.setName(entry.getDisplayName());
		nameView.setVerified(entry.verifiedType, false);
		nameView.setNameTextColor(activity.getResources().getColor(R.color.class_B));

		if (!TextUtils.isEmpty(entry.signature)) {
			itemView.setSubtitleVisibility(View.VISIBLE);
			itemView.setSubtitle(entry.signature);
			itemView.setSubtitleColor(activity.getResources().getColor(R.color.class_D));
		} else {
			itemView.setSubtitleVisibility(View.GONE);
		}

		CommonUtils.prefetchAvatar(entry.accountId);
		SmartImageView avatarView = itemView.getAvatar();
		int drawable = entry.isInvalidEntry() ? R.drawable.ic_contact_list_picture_girl
				: R.drawable.ic_contact_list_picture_boy;
		avatarView.setImageDrawable(activity.getResources().getDrawable(drawable));
		String avatarUrl = PhotoNameUtil.getThumbnailName(entry.photoUrl);
		ImageLoadRequest request = new ImageLoadRequest();
		request.options = new com.loopj.android.image.RoundedCornerProcessor();
		request.url = avatarUrl;
		// Any pending load tied to this possibly recycled avatar view is cancelled before the new
		// request. flingState is passed only while a fling is in progress; otherwise null is
		// passed.
		activity.flingUtils.flingState.cancel(avatarView);
		activity.imageLoader.loadImage(request, avatarView,
				activity.flingUtils.flinging ? activity.flingUtils.flingState : null);

		avatarView.setOnClickListener(new FriendNameCardClickListener(this, entry));

		itemView.setHeaderVisibility(View.GONE);
		char initial = BuddyCache.getInitial(entry.getDisplayName());
		itemView.setHeaderLetter("" + initial);
		// A letter header shows on the first row and wherever the initial differs from the
		// previous row's, so rows Amy, Andy and Bob show headers A and B only.
		if (position == 0) {
			itemView.setHeaderVisibility(View.VISIBLE);
		} else if (initial != BuddyCache.getInitial(activity.cursor.getDisplayName(position - 1))) {
			itemView.setHeaderVisibility(View.VISIBLE);
		}

		ExpandableMenu menu = (ExpandableMenu) listitem.findViewById(R.id.expandable_item);
		// A missing map entry counts as collapsed. The state is reapplied on every bind because a
		// recycled view would otherwise keep another friend's menu state.
		Boolean openState = activity.expandedStates.get(entry.accountId);
		if (openState == null ? false : openState.booleanValue()) {
			activity.expandMenu(entry.accountId, menu);
		} else {
			activity.collapseMenu(entry.accountId, menu);
		}
		menu.getMenuItem("chat").setOnClickListener(
				new FriendChatClickListener(this, entry));
		menu.getMenuItem("profile").setOnClickListener(
				new FriendProfileClickListener(this, entry));

		itemView.getContentView().setBackgroundResource(R.drawable.friend_list_bg);

		itemView.findViewById(R.id.buddy_name_view).setDuplicateParentStateEnabled(false);
		itemView.findViewById(R.id.subtitle).setDuplicateParentStateEnabled(false);
		itemView.findViewById(R.id.subtitle_down).setDuplicateParentStateEnabled(false);

		itemView.getContentView().setOnClickListener(new FriendMenuToggleListener(this, menu, entry));

		return listitem;
	}
}
