/*
 * Builds the rows of the friend search list from state held on the activity: results, totalHits,
 * isLoading, loadFailed, keyword and isFlinging. A result row shows the avatar, the highlighted
 * name and profile fields, and either a status label or an add button chosen from the cached buddy
 * type. One extra row after the results shows progress or the error text. The adapter keeps each
 * SearchFriendResult's view pointing at the row that currently displays it, and getItem and
 * getItemId carry no data, so callers must read activity.results by position.
 */
package com.xiaomi.channel.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.VerificationUtils;
import com.xiaomi.channel.sync.SubscriptionUtils;
import com.xiaomi.channel_mface.R;

class SearchFriendAdapter extends BaseAdapter {
    final SearchFriendActivity activity;

    SearchFriendAdapter(SearchFriendActivity activity) {
        this.activity = activity;
    }

    /**
     * Example: 20 results out of 45 hits gives 21 rows, the last one being the footer. With 45 of
     * 45 loaded and no load running or failed, it gives 45. A failed load keeps the footer even
     * when all hits are held.
     */
    @Override
    public int getCount() {
        // one extra row for the loading or error footer
        return (activity.results.size() < activity.totalHits || activity.isLoading || activity.loadFailed) ? activity.results.size() + 1 : activity.results.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns null for every position; getView reads activity.results directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchFriendActivity.ViewHolder viewHolder;
        // A new row inflates the layout once and caches its child views in a ViewHolder, stored
        // with the layout id as the tag key, so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.search_friend_item, null);
            viewHolder = new SearchFriendActivity.ViewHolder();
            viewHolder.mainView = convertView.findViewById(R.id.search_fri_main);
            viewHolder.progressView = convertView.findViewById(R.id.search_fri_prog);
            viewHolder.progressBar = convertView.findViewById(R.id.search_fri_prog_bar);
            viewHolder.refreshErrorView = convertView.findViewById(R.id.search_fri_refresh_err);
            viewHolder.infoText = (TextView)convertView.findViewById(R.id.search_fri_info);
            viewHolder.avatar = (SmartImageView)convertView.findViewById(R.id.search_fri_avatar);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.buddy_name_view);
            viewHolder.cityText = (TextView)convertView.findViewById(R.id.search_fri_city);
            viewHolder.schoolText = (TextView)convertView.findViewById(R.id.search_fri_school);
            viewHolder.companyText = (TextView)convertView.findViewById(R.id.search_fri_coorp);
            viewHolder.addButton = (ImageView)convertView.findViewById(R.id.search_fri_add);
            viewHolder.alreadyFriendText = (TextView)convertView.findViewById(R.id.search_fri_already_friend);
            viewHolder.verifiedImage = (ImageView)convertView.findViewById(R.id.verified_img);
            convertView.setTag(R.layout.search_friend_item, viewHolder);
        } else {
            // A recycled row may still be recorded as the view of the result it showed before.
            // Clearing that link ensures a result's view only ever points at a row that really
            // displays it.
            for (SearchFriendResult result : activity.results) {
                if (result.view == convertView) {
                    result.view = null;
                }
            }
        }

        viewHolder = (SearchFriendActivity.ViewHolder)convertView.getTag(R.layout.search_friend_item);

        // The branches below only ever set parts visible (0 is View.VISIBLE), so they rely on this
        // reset to clear whatever a previous bind left on a recycled row.
        SearchFriendActivity.resetViewHolder(viewHolder);
        // The position one past the last result is the footer row counted by getCount. It is
        // neither clickable nor focusable, and it shows either the refresh view with the error
        // text or the spinner with a loading label.
        if (position == activity.results.size()) {
            viewHolder.progressView.setVisibility(0);

            convertView.setClickable(false);
            convertView.setFocusable(false);
            if (activity.loadFailed) {
                viewHolder.refreshErrorView.setVisibility(0);
                viewHolder.infoText.setText(activity.getErrorText());
            } else {
                viewHolder.progressBar.setVisibility(0);
                viewHolder.infoText.setText(R.string.festival_msg_loading);
                convertView.setClickable(false);
            }
        } else {
            viewHolder.mainView.setVisibility(0);
            SearchFriendResult result = activity.results.get(position);
            result.view = convertView;

            viewHolder.avatar.setImageLoader(activity.imageLoader);
            // A thumbnail is fetched only when the result has an icon and image loading is
            // enabled. The default avatar bitmap serves as the placeholder and the corners are
            // rounded; otherwise the default drawable is set directly.
            if (!TextUtils.isEmpty(result.icon) && !CommonUtils.isImageLoadingDisabled()) {
                Bitmap shadow = ((BitmapDrawable)activity.getResources().getDrawable(
                        R.drawable.ic_contact_list_picture_boy)).getBitmap();
                // The image loader is passed only while the list is flinging, and null otherwise.
                // SearchFriendScrollListener clears isFlinging and resumes that loader when the
                // fling ends.
                viewHolder.avatar.setImageUrl(PhotoNameUtil.getThumbnailUrl(result.icon), new com.loopj.android.image.BitmapImage(shadow), activity.isFlinging ? activity.imageLoader
                        : null, new com.loopj.android.image.RoundedCornerProcessor());
            } else {
                viewHolder.avatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_contact_list_picture_boy));
            }
            viewHolder.nameText.setTextColor(activity.getResources().getColor(R.drawable.name_color));
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the name is drawn at 17.33dp whatever size
            // the layout set.
            viewHolder.nameText.setTextSize(1, 17.33f);
            if (VerificationUtils.isVerified(result.verifiedType)) {
                viewHolder.verifiedImage.setImageDrawable(activity.getResources().getDrawable(
                            VerificationUtils.getVerifiedIcon(result.verifiedType)));
                viewHolder.verifiedImage.setVisibility(0);
            }
            // The name line reads the nickname followed by the username in parentheses, for
            // example nick(12345). The current keyword is highlighted anywhere in it, including
            // inside the username.
            String nickUuidStr = String.format("%s(%s)", new Object[] { result.nickname, result.username });
            int backcolor = activity.getResources().getColor(R.color.class_F);
            CommonUtils.highlightKeywords(viewHolder.nameText, nickUuidStr, new String[] { activity.keyword }, backcolor);
            // The city, school and company rows appear only when the field is non-empty.
            // SearchFriendTask stores missing fields as empty strings, so those rows stay hidden.
            if (!TextUtils.isEmpty(result.city)) {
                viewHolder.cityText.setVisibility(0);

                CommonUtils.highlightKeywords(viewHolder.cityText, result.city, new String[] { activity.keyword }, backcolor);
            }
            if (!TextUtils.isEmpty(result.school)) {
                viewHolder.schoolText.setVisibility(0);

                CommonUtils.highlightKeywords(viewHolder.schoolText, result.school, new String[] { activity.keyword }, backcolor);
            }
            if (!TextUtils.isEmpty(result.company)) {
                viewHolder.companyText.setVisibility(0);

                CommonUtils.highlightKeywords(viewHolder.companyText, result.company, new String[] { activity.keyword }, backcolor);
            }
            // The buddy cache is keyed by full JID, so the bare username is converted before
            // lookup. A miss means the user is not a known buddy and falls through to the add
            // button.
            BuddyEntry buddy = (BuddyEntry) BuddyCache.getAccountMap().get(JIDUtils.getFullJid(result.username));
            // Buddy types 1 and 12 show the status label, whose text is replaced with the
            // subscribed wording only for robot usernames. Type 14 shows the blacklist text
            // instead.
            if (buddy != null && (1 == buddy.buddyType || 12 == buddy.buddyType)) {
                viewHolder.alreadyFriendText.setVisibility(0);
                for (String name : SubscriptionUtils.ROBOT_USERNAMES) {
                    if (name.equals(result.username)) {
                        viewHolder.alreadyFriendText.setText(activity.getString(R.string.subscribe_already_subs_short));
                        break;
                    }
                }
            } else if (buddy != null && 14 == buddy.buddyType) {
                viewHolder.alreadyFriendText.setVisibility(0);
                viewHolder.alreadyFriendText.setText(R.string.already_in_blacklist);
            } else {
                viewHolder.addButton.setVisibility(0);
                // robotKey is the username's index in ROBOT_USERNAMES, or -1 if it is not there.
                // The same index selects the listener in robotEntries, so the two arrays must stay
                // in matching order.
                int robotKey = -1;
                for (int i = 0; i < SubscriptionUtils.ROBOT_USERNAMES.length; i++) {
                    if (SubscriptionUtils.ROBOT_USERNAMES[i].equals(result.username)) {
                        robotKey = i;
                        break;
                    }
                }
                if (robotKey >= 0) {
                    // Robot rows reuse a shared listener from robotEntries, so its context is set
                    // to this activity on every bind before it is attached. addRobotBuddies also
                    // runs on each such bind.
                    SubscriptionUtils.addRobotBuddies(activity);
                    SubscriptionUtils.robotEntries[robotKey].setContext(activity);
                    viewHolder.addButton.setOnClickListener(SubscriptionUtils.robotEntries[robotKey]);
                } else {
                    // Every other user gets a fresh listener on each bind, which opens the
                    // add-friend screen for this result.
                    viewHolder.addButton.setOnClickListener(new SearchFriendAddClickListener(this, result));
                }
            }
        }
        return convertView;
    }
}
