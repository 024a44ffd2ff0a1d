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
import com.xiaomi.channel.common.data.BuddyEntry$ExternalIdSetting;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.ArrayList;

class SelfNameCardAdapter extends ArrayAdapter<CardKey>
    implements PinnedHeaderAdapter
{

    private final LayoutInflater inflater;
    final NameCardActivity activity;

    public SelfNameCardAdapter(Context context, int i, int j, ArrayList<CardKey> arraylist)
    {
        super(context, i, j, arraylist);
        inflater = LayoutInflater.from(context);
        activity = (NameCardActivity)context;
    }

    // Builds the third-party account row: bound accounts open their settings, unbound ones start binding
    private View buildItemView(CardKey cardkey) {
        View view = inflater.inflate(LayoutIds.namecard_sns_item, null);
        ImageView imageview = (ImageView)view.findViewById(IdRes.sns_icon);
        TextView textview = (TextView)view.findViewById(IdRes.sns_name);
        ImageView imageview1 = (ImageView)view.findViewById(IdRes.sns_verified);
        ExternalIdMap externalidmap = activity.buddyDetail.entry.getExternalIdSettings();
        String s = ((CommonApplication)activity.getApplicationContext()).getThirdPartyType();
        boolean flag;
        String s1;
        if (null != externalidmap && externalidmap.hasType(s))
            flag = true;
        else
            flag = false;
        if (flag)
        {
            BuddyEntry$ExternalIdSetting externalidsetting = externalidmap.get(s).get(0);
            imageview.setImageResource(DrawableResources.ic_sns_bound);
            s1 = externalidsetting.settingName;
            if (TextUtils.isEmpty(s1))
                s1 = activity.getString(ResourceIds.sns_default_name);
            textview.setVisibility(0);
            textview.setText(s1);
            if (externalidsetting.verified)
                imageview1.setVisibility(0);
            else
                imageview1.setVisibility(8);
        } else
        {
            imageview.setImageResource(DrawableResources.ic_sns_unbound);
            textview.setVisibility(0);
            textview.setText(ResourceIds.sns_not_bound);
            imageview1.setVisibility(8);
        }
        if (flag)
            view.setOnClickListener(new SnsSettingsClickListener(this, s));
        else
            view.setOnClickListener(new AccountClickListener(this, s));
        return view;
    }

    @Override
    public void configurePinnedHeader(View view, int i, int j)
    {
    }

    @Override
    public long getItemId(int i)
    {
        return (long)((CardKey)getItem(i)).type;
    }

    @Override
    public int getPinnedHeaderState(int i)
    {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        CardKey cardkey = getItem(i);
        switch (cardkey.type)
        {
        case 1:
        {
            int j;
            if (activity.isSelfCard())
                j = NameCardActivity.calculateProfileScore(activity.buddyDetail, (CommonApplication)activity.getApplicationContext());
            else
                j = 0;
            view = inflater.inflate(LayoutIds.namecard_progress_item, null);
            ((ProgressBar)view.findViewById(IdRes.profile_progress)).setProgress(j);
            ((TextView)view.findViewById(IdRes.profile_progress_text)).setText((new StringBuilder()).append(activity.getString(ResourceIds.profile_completeness)).append(String.valueOf(j)).append("%").toString());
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
            TextView textview;
            TextView textview1;
            ImageView imageview;
            boolean flag;
            Drawable drawable;
            Drawable drawable1;
            if (20 != cardkey.type && 9 != cardkey.type && 7 != cardkey.type && 8 != cardkey.type && 3 != cardkey.type && 14 != cardkey.type)
                view = inflater.inflate(LayoutIds.namecard_info_item, null);
            else
                view = inflater.inflate(LayoutIds.namecard_info_item_long, null);
            view.findViewById(IdRes.item_background).setBackgroundResource(cardkey.flags);
            ((TextView)view.findViewById(IdRes.item_label)).setText(cardkey.label.first);
            textview = (TextView)view.findViewById(IdRes.item_value);
            textview1 = (TextView)view.findViewById(IdRes.item_extra);
            imageview = (ImageView)view.findViewById(IdRes.item_arrow);
            if (17 == cardkey.type || 21 == cardkey.type)
            {
                textview.setSingleLine(false);
                textview.setMaxLines(2);
            }
            if (cardkey.type == 4)
                textview.setText(CommonUtils.getSexText(activity, cardkey.label.second));
            else
                SmileyParser.setSmileyText(textview, (CharSequence)cardkey.label.second);
            if (cardkey.type == 7 && cardkey.tag != null && !TextUtils.isEmpty(cardkey.tag.toString()))
            {
                textview1.setVisibility(0);
                textview1.setText(cardkey.tag.toString());
            }
            if (cardkey.type != 11)
                imageview.setVisibility(0);
            else
                imageview.setVisibility(4);
            // For types 3 and 14 the tag holds a flag that picks the trailing icon
            flag = cardkey.type == 3 || cardkey.type == 14;
            if (flag && !TextUtils.isEmpty(cardkey.label.second))
            {
                textview1.setVisibility(8);
                boolean flag1 = ((Boolean)cardkey.tag).booleanValue();
                drawable = activity.getResources().getDrawable(DrawableResources.ic_state_on);
                drawable1 = activity.getResources().getDrawable(DrawableResources.ic_state_off);
                if (flag1)
                    textview.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                else
                    textview.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
                textview.setCompoundDrawablePadding(3);
            }
            break;
        }
        }
        return view;
    }
}
