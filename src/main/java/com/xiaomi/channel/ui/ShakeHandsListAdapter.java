/*
 * Binds the static nearby-user data of ShakeHandsListActivity to list rows: position indexes
 * userJids, and the jid found there keys the user in nearbyUsers. Each bound row is stored on its
 * user's view field, and a recycled row is first unlinked from every user holding it, so a row
 * belongs to at most one user. Status icons and listeners follow the user's relation code, and
 * avatars load through the activity's PendingImageLoader.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel_mface.R;

class ShakeHandsListAdapter extends BaseAdapter
	{
		/**
		 * Relation codes as read from the server's relation field; getView and the handshake
		 * listener branch on these numbers.
		 */
		public static final int RELATION_NONE = 0;
		public static final int RELATION_SHAKEN = 1;
		public static final int RELATION_SENT = 7;
		public static final int RELATION_RECEIVED = 8;
		public static final int RELATION_TIMEOUT = 10;
		/**
		 * Loaded once and shared by every row that shows a received request.
		 */
		private final Animation handAnimation;
		final ShakeHandsListActivity activity;

		public ShakeHandsListAdapter(ShakeHandsListActivity activity)
		{
			this.activity = activity;
			handAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_hand);
		}

		@Override
		public int getCount()
		{
			// The count comes from the map while getView indexes userJids, so both must hold the
			// same users; the load task keeps this by adding only ids not yet in the map.
			return ShakeHandsListActivity.nearbyUsers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0L;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null) {
				convertView = LayoutInflater.from(this.activity).inflate(R.layout.shake_hands_list_item, null);
			} else {
				// Detach the recycled view from the user it was showing before
				for (String jid : ShakeHandsListActivity.userJids) {
					if (ShakeHandsListActivity.nearbyUsers.get(jid).view == convertView) {
						ShakeHandsListActivity.nearbyUsers.get(jid).view = null;
					}
				}
			}

			ShakeHandsActivity.NearbyShakingUserData user = ShakeHandsListActivity.nearbyUsers.get(ShakeHandsListActivity.userJids.get(position));

			user.view = convertView;

			SmartImageView smartImageView = (SmartImageView) convertView.findViewById(R.id.shake_item_avatar);
			BuddyNameView buddyNameView = (BuddyNameView) convertView.findViewById(R.id.buddy_name_view);
			ImageView sexImage = (ImageView) convertView.findViewById(R.id.shake_item_sex);
			TextView signText = (TextView) convertView.findViewById(R.id.shake_item_sign);
			TextView relationText = (TextView) convertView.findViewById(R.id.shake_item_relation);
			ImageView statusImage = (ImageView) convertView.findViewById(R.id.shake_item_status);
			ImageView statusAnimImage = (ImageView) convertView.findViewById(R.id.shake_item_status_anim);

			buddyNameView.setName(user.nickName);

			buddyNameView.setNameTextSize(1, 17.33f);
			buddyNameView.setNameTextColor(this.activity.getResources().getColor(R.color.black));


			buddyNameView.setVerified(user.verifiedType, false);

			if (!TextUtils.isEmpty(user.sex)) {
				// The localized sex text is compared with the first namecard_sex_choices entry; a
				// match shows the boy icon, any other non-empty value the girl icon.
				if (CommonUtils.getSexText(this.activity, user.sex).equals(this.activity.getResources().getStringArray(R.array.namecard_sex_choices)[0])) {
					sexImage.setImageResource(R.drawable.all_icon_boy);
				} else {
					sexImage.setImageResource(R.drawable.all_icon_girl);
				}
				// 0 and 8 are View.VISIBLE and View.GONE, so an empty sex hides the icon without
				// keeping its space.
				sexImage.setVisibility(0);
			} else {
				sexImage.setVisibility(8);
			}

			BuddyEntry buddy = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(user.userId), this.activity);
			// The already-friend label shows only for a user found in BuddyCache with buddyType 1.
			if (buddy == null || 1 != buddy.buddyType) {
				relationText.setVisibility(8);
			} else {
				relationText.setVisibility(0);
				relationText.setText(R.string.nearby_already_friend);
			}

			// RELATION_SHAKEN shows icon 04, RELATION_RECEIVED icon 01 with the hand animation,
			// RELATION_SENT icon 02, and any other code, such as RELATION_NONE or
			// RELATION_TIMEOUT, icon 01 without animation.
			if (user.relation == 1) {
				statusImage.setImageResource(R.drawable.icon_shakehands_04);
				statusAnimImage.setVisibility(8);
				// Clearing matters because a recycled row may still run the animation from a user
				// it showed before.
				statusAnimImage.clearAnimation();
			} else if (user.relation == 8) {
				statusImage.setImageResource(R.drawable.icon_shakehands_01);
				statusAnimImage.setVisibility(0);
				// Starting only when this view is not already running the shared animation keeps a
				// rebind from restarting it.
				if (!this.handAnimation.equals(statusAnimImage.getAnimation())) {
					statusAnimImage.startAnimation(this.handAnimation);
				}
			} else if (user.relation == 7) {
				statusImage.setImageResource(R.drawable.icon_shakehands_02);
				statusAnimImage.setVisibility(8);
				statusAnimImage.clearAnimation();
			} else {
				statusImage.setImageResource(R.drawable.icon_shakehands_01);
				statusAnimImage.setVisibility(8);
				statusAnimImage.clearAnimation();
			}
			// A new listener per bind makes the tap act on the user shown now, not the row's
			// previous user.
			statusImage.setOnClickListener(new ShakeHandsHandshakeClickListener(this, user));

			if (!TextUtils.isEmpty(user.sign)) {
				SmileyParser.setSmileyText(signText, user.sign);
				signText.setVisibility(0);
			} else {
				signText.setVisibility(8);
			}

			boolean flinging = this.activity.isRefreshing();
			com.loopj.android.image.PendingImageLoader activityImageLoader = this.activity.getImageLoader();
			smartImageView.setImageLoader(activityImageLoader);
			// The placeholder is set at once here, but setImageUrl below still runs in these cases
			// too.
			if (TextUtils.isEmpty(user.image) || CommonUtils.isSlowNetwork()) {
				smartImageView.setImageResource(R.drawable.ic_contact_list_picture_boy);
			}
			String thumbnailName = PhotoNameUtil.getThumbnailName(user.image);
			Integer defaultPicture = Integer.valueOf(R.drawable.ic_contact_list_picture_boy);
			// The loader is handed over only while the list flings; it holds the loads until the
			// fling ends.
			com.loopj.android.image.PendingImageLoader imageLoader = null;
			if (flinging) {
				imageLoader = activityImageLoader;
			}
			smartImageView.setImageUrl(thumbnailName, defaultPicture, imageLoader, new com.loopj.android.image.RoundedCornerProcessor());

			smartImageView.setOnClickListener(new ShakeHandsCardClickListener(this, user));

			return convertView;
		}
	}
