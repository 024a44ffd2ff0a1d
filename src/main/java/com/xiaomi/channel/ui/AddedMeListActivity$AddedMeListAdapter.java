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

    protected AddedMeListActivity$AddedMeListAdapter(AddedMeListActivity paramAddedMeListActivity) {
        this.activity = paramAddedMeListActivity;
    }

    @Override
    public void configurePinnedHeader(View paramView, int paramInt1, int paramInt2) {
    }

    @Override
    public int getCount() {
        return this.activity.buddyCursor.getCount();
    }

    @Override
    public Object getItem(int paramInt) {
        return this.activity.buddyCursor.getEntry(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // The position is used as the id, so ids are not stable; hasStableIds returns false to
        // match.
        return paramInt;
    }

    @Override
    public int getPinnedHeaderState(int paramInt) {
        return 0;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // The holder is built once per inflated view and stored under a tag keyed by the layout
        // id. Menu items are added only here, under the keys "add", "delete", "profile" and
        // "mail", which getMenuItem uses below.
        if (paramView == null) {
            paramView = this.activity.getLayoutInflater().inflate(R.layout.contact_list_req_item, null);
            AddedMeListActivity$ViewHolder localViewHolder = new AddedMeListActivity$ViewHolder();
            localViewHolder.avatar = ((SmartImageView) paramView.findViewById(R.id.avatar));
            localViewHolder.genderIcon = ((ImageView) paramView.findViewById(R.id.gender));
            localViewHolder.nameView = ((BuddyNameView) paramView.findViewById(R.id.buddy_name_view));
            localViewHolder.subtitle1 = ((TextView) paramView.findViewById(R.id.subtitle_1));
            localViewHolder.subtitle2 = ((TextView) paramView.findViewById(R.id.subtitle_2));
            localViewHolder.timestamp = ((TextView) paramView.findViewById(R.id.timestamp));
            localViewHolder.sexOrgContainer = paramView.findViewById(R.id.sex_org_container);
            localViewHolder.touchableItem = paramView.findViewById(R.id.touchable_item);
            localViewHolder.expandableMenu = ((ExpandableMenu) paramView.findViewById(R.id.expandable_item));
            localViewHolder.addButton = paramView.findViewById(R.id.add_btn);
            localViewHolder.expandableMenu.addLeftItem(R.drawable.expandable_menu_icon_add, R.string.friend_list_menu_item_confirm, null, "add");
            localViewHolder.expandableMenu.addCenterItem(R.drawable.expandable_menu_icon_delete, R.string.friend_list_menu_item_delete, null, "delete");
            localViewHolder.expandableMenu.addCenterItem(R.drawable.expandable_menu_icon_profile, R.string.friend_list_menu_item_profile, null, "profile");
            localViewHolder.expandableMenu.addRightItem(R.drawable.expandable_menu_icon_mail, R.string.friend_list_menu_item_mail, null, "mail");
            paramView.setTag(R.layout.contact_list_req_item, localViewHolder);
        }
        BuddyEntry localBuddyEntry = (BuddyEntry) getItem(paramInt);
        AddedMeListActivity$ViewHolder localViewHolder = (AddedMeListActivity$ViewHolder) paramView.getTag(R.layout.contact_list_req_item);
        // Every optional part starts hidden; the steps below show only the ones this entry needs.
        AddedMeListActivity.resetViewHolder(localViewHolder);
        // A gender code other than M or F leaves the icon hidden.
        if (localBuddyEntry.getGenderCode().equalsIgnoreCase("M")) {
            localViewHolder.genderIcon.setVisibility(0);
            localViewHolder.genderIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.all_icon_boy));
        } else if (localBuddyEntry.getGenderCode().equalsIgnoreCase("F")) {
            localViewHolder.genderIcon.setVisibility(0);
            localViewHolder.genderIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.all_icon_girl));
        }
        // A requestTime of 0 means no timestamp is shown.
        if (0L != localBuddyEntry.requestTime) {
            String str = XMDateUtils.getFriendlyTime(this.activity, localBuddyEntry.requestTime);
            localViewHolder.timestamp.setVisibility(0);
            localViewHolder.timestamp.setText(str);
        }
        localViewHolder.nameView.setName(localBuddyEntry.getDisplayName());
        localViewHolder.nameView.setVerified(localBuddyEntry.verifiedType);
        String str2 = localBuddyEntry.getPrimaryName();
        // The container is shown only when a primary name exists. Otherwise subtitle1 gets a
        // placeholder string while staying hidden.
        if (!TextUtils.isEmpty(str2)) {
            localViewHolder.sexOrgContainer.setVisibility(0);
            localViewHolder.subtitle1.setText(str2);
        } else {
            localViewHolder.subtitle1.setText(R.string.friend_list_no_organization);
        }
        if (!TextUtils.isEmpty(localBuddyEntry.relationMsg)) {
            localViewHolder.subtitle2.setText(localBuddyEntry.relationMsg);
        } else {
            localViewHolder.subtitle2.setText(R.string.friend_list_no_relation_msg);
        }
        String str1 = PhotoNameUtil.getThumbnailName(localBuddyEntry.photoUrl);
        localViewHolder.avatar.setImageLoader(this.activity.flingUtils.imageCache);
        int i;
        // The placeholder image is the girl picture for F and the boy picture for every other
        // code.
        if (localBuddyEntry.getGenderCode().equalsIgnoreCase("F")) {
            i = R.drawable.ic_contact_list_picture_girl;
        } else {
            i = R.drawable.ic_contact_list_picture_boy;
        }
        // The placeholder is set directly when there is no thumbnail name or image loading is
        // skipped.
        if ((TextUtils.isEmpty(str1)) || (CommonUtils.isImageLoadingDisabled())) {
            localViewHolder.avatar.setImageDrawable(this.activity.getResources().getDrawable(i));
        } else {
            localViewHolder.avatar.setImageUrl(str1,
                    new com.loopj.android.image.BitmapImage(((BitmapDrawable) this.activity.getResources().getDrawable(i)).getBitmap()),
                    this.activity.flingUtils.flinging ? this.activity.flingUtils.imageCache : null,
                    new com.loopj.android.image.RoundedCornerProcessor());
        }
        localViewHolder.avatar.setOnClickListener(new BuddyNameCardListener(this, localBuddyEntry));
        // Restores expansion from menuStates. A row with no stored state is collapsed, and that
        // writes false for its account.
        Boolean localBoolean = (Boolean) this.activity.menuStates.get(localBuddyEntry.accountId);
        if ((localBoolean != null) && (localBoolean.booleanValue())) {
            this.activity.expandMenu(localBuddyEntry.accountId, localViewHolder.expandableMenu);
        } else {
            this.activity.collapseMenu(localBuddyEntry.accountId, localViewHolder.expandableMenu);
        }
        int j;
        // For type 16 the "add" item reads Confirm; for every other type it reads Add.
        if (16 == localBuddyEntry.buddyType) {
            j = R.string.friend_list_menu_item_confirm;
        } else {
            j = R.string.friend_list_menu_item_add;
        }
        ((TextView) localViewHolder.expandableMenu.getMenuItem("add").findViewById(R.id.title)).setText(j);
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
        localViewHolder.addButton.setVisibility(0);
        localViewHolder.addButton.setOnClickListener(new AddedMeAddBuddyListener(this, localBuddyEntry));
        return paramView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
