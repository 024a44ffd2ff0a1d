package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.namecard.BuddyNameView;

/**
 * Caches the child views of a contact_list_req_item row, so a recycled row is rebound without
 * looking each view up again.
 */
public class AddedMeListActivity$ViewHolder
{

    public SmartImageView avatar;
    public ImageView genderIcon;
    public BuddyNameView nameView;
    public TextView subtitle1;
    public TextView subtitle2;
    public TextView timestamp;
    public View sexOrgContainer;
    public View touchableItem;
    public ExpandableMenu expandableMenu;
    public View addButton;
}
