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

/**
 * Binds rows from the static cachedUserIds/cachedUsers; row order follows cachedUserIds while the
 * count comes from cachedUsers, so both must hold the same users.
 */
class ShakeHandsListAdapter extends BaseAdapter
	{
		public static final int RELATION_NONE = 0;
		public static final int RELATION_SHAKEN = 1;
		public static final int RELATION_SENT = 7;
		public static final int RELATION_RECEIVED = 8;
		public static final int RELATION_TIMEOUT = 10;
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
			// Each user keeps a reference to the row showing it; a recycled row must be unlinked
			// from its previous user before rebinding.
			if (convertView == null) {
				convertView = LayoutInflater.from(this.activity).inflate(R.layout.shake_hands_list_item, null);
			} else {
				// Detach the recycled view from the user it was showing before
				for (String str : ShakeHandsListActivity.userJids) {
					if (ShakeHandsListActivity.nearbyUsers.get(str).view == convertView) {
						ShakeHandsListActivity.nearbyUsers.get(str).view = null;
					}
				}
			}

			// Throws if position exceeds cachedUserIds, and the lookup assumes every id has an
			// entry in cachedUsers.
			ShakeHandsActivity$NearbyShakingUserData nearbyShakingUserData2 = ShakeHandsListActivity.nearbyUsers.get(ShakeHandsListActivity.userJids.get(position));

			nearbyShakingUserData2.view = convertView;

			SmartImageView smartImageView = (SmartImageView) convertView.findViewById(R.id.shake_item_avatar);
			BuddyNameView buddyNameView = (BuddyNameView) convertView.findViewById(R.id.buddy_name_view);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.shake_item_sex);
			TextView textView = (TextView) convertView.findViewById(R.id.shake_item_sign);
			TextView textView2 = (TextView) convertView.findViewById(R.id.shake_item_relation);
			ImageView imageView2 = (ImageView) convertView.findViewById(R.id.shake_item_status);
			ImageView imageView3 = (ImageView) convertView.findViewById(R.id.shake_item_status_anim);

			buddyNameView.setName(nearbyShakingUserData2.nickName);

			buddyNameView.setNameTextSize(1, 17.33f);
			buddyNameView.setNameTextColor(this.activity.getResources().getColor(R.color.black));


			buddyNameView.setVerified(nearbyShakingUserData2.verifiedType, false);

			if (!TextUtils.isEmpty(nearbyShakingUserData2.sex)) {
				// Compares with the first sex choice string; anything else, including unrecognised
				// values, shows the girl icon.
				if (CommonUtils.getSexText(this.activity, nearbyShakingUserData2.sex).equals(this.activity.getResources().getStringArray(R.array.namecard_sex_choices)[0])) {
					imageView.setImageResource(R.drawable.all_icon_boy);
				} else {
					imageView.setImageResource(R.drawable.all_icon_girl);
				}
				imageView.setVisibility(0);
			} else {
				imageView.setVisibility(8);
			}

			BuddyEntry byAccount = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(nearbyShakingUserData2.userId), this.activity);
			// The "already friend" label appears only for buddyType 1.
			if (byAccount == null || 1 != byAccount.buddyType) {
				textView2.setVisibility(8);
			} else {
				textView2.setVisibility(0);
				textView2.setText(R.string.nearby_already_friend);
			}

			// Relation 1 (shaken) and 7 (sent) show a static icon; 8 (received) animates the hand;
			// all others show the default icon.
			if (nearbyShakingUserData2.relation == 1) {
				imageView2.setImageResource(R.drawable.icon_shakehands_04);
				imageView3.setVisibility(8);
				imageView3.clearAnimation();
			} else if (nearbyShakingUserData2.relation == 8) {
				imageView2.setImageResource(R.drawable.icon_shakehands_01);
				imageView3.setVisibility(0);
				// Restarting only when a different animation is set keeps a running animation from
				// jumping on rebinds.
				if (!this.handAnimation.equals(imageView3.getAnimation())) {
					imageView3.startAnimation(this.handAnimation);
				}
			} else if (nearbyShakingUserData2.relation == 7) {
				imageView2.setImageResource(R.drawable.icon_shakehands_02);
				imageView3.setVisibility(8);
				imageView3.clearAnimation();
			} else {
				imageView2.setImageResource(R.drawable.icon_shakehands_01);
				imageView3.setVisibility(8);
				imageView3.clearAnimation();
			}
			imageView2.setOnClickListener(new ShakeHandsHandshakeClickListener(this, nearbyShakingUserData2));

			if (!TextUtils.isEmpty(nearbyShakingUserData2.sign)) {
				SmileyParser.setSmileyText(textView, nearbyShakingUserData2.sign);
				textView.setVisibility(0);
			} else {
				textView.setVisibility(8);
			}

			boolean flinging = this.activity.isRefreshing();
			com.loopj.android.image.PendingImageLoader imageLoader2 = this.activity.getImageLoader();
			smartImageView.setImageLoader(imageLoader2);
			// Placeholder is set first; the load call below still runs and may replace it.
			if (TextUtils.isEmpty(nearbyShakingUserData2.image) || CommonUtils.isSlowNetwork()) {
				smartImageView.setImageResource(R.drawable.ic_contact_list_picture_boy);
			}
			String thumbnailName = PhotoNameUtil.getThumbnailName(nearbyShakingUserData2.image);
			Integer valueOf = Integer.valueOf(R.drawable.ic_contact_list_picture_boy);
			// The loader is handed over only while the list flings; it holds the loads until the
			// fling ends.
			com.loopj.android.image.PendingImageLoader imageLoader = null;
			if (flinging) {
				imageLoader = imageLoader2;
			}
			smartImageView.setImageUrl(thumbnailName, valueOf, imageLoader, new com.loopj.android.image.RoundedCornerProcessor());

			smartImageView.setOnClickListener(new ShakeHandsCardClickListener(this, nearbyShakingUserData2));

			return convertView;
		}
	}
