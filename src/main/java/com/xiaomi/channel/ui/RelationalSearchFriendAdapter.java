/*
 * Turns activity.resultItems into rows of search_friend_item, where the row at the position equal
 * to the result count is the footer. It reads the activity's search state and image loader, and
 * writes each result's row view back into that result. Result rows get an avatar, a verified
 * badge, a highlighted name, city, school and company. The action area shows a friend label, a
 * blacklist label or an add button, chosen by the buddy type stored for the account.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.VerificationUtils;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sync.SubscriptionUtils;
import com.xiaomi.channel_mface.R;

import java.util.Iterator;

/**
 * List adapter for friend search results; one extra footer row is shown for loading or error state
 * while more results may come.
 */
class RelationalSearchFriendAdapter extends BaseAdapter
{
    /**
     * Keeps the activity whose result list and flags drive every count and bind.
     */
    RelationalSearchFriendAdapter(RelationalFriendActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Example: 20 results loaded with hitCount 50 gives 21 rows, and the last one is the footer.
     */
    @Override
    public int getCount()
    {
        // Adds the footer row whenever fewer results than hitCount are loaded, or a search has
        // finished or is running; otherwise the count equals the result size.
        if(activity.resultItems.size() < activity.hitCount || activity.searchFinished || activity.searchRunning) 
            return activity.resultItems.size() + 1;
        else
            return activity.resultItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        // No row object is exposed; rows are bound straight from resultItems by position.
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
        // A recycled view may still be recorded as some result's view, so that link is cleared
        // before the view is rebound to another row.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.search_friend_item, null);
        } else
        {
            // Scans every result on each recycled bind, so the cost grows with the number of
            // results.
            for(Iterator iterator = activity.resultItems.iterator(); iterator.hasNext();)
            {
                RelationalUserInfo ui = (RelationalUserInfo)iterator.next();
                if(ui.view == convertView)
                    ui.view = null;
            }

        }
        // Every row holds both layouts, and visibility chooses between the result and the footer.
        View mainLayout = convertView.findViewById(R.id.search_fri_main);
        View loadLayout = convertView.findViewById(R.id.search_fri_prog);
        // The row just past the last result is the footer.
        if(position == activity.resultItems.size())
        {
            mainLayout.setVisibility(8);
            loadLayout.setVisibility(0);
            // The footer is made neither clickable nor focusable, so it does not behave like a
            // result row.
            convertView.setClickable(false);
            convertView.setFocusable(false);
            View progBar = loadLayout.findViewById(R.id.search_fri_prog_bar);
            View refresh = loadLayout.findViewById(R.id.search_fri_refresh_err);
            TextView textInfo = (TextView)loadLayout.findViewById(R.id.search_fri_info);
            // When searchRunning is set the footer shows the error text and refresh control, not
            // the progress bar.
            if(activity.searchRunning)
            {
                progBar.setVisibility(8);
                refresh.setVisibility(0);
                // The text comes from the activity, so the footer shows whatever error it reports.
                textInfo.setText(activity.getErrorMessageRes());
            } else
            {
                progBar.setVisibility(0);
                refresh.setVisibility(8);
                textInfo.setText(R.string.festival_msg_loading);
                convertView.setClickable(false);
            }
        } else
        {
            mainLayout.setVisibility(0);
            loadLayout.setVisibility(8);
            // Records which view shows this result so later updates can find it; the loop above
            // keeps this one-to-one.
            RelationalUserInfo ri = (RelationalUserInfo)activity.resultItems.get(position);
            // Each result points at the row that currently shows it, so code elsewhere can update
            // that row in place.
            ri.view = convertView;
            SmartImageView imageView = (SmartImageView)convertView.findViewById(R.id.search_fri_avatar);
            TextView nameView = (TextView)convertView.findViewById(R.id.buddy_name_view);
            TextView cityView = (TextView)convertView.findViewById(R.id.search_fri_city);
            TextView schoolView = (TextView)convertView.findViewById(R.id.search_fri_school);
            TextView coorpView = (TextView)convertView.findViewById(R.id.search_fri_coorp);
            ImageView addImage = (ImageView)convertView.findViewById(R.id.search_fri_add);
            TextView addedView = (TextView)convertView.findViewById(R.id.search_fri_already_friend);
            int i;
            // The loader is attached before setImageUrl so the view has it when the load starts.
            imageView.setImageLoader(activity.imageLoader);
            // Without an icon or with the SD card unavailable, the default avatar is set first;
            // the load call below still runs with that default as fallback.
            if(TextUtils.isEmpty(ri.icon) || CommonUtils.isSdCardUnavailable())
                imageView.setImageResource(R.drawable.ic_contact_list_picture_boy);
            // The image loader is passed only while activity.loading is true.
            imageView.setImageUrl(PhotoNameUtil.getThumbnailName(ri.icon), Integer.valueOf(R.drawable.ic_contact_list_picture_boy), activity.loading ? activity.imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is 17.33dp.
            nameView.setTextColor(activity.getResources().getColor(R.drawable.name_color));
            nameView.setTextSize(1, 17.33F);
            ImageView verifiedImg = (ImageView)convertView.findViewById(R.id.verified_img);
            // The else branch hides the badge, because a recycled row may still show the previous
            // result's badge.
            if(VerificationUtils.isVerified(ri.verified))
            {
                verifiedImg.setImageResource(VerificationUtils.getVerifiedIcon(ri.verified));
                verifiedImg.setVisibility(0);
            } else
            {
                verifiedImg.setVisibility(8);
            }
            // Shows "name(username)" with the search keyword highlighted, for example "Li(li123)".
            CommonUtils.setHighlightText(nameView, String.format("%s(%s)", new Object[] {
                ri.name, ri.username
            }), activity.queryKeyword, activity.highlightColor);
            // Each optional field is hidden when empty, so a recycled row does not keep old text.
            if(!TextUtils.isEmpty(ri.city))
            {
                cityView.setVisibility(0);
                cityView.setText(ri.city);
            } else
            {
                cityView.setVisibility(8);
            }
            if(!TextUtils.isEmpty(ri.school))
            {
                schoolView.setVisibility(0);
                CommonUtils.setHighlightText(schoolView, ri.school, activity.queryKeyword, activity.highlightColor);
            } else
            {
                schoolView.setVisibility(8);
            }
            if(!TextUtils.isEmpty(ri.coorp))
            {
                coorpView.setVisibility(0);
                CommonUtils.setHighlightText(coorpView, ri.coorp, activity.queryKeyword, activity.highlightColor);
            } else
            {
                coorpView.setVisibility(8);
            }
            // Types 1 and 12 show the "already added" label; type 14 shows the blacklist label;
            // anything else shows the add button.
            int id1 = WifiMessage$Buddy.getIdByAccountName(JIDUtils.toUserJid(ri.username), activity);
            if(id1 > 0 && (1 == WifiMessage$Buddy.getTypeById(id1, activity) || 12 == WifiMessage$Buddy.getTypeById(id1, activity)))
            {
                addImage.setVisibility(8);
                addedView.setVisibility(0);
                addedView.setText(R.string.nearby_already_friend);
                // For robot accounts the label becomes "already subscribed" and the method returns
                // early.
                String as[] = SubscriptionUtils.ROBOT_USERNAMES;
                int j = as.length;
                // Only the friend label's text changes here; the visibility set above stays.
                for(i = 0; i < j; i++)
                {
                    String s = as[i];
                    if(s.equals(ri.username))
                    {
                        addedView.setText(activity.getString(R.string.subscribe_already_subs_short));
                        // Returns the same view as the end of the method would, only skipping the
                        // rest of the loop.
                        return convertView;
                    }
                }

            } else
            if(id1 > 0 && 14 == WifiMessage$Buddy.getTypeById(id1, activity))
            {
                addImage.setVisibility(8);
                addedView.setVisibility(0);
                addedView.setText(R.string.already_in_blacklist);
            } else
            {
                addedView.setVisibility(8);
                addImage.setVisibility(0);
                // j1 stays -1 unless the username is one of the robot usernames, in which case it
                // holds that index.
                int j1 = -1;
                for(i = 0; i < SubscriptionUtils.ROBOT_USERNAMES.length; i++)
                    if(SubscriptionUtils.ROBOT_USERNAMES[i].equals(ri.username))
                    {
                        j1 = i;
                        break;
                    }

                // subscription accounts use their own click handler
                if(j1 >= 0)
                {
                    // robotEntries is indexed with the position found in ROBOT_USERNAMES, so the
                    // two arrays are read in step; addRobotBuddies runs on every bind of such a
                    // row.
                    SubscriptionUtils.addRobotBuddies(activity);
                    SubscriptionUtils.robotEntries[j1].setContext(activity);
                    addImage.setOnClickListener(SubscriptionUtils.robotEntries[j1]);
                } else
                {
                    // A new listener is made on each bind and captures this row's result, so a
                    // recycled row never adds the previous user.
                    addImage.setOnClickListener(new SearchResultAddFriendClickListener(this, ri));
                }
            }
        }
        return convertView;
    }

    /**
     * The activity whose state this adapter reads and writes back to.
     */
    final RelationalFriendActivity activity;
}
