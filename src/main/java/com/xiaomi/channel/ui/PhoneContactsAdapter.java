/*
 * Feeds the phone-contacts list from the activity's contactCursor, turning each row into an
 * SnsBinding on demand and drawing it with an invite button. getView reuses recycled rows through
 * a holder tag. Each button gets a new InvitePhoneContactClickListener for that row's contact.
 * Nothing is cached: every getContact call moves the shared cursor and builds a new object.
 */
package com.xiaomi.channel.ui;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.sns.SnsBinding;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel_mface.R;

class PhoneContactsAdapter extends BaseAdapter {
    final InvitePhoneContactsActivity activity;

    PhoneContactsAdapter(InvitePhoneContactsActivity invitePhoneContactsActivity) {
        this.activity = invitePhoneContactsActivity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView != null) {
            holder = (ContactViewHolder) convertView.getTag();
        } else {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.sns_friends_list_item, null);
            // The tag is set before the lookups, so the same holder object is filled and later
            // reused.
            convertView.setTag(new ContactViewHolder(this));
            holder = (ContactViewHolder) convertView.getTag();
            Resources res = this.activity.getResources();
            holder.name = (TextView) convertView.findViewById(R.id.sns_contact_name);
            holder.nickname = (TextView) convertView.findViewById(R.id.mi_nickname);
            holder.icon = (ImageView) convertView.findViewById(R.id.sns_contact_icon);
            holder.actionButton = convertView.findViewById(R.id.btn_action);
            holder.actionText = (TextView) holder.actionButton.findViewById(R.id.btn_action_inner);
            // The drawable and label are loaded once per new row and reapplied on every bind.
            holder.actionBackground = res.getDrawable(R.drawable.button_45px);
            holder.actionLabel = res.getString(R.string.sns_do_invite);
            // The icon is hidden once, when the row is created. Binding never shows it.
            holder.icon.setVisibility(View.GONE);
        }
        SnsBinding snsFriend = getContact(position);
        int status = snsFriend.getStatus();
        holder.name.setText(snsFriend.getSnsName());
        String nickname = snsFriend.getNickname();
        // getContact always sets status 2, so this branch runs only when the nickname is
        // non-empty. Otherwise the SNS id, which the click listener uses as the SMS address, is
        // shown instead.
        if (status == 0 || 1 == status || !TextUtils.isEmpty(nickname)) {
            holder.nickname.setVisibility(View.VISIBLE);
            SmileyParser.setSmileyText(holder.nickname, this.activity.getString(R.string.mi_nickname, new Object[]{snsFriend.getNickname()}));
        } else if (2 == status) {
            holder.nickname.setVisibility(View.VISIBLE);
            holder.nickname.setText(snsFriend.getSnsId());
        } else {
            holder.nickname.setVisibility(View.GONE);
        }
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionText.setText(holder.actionLabel);
        holder.actionText.setBackgroundDrawable(holder.actionBackground);
        // A new listener on every bind ties the button to this position's contact, replacing the
        // listener left by the recycled row.
        holder.actionButton.setOnClickListener(new InvitePhoneContactClickListener(this, snsFriend));
        return convertView;
    }

    public SnsBinding getContact(int position) {
        SnsBinding contact = new SnsBinding();
        // Columns 1 and 2 become the SNS id and the name. The status is fixed at 2, and no
        // nickname is set here.
        this.activity.contactCursor.moveToPosition(position);
        String snsId = this.activity.contactCursor.getString(1);
        contact.setSnsName(this.activity.contactCursor.getString(2));
        contact.setSnsId(snsId);
        contact.setStatus(2);
        return contact;
    }

    public int getCount() {
        // A missing cursor counts as an empty list.
        return this.activity.contactCursor == null ? 0 : this.activity.contactCursor.getCount();
    }

    public Object getItem(int position) {
        return getContact(position);
    }

    public long getItemId(int position) {
        // Rows have no ids, which matches hasStableIds returning false.
        return -1;
    }

    public boolean hasStableIds() {
        return false;
    }
}
