package com.xiaomi.channel.ui;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderAdapter;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel_mface.R;

/**
 * Adapter for the added-by-me list, reading rows from the activity's buddy cursor and reusing the
 * row holder from AddedMeListActivity.
 */
public class AddedByMeListActivity$AddedByMeListAdapter extends BaseAdapter implements PinnedHeaderAdapter {
    final AddedByMeListActivity activity;

    protected AddedByMeListActivity$AddedByMeListAdapter(
            AddedByMeListActivity activity) {
        super();
        this.activity = activity;
        
    }
    
    @Override
    public boolean hasStableIds() {
        // Ids are row positions, which shift when the cursor reloads, so they are not stable.
        return false;
    }
    
    @Override
    public int getPinnedHeaderState(int position) {
        // Always reports state 0 and configures nothing, so this list draws no pinned header.
        return 0;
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
        return activity.buddyCursor.getBuddy(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Menu items are added only when a row is first inflated; recycled rows keep theirs and
        // only rebind listeners below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.contact_list_req_item, null);
            AddedMeListActivity$ViewHolder viewHolder = new AddedMeListActivity$ViewHolder();
            viewHolder.avatar = (SmartImageView)convertView.findViewById(R.id.avatar);
            viewHolder.genderIcon = (ImageView)convertView.findViewById(R.id.gender);
            viewHolder.nameView = (BuddyNameView)convertView.findViewById(R.id.buddy_name_view);
            viewHolder.subtitle1 = (TextView)convertView.findViewById(R.id.subtitle_1);
            viewHolder.subtitle2 = (TextView)convertView.findViewById(R.id.subtitle_2);
            viewHolder.timestamp = (TextView)convertView.findViewById(R.id.timestamp);
            viewHolder.sexOrgContainer = convertView.findViewById(R.id.sex_org_container);
            viewHolder.touchableItem = convertView.findViewById(R.id.touchable_item);
            viewHolder.expandableMenu = (ExpandableMenu)convertView.findViewById(R.id.expandable_item);
            viewHolder.addButton = convertView.findViewById(R.id.add_btn);

            viewHolder.expandableMenu.addLeftItem(R.drawable.expandable_menu_icon_profile, R.string.friend_list_menu_item_profile, null, "left");
            viewHolder.expandableMenu.addCenterItem(R.drawable.expandable_menu_icon_delete, R.string.friend_list_menu_item_delete, null, "center");
            viewHolder.expandableMenu.addRightItem(R.drawable.expandable_menu_icon_mail, R.string.friend_list_menu_item_mail, null, "right");

            // The holder is stored under a layout id key so it does not use the plain view tag.
            convertView.setTag(R.layout.contact_list_req_item, viewHolder);
        }
        final BuddyEntry theEntry = (BuddyEntry)getItem(position);

        AddedMeListActivity$ViewHolder holder = (AddedMeListActivity$ViewHolder)convertView.getTag(R.layout.contact_list_req_item);
        // A recycled row may still carry the previous entry's visible views; resetting first means
        // each branch below only has to show what applies.
        AddedMeListActivity.resetViewHolder(holder);

        // Any gender code other than M or F leaves the icon as reset.
        if (theEntry.getGenderCode().equalsIgnoreCase("M"))
        {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(R.drawable.all_icon_boy);
        } else if (theEntry.getGenderCode().equalsIgnoreCase("F"))
        {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(R.drawable.all_icon_girl);
        }

        // A zero timestamp means no time is known, so the timestamp stays as reset.
        if (0 != theEntry.relationTimestamp)
        {
            String s = XMDateUtils.getFriendlyTime(this.activity, theEntry.relationTimestamp);
            holder.timestamp.setVisibility(View.VISIBLE);
            holder.timestamp.setText(s);
        }

        holder.nameView.setName(theEntry.getDisplayName());
        holder.nameView.setVerified(theEntry.verifiedType);

        String primaryName = theEntry.getPrimaryName();
        if (!TextUtils.isEmpty(primaryName) )
        {
            holder.sexOrgContainer.setVisibility(View.VISIBLE);
            holder.subtitle1.setText(primaryName);
        }

        if (!TextUtils.isEmpty(theEntry.bindValues))
            holder.subtitle2.setText(theEntry.bindValues);
        else
            holder.subtitle2.setText(R.string.friend_list_no_relation_msg);

        String thumbnailName = PhotoNameUtil.getThumbnailName(theEntry.photoUrl);

        holder.avatar.setImageLoader(activity.flingUtils.imageCache);
        int defaultDrawableId = 0;

        // Every code except F, including an empty or unknown one, gets the boy placeholder.
        if (theEntry.getGenderCode().equalsIgnoreCase("F")) {
            defaultDrawableId = R.drawable.ic_contact_list_picture_girl;
        } else {
            defaultDrawableId = R.drawable.ic_contact_list_picture_boy;
        }

        if (!TextUtils.isEmpty(thumbnailName) && !CommonUtils.isAvatarLoadingDisabled()) {
            // The cache argument is passed only while the list is flinging and is null otherwise.
            holder.avatar.setImageUrl(thumbnailName, new com.loopj.android.image.BitmapImage(
                    ((BitmapDrawable)activity.getResources().getDrawable(defaultDrawableId)).getBitmap()), activity.flingUtils.flinging?activity.flingUtils.imageCache:null, new com.loopj.android.image.RoundedCornerProcessor());
        } else {
            holder.avatar.setImageDrawable(activity.getResources().getDrawable(defaultDrawableId));
        }
        holder.avatar.setOnClickListener(new AddedByMeCardClickListener(this, theEntry));

        // A missing entry counts as closed; binding also updates which menu is current, because
        // openMenu and closeMenu do that.
        Boolean state = activity.menuStates.get(theEntry.accountId);
        boolean expand = (state == null ? false : state);
        if (expand) {
            activity.openMenu(theEntry.accountId, holder.expandableMenu);
        } else {
            activity.closeMenu(theEntry.accountId, holder.expandableMenu);
        }

        holder.expandableMenu.getMenuItem("left").setOnClickListener(new AddedByMeMenuCardClickListener(this, theEntry));
        holder.expandableMenu.getMenuItem("center").setOnClickListener(new AddedByMeAddClickListener(this, theEntry));
        holder.expandableMenu.getMenuItem("right").setOnClickListener(new ChatClickListener(this, theEntry));

        holder.touchableItem.setTag(holder.expandableMenu);
        holder.touchableItem.setOnClickListener(new ExpandableMenuClickListener(this, theEntry));

        return convertView;
    }
}
