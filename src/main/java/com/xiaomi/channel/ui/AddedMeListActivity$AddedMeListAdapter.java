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
 * Row adapter over activity.buddyCursor. Pinned headers are disabled on the list, so the
 * pinned-header methods return no-op values.
 */
public class AddedMeListActivity$AddedMeListAdapter
        extends BaseAdapter
        implements PinnedHeaderAdapter {
    final AddedMeListActivity activity;

    protected AddedMeListActivity$AddedMeListAdapter(AddedMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    @Override
    public int getCount() {
        return this.activity.buddyCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return this.activity.buddyCursor.getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable; hasStableIds returns false to
        // match.
        return position;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        return PINNED_HEADER_GONE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built once per inflated view and stored under a tag keyed by the layout
        // id. Menu items are added only here, under the keys "add", "delete", "profile" and
        // "mail", which getMenuItem uses below.
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.contact_list_req_item, null);
            AddedMeListActivity$ViewHolder localViewHolder = new AddedMeListActivity$ViewHolder();
            localViewHolder.avatar = ((SmartImageView) convertView.findViewById(R.id.avatar));
            localViewHolder.genderIcon = ((ImageView) convertView.findViewById(R.id.gender));
            localViewHolder.nameView = ((BuddyNameView) convertView.findViewById(R.id.buddy_name_view));
            localViewHolder.subtitle1 = ((TextView) convertView.findViewById(R.id.subtitle_1));
            localViewHolder.subtitle2 = ((TextView) convertView.findViewById(R.id.subtitle_2));
            localViewHolder.timestamp = ((TextView) convertView.findViewById(R.id.timestamp));
            localViewHolder.sexOrgContainer = convertView.findViewById(R.id.sex_org_container);
            localViewHolder.touchableItem = convertView.findViewById(R.id.touchable_item);
            localViewHolder.expandableMenu = ((ExpandableMenu) convertView.findViewById(R.id.expandable_item));
            localViewHolder.addButton = convertView.findViewById(R.id.add_btn);
            localViewHolder.expandableMenu.addLeftItem(R.drawable.expandable_menu_icon_add, R.string.friend_list_menu_item_confirm, null, "add");
            localViewHolder.expandableMenu.addCenterItem(R.drawable.expandable_menu_icon_delete, R.string.friend_list_menu_item_delete, null, "delete");
            localViewHolder.expandableMenu.addCenterItem(R.drawable.expandable_menu_icon_profile, R.string.friend_list_menu_item_profile, null, "profile");
            localViewHolder.expandableMenu.addRightItem(R.drawable.expandable_menu_icon_mail, R.string.friend_list_menu_item_mail, null, "mail");
            convertView.setTag(R.layout.contact_list_req_item, localViewHolder);
        }
        BuddyEntry localBuddyEntry = (BuddyEntry) getItem(position);
        AddedMeListActivity$ViewHolder localViewHolder = (AddedMeListActivity$ViewHolder) convertView.getTag(R.layout.contact_list_req_item);
        // Every optional part starts hidden; the steps below show only the ones this entry needs.
        AddedMeListActivity.resetViewHolder(localViewHolder);
        // A gender code other than M or F leaves the icon hidden.
        if (localBuddyEntry.getGenderCode().equalsIgnoreCase("M")) {
            localViewHolder.genderIcon.setVisibility(View.VISIBLE);
            localViewHolder.genderIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.all_icon_boy));
        } else if (localBuddyEntry.getGenderCode().equalsIgnoreCase("F")) {
            localViewHolder.genderIcon.setVisibility(View.VISIBLE);
            localViewHolder.genderIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.all_icon_girl));
        }
        // A requestTime of 0 means no timestamp is shown.
        if (0L != localBuddyEntry.requestTime) {
            String friendlyTime = XMDateUtils.getFriendlyTime(this.activity, localBuddyEntry.requestTime);
            localViewHolder.timestamp.setVisibility(View.VISIBLE);
            localViewHolder.timestamp.setText(friendlyTime);
        }
        localViewHolder.nameView.setName(localBuddyEntry.getDisplayName());
        localViewHolder.nameView.setVerified(localBuddyEntry.verifiedType);
        String primaryName = localBuddyEntry.getPrimaryName();
        // The container is shown only when a primary name exists. Otherwise subtitle1 gets a
        // placeholder string while staying hidden.
        if (!TextUtils.isEmpty(primaryName)) {
            localViewHolder.sexOrgContainer.setVisibility(View.VISIBLE);
            localViewHolder.subtitle1.setText(primaryName);
        } else {
            localViewHolder.subtitle1.setText(R.string.friend_list_no_organization);
        }
        if (!TextUtils.isEmpty(localBuddyEntry.relationMsg)) {
            localViewHolder.subtitle2.setText(localBuddyEntry.relationMsg);
        } else {
            localViewHolder.subtitle2.setText(R.string.friend_list_no_relation_msg);
        }
        String thumbnailName = PhotoNameUtil.getThumbnailName(localBuddyEntry.photoUrl);
        localViewHolder.avatar.setImageLoader(this.activity.flingUtils.imageCache);
        int placeholderId;
        // The placeholder image is the girl picture for F and the boy picture for every other
        // code.
        if (localBuddyEntry.getGenderCode().equalsIgnoreCase("F")) {
            placeholderId = R.drawable.ic_contact_list_picture_girl;
        } else {
            placeholderId = R.drawable.ic_contact_list_picture_boy;
        }
        // The placeholder is set directly when there is no thumbnail name or image loading is
        // skipped.
        if ((TextUtils.isEmpty(thumbnailName)) || (CommonUtils.isImageLoadingDisabled())) {
            localViewHolder.avatar.setImageDrawable(this.activity.getResources().getDrawable(placeholderId));
        } else {
            localViewHolder.avatar.setImageUrl(thumbnailName,
                    new com.loopj.android.image.BitmapImage(((BitmapDrawable) this.activity.getResources().getDrawable(placeholderId)).getBitmap()),
                    this.activity.flingUtils.flinging ? this.activity.flingUtils.imageCache : null,
                    new com.loopj.android.image.RoundedCornerProcessor());
        }
        localViewHolder.avatar.setOnClickListener(new BuddyNameCardListener(this, localBuddyEntry));
        // Restores expansion from menuStates. A row with no stored state is collapsed, and that
        // writes false for its account.
        Boolean expanded = (Boolean) this.activity.menuStates.get(localBuddyEntry.accountId);
        if ((expanded != null) && (expanded.booleanValue())) {
            this.activity.expandMenu(localBuddyEntry.accountId, localViewHolder.expandableMenu);
        } else {
            this.activity.collapseMenu(localBuddyEntry.accountId, localViewHolder.expandableMenu);
        }
        int addTitleId;
        // For type 16 the "add" item reads Confirm; for every other type it reads Add.
        if (16 == localBuddyEntry.buddyType) {
            addTitleId = R.string.friend_list_menu_item_confirm;
        } else {
            addTitleId = R.string.friend_list_menu_item_add;
        }
        ((TextView) localViewHolder.expandableMenu.getMenuItem("add").findViewById(R.id.title)).setText(addTitleId);
        // Listeners are recreated on every bind, so each one holds the entry currently shown in
        // the row.
        localViewHolder.expandableMenu.getMenuItem("add").setOnClickListener(
                new AddedMeAddClickListener(this, localBuddyEntry));
        localViewHolder.expandableMenu.getMenuItem("delete").setOnClickListener(
                new AddedMeDeleteClickListener(this, localBuddyEntry));
        localViewHolder.expandableMenu.getMenuItem("profile").setOnClickListener(
                new AddedMeCardClickListener(this, localBuddyEntry));
        localViewHolder.expandableMenu.getMenuItem("mail").setOnClickListener(
                new AddedMeChatClickListener(this, localBuddyEntry));
        // The click listener reads the row's menu from this tag.
        localViewHolder.touchableItem.setTag(localViewHolder.expandableMenu);
        localViewHolder.touchableItem.setOnClickListener(new AddedMeExpandClickListener(this, localBuddyEntry));
        localViewHolder.addButton.setTag(localViewHolder.addButton);
        localViewHolder.addButton.setVisibility(View.VISIBLE);
        localViewHolder.addButton.setOnClickListener(new AddedMeAddBuddyListener(this, localBuddyEntry));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
