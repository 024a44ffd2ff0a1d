/*
 * Turns the CardKey list of the user's own card into row views, picking a layout by each item's
 * type: a completeness bar, the third-party account row, section headers, spacers, two add rows
 * and the generic label and value rows. Every call inflates a new row; the recycled view passed in
 * is never reused. The activity is taken from the Context given to the constructor, and both this
 * adapter and the listeners it attaches reach buddyDetail, isSelfCard and the dialogs through that
 * field.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderAdapter;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The pinned-header hooks do nothing here: configurePinnedHeader is empty and getPinnedHeaderState
 * returns 0 for every position.
 */
class SelfNameCardAdapter extends ArrayAdapter<CardKey>
    implements PinnedHeaderAdapter
{

    private final LayoutInflater inflater;
    final NameCardActivity activity;

    public SelfNameCardAdapter(Context context, int resource, int textViewResourceId, ArrayList<CardKey> objects)
    {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException for any context that is not a NameCardActivity.
        activity = (NameCardActivity)context;
    }

    // Builds the third-party account row: bound accounts open their settings, unbound ones start binding
    private View buildItemView(CardKey cardkey) {
        View view = inflater.inflate(LayoutIds.namecard_sns_item, null);
        ImageView iconView = (ImageView)view.findViewById(IdRes.sns_icon);
        TextView nameView = (TextView)view.findViewById(IdRes.sns_name);
        ImageView verifiedView = (ImageView)view.findViewById(IdRes.sns_verified);
        // The account settings come from the entry being shown; a null map counts as unbound.
        ExternalIdMap externalidmap = activity.buddyDetail.entry.getExternalIdSettings();
        // Only accounts of the application's configured third-party type are looked at.
        String snsType = ((CommonApplication)activity.getApplicationContext()).getThirdPartyType();
        boolean bound;
        String settingName;
        if (null != externalidmap && externalidmap.hasType(snsType))
            bound = true;
        else
            bound = false;
        if (bound)
        {
            // Only the first setting of that type is shown; since hasType was true, the list is
            // read at index 0 without a size check.
            BuddyEntry.ExternalIdSetting externalidsetting = externalidmap.get(snsType).get(0);
            iconView.setImageResource(DrawableResources.ic_sns_bound);
            settingName = externalidsetting.settingName;
            if (TextUtils.isEmpty(settingName))
                settingName = activity.getString(ResourceIds.sns_default_name);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(settingName);
            if (externalidsetting.verified)
                verifiedView.setVisibility(View.VISIBLE);
            else
                verifiedView.setVisibility(View.GONE);
        } else
        {
            iconView.setImageResource(DrawableResources.ic_sns_unbound);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(ResourceIds.sns_not_bound);
            verifiedView.setVisibility(View.GONE);
        }
        if (bound)
            view.setOnClickListener(new SnsSettingsClickListener(this, snsType));
        else
            view.setOnClickListener(new AccountClickListener(this, snsType));
        return view;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha)
    {
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the item's type, not its position, so rows of one type share an id; e.g. every
        // type 25 header reports 25.
        return getItem(position).type;
    }

    @Override
    public int getPinnedHeaderState(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        CardKey cardkey = getItem(position);
        // Types 1, 24, 25, 27, 29 and 30 have their own layouts; every other type falls to the
        // generic row below.
        switch (cardkey.type)
        {
        case 1:
        {
            int score;
            // The score is computed only on the own card; on any other card the bar shows 0.
            if (activity.isSelfCard())
                score = NameCardActivity.calculateProfileScore(activity.buddyDetail, (CommonApplication)activity.getApplicationContext());
            else
                score = 0;
            view = inflater.inflate(LayoutIds.namecard_progress_item, null);
            ((ProgressBar)view.findViewById(IdRes.profile_progress)).setProgress(score);
            ((TextView)view.findViewById(IdRes.profile_progress_text)).setText((new StringBuilder()).append(activity.getString(ResourceIds.profile_completeness)).append(String.valueOf(score)).append("%").toString());
            break;
        }
        case 24:
            view = buildItemView(cardkey);
            break;
        case 25:
            view = inflater.inflate(LayoutIds.namecard_section_header, null);
            ((TextView)view.findViewById(IdRes.section_title)).setText(cardkey.label.second);
            break;
        case 27:
            view = inflater.inflate(LayoutIds.namecard_footer_space, null);
            break;
        case 29:
            view = inflater.inflate(LayoutIds.namecard_add_item, null);
            // flags holds a background drawable id, which the item builder sets to the top,
            // middle, bottom or single background.
            view.findViewById(IdRes.item_background).setBackgroundResource(cardkey.flags);
            ((TextView)view.findViewById(IdRes.add_item_text)).setText(ResourceIds.edit_more_info);
            view.setOnClickListener(new PhotoChoiceClickListener(this));
            break;
        case 30:
            view = inflater.inflate(LayoutIds.namecard_add_item, null);
            view.findViewById(IdRes.item_background).setBackgroundResource(cardkey.flags);
            ((TextView)view.findViewById(IdRes.add_item_text)).setText(ResourceIds.add_experience);
            view.setOnClickListener(new ManageClickListener(this));
            break;
        default:
        {
            TextView valueView;
            TextView extraView;
            ImageView arrowView;
            boolean hasStateIcon;
            Drawable onDrawable;
            Drawable offDrawable;
            // Types 20, 9, 7, 8, 3 and 14 use the long info layout; all other types use the short
            // one.
            if (20 != cardkey.type && 9 != cardkey.type && 7 != cardkey.type && 8 != cardkey.type && 3 != cardkey.type && 14 != cardkey.type)
                view = inflater.inflate(LayoutIds.namecard_info_item, null);
            else
                view = inflater.inflate(LayoutIds.namecard_info_item_long, null);
            view.findViewById(IdRes.item_background).setBackgroundResource(cardkey.flags);
            ((TextView)view.findViewById(IdRes.item_label)).setText(cardkey.label.first);
            valueView = (TextView)view.findViewById(IdRes.item_value);
            extraView = (TextView)view.findViewById(IdRes.item_extra);
            arrowView = (ImageView)view.findViewById(IdRes.item_arrow);
            // Types 17 and 21 may wrap their value onto a second line.
            if (17 == cardkey.type || 21 == cardkey.type)
            {
                valueView.setSingleLine(false);
                valueView.setMaxLines(2);
            }
            // The type 4 value is turned into display text by CommonUtils.getSexText; every other
            // value is set through SmileyParser.setSmileyText.
            if (cardkey.type == 4)
                valueView.setText(CommonUtils.getSexText(activity, cardkey.label.second));
            else
                SmileyParser.setSmileyText(valueView, cardkey.label.second);
            // Type 7 items show their tag as extra text when it is non-null and its string is not
            // empty; otherwise the extra view keeps the visibility it has in the layout.
            if (cardkey.type == 7 && cardkey.tag != null && !TextUtils.isEmpty(cardkey.tag.toString()))
            {
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(cardkey.tag.toString());
            }
            // Type 11, the account id row in the item builder, gets no arrow; INVISIBLE still
            // reserves the arrow's space.
            if (cardkey.type != 11)
                arrowView.setVisibility(View.VISIBLE);
            else
                arrowView.setVisibility(View.INVISIBLE);
            // For types 3 and 14 the tag holds a flag that picks the trailing icon
            hasStateIcon = cardkey.type == 3 || cardkey.type == 14;
            // An empty value gets no icon; otherwise the tag must be a Boolean, or the cast
            // throws.
            if (hasStateIcon && !TextUtils.isEmpty(cardkey.label.second))
            {
                // The extra text is hidden here and the state icon sits at the end of the value
                // instead.
                extraView.setVisibility(View.GONE);
                boolean stateOn = ((Boolean)cardkey.tag).booleanValue();
                onDrawable = activity.getResources().getDrawable(DrawableResources.ic_state_on);
                offDrawable = activity.getResources().getDrawable(DrawableResources.ic_state_off);
                if (stateOn)
                    valueView.setCompoundDrawablesWithIntrinsicBounds(null, null, onDrawable, null);
                else
                    valueView.setCompoundDrawablesWithIntrinsicBounds(null, null, offDrawable, null);
                // The gap between the text and the icon is 3 pixels.
                valueView.setCompoundDrawablePadding(3);
            }
            break;
        }
        }
        return view;
    }
}
