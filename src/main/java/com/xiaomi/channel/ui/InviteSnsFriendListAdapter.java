/*
 * Backs the sns friend invite list from arrays held by the activity. Positions are split into
 * three consecutive sections (allFriends, filteredFriends, loadedFriends), but only the first has
 * a nonzero size, so every valid position maps into allFriends. getView builds or reuses a row,
 * fills in name, nickname and avatar, then picks the action button from the contact's status and
 * attaches a listener that carries this adapter and, for add and message, the contact.
 */
package com.xiaomi.channel.ui;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.image.request.ImageLoadRequest;
import com.xiaomi.channel.common.sns.SnsBinding;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel_mface.R;
import android.graphics.drawable.Drawable;

class InviteSnsFriendListAdapter extends BaseAdapter {
    final InviteSnsFriendListActivity activity;

    InviteSnsFriendListAdapter(InviteSnsFriendListActivity inviteSnsFriendListActivity) {
        this.activity = inviteSnsFriendListActivity;
    }

    /**
     * Zero while the activity has not set allFriends, which makes the whole list empty.
     */
    private int getSection1Size() {
        if (this.activity.allFriends == null) {
            return 0;
        }
        return this.activity.allFriends.length;
    }

    /**
     * Always 0, so getContact never reads filteredFriends.
     */
    private int getSection2Size() {
        return 0;
    }

    private int getSection3Size() {
        return 0;
    }

    /**
     * Maps a position into a section by subtracting the sizes of the sections before it. Example:
     * with 10 friends and empty other sections, position 3 reads allFriends[3], while position 10
     * gives section2Index 0 and section3Index 0, neither below a size of 0, so the result is null.
     */
    public SnsBinding getContact(int position) {
        SnsBinding snsBinding = null;
        int section1Size = getSection1Size();
        int section2Size = getSection2Size();
        int section3Size = getSection3Size();
        int section2Index = position - section1Size;
        int section3Index = (position - section1Size) - section2Size;
        if (position >= 0 && position < section1Size) {
            snsBinding = this.activity.allFriends[position];
        } else if (section2Index >= 0 && section2Index < section2Size) {
            snsBinding = this.activity.filteredFriends[section2Index];
        } else if (section3Index >= 0 && section3Index < section3Size) {
            snsBinding = this.activity.loadedFriends[section3Index];
        }
        return snsBinding;
    }

    @Override
    public int getCount() {
        // Must agree with getContact: any position below this sum resolves to a contact.
        return getSection1Size() + getSection2Size() + getSection3Size();
    }

    @Override
    public Object getItem(int i) {
        return getContact(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports -1, in line with hasStableIds returning false.
        return -1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row already carries its holder as tag; only a newly inflated row has its
        // views looked up and its drawables and invite text loaded.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = this.activity.getLayoutInflater().inflate(R.layout.sns_friends_list_item, null);
            view.setTag(new ViewHolder(this));
            viewHolder = (ViewHolder) view.getTag();
            Resources resources = this.activity.getResources();
            viewHolder.nameView = (TextView) view.findViewById(R.id.sns_contact_name);
            viewHolder.nicknameView = (TextView) view.findViewById(R.id.mi_nickname);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.sns_contact_icon);
            viewHolder.actionView = view.findViewById(R.id.btn_action);
            viewHolder.actionTextView = (TextView) viewHolder.actionView.findViewById(R.id.btn_action_inner);
            viewHolder.addDrawable = resources.getDrawable(R.drawable.button_add);
            viewHolder.sixinDrawable = resources.getDrawable(R.drawable.button_sixin);
            viewHolder.phoneDrawable = resources.getDrawable(R.drawable.button_45px);
            viewHolder.inviteText = resources.getString(R.string.sns_do_invite);
        }
        SnsBinding contact = getContact(i);
        int status = contact.getStatus();
        viewHolder.nameView.setText(contact.getSnsName());
        String nickname = contact.getNickname();
        // The nickname line shows for status 0 or 1 even when the nickname is empty, and for any
        // other status only when one is present; it is formatted through the mi_nickname string
        // and parsed for smileys.
        if (status == 0 || 1 == status || !TextUtils.isEmpty(nickname)) {
            viewHolder.nicknameView.setVisibility(View.VISIBLE);
            SmileyParser.setSmileyText(viewHolder.nicknameView, this.activity.getString(R.string.mi_nickname, contact.getNickname()));
        } else {
            viewHolder.nicknameView.setVisibility(View.GONE);
        }
        // The default avatar goes in first so a recycled row does not keep the previous contact's
        // photo while the new one loads.
        viewHolder.iconView.setImageDrawable(this.activity.defaultAvatar);
        String photoUrl = PhotoNameUtil.resolvePhotoUrl(contact.getIcon());
        ImageLoadRequest imageLoadRequest = new ImageLoadRequest();
        imageLoadRequest.options = new com.loopj.android.image.RoundedCornerProcessor();
        imageLoadRequest.url = photoUrl;
        // The icon view is registered with the fling state before loading, so the fling listener
        // can reach it.
        this.activity.flingUtils.flingState.track(viewHolder.iconView);
        // While flinging, loading goes through the fling listener; otherwise no listener is passed
        this.activity.imageLoader.loadImage(imageLoadRequest, viewHolder.iconView, this.activity.flingUtils.flinging ? this.activity.flingUtils.flingState : null);
        // Status 0 gets an add button, 1 a message button and 2 an invite button. Any other value
        // hides the action view. It is made visible first, so a recycled row that was once hidden
        // shows its action again.
        viewHolder.actionView.setVisibility(View.VISIBLE);
        if (status == 0) {
            viewHolder.actionTextView.setText("");
            viewHolder.actionTextView.setBackgroundDrawable(viewHolder.addDrawable);
            // A fresh listener on each bind ties the button to this row's current contact, which
            // changes when the row is recycled.
            viewHolder.actionView.setOnClickListener(new InviteSnsAddFriendClickListener(this, contact));
        } else if (1 == status) {
            viewHolder.actionTextView.setText("");
            viewHolder.actionTextView.setBackgroundDrawable(viewHolder.sixinDrawable);
            viewHolder.actionView.setOnClickListener(new SendMessageClickListener(this, contact));
        } else if (2 == status) {
            // Only the invite state puts text on the button; the add and message states clear it
            // because a recycled row may still show the invite text.
            viewHolder.actionTextView.setText(viewHolder.inviteText);
            viewHolder.actionTextView.setBackgroundDrawable(viewHolder.phoneDrawable);
            viewHolder.actionView.setOnClickListener(new InviteClickListener(this));
        } else {
            viewHolder.actionView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Caches an sns friend row's child views and the action button's drawables and text, so recycled
     * rows skip findViewById and resource lookups.
     */
    static class ViewHolder {
        final InviteSnsFriendListAdapter adapter;

        public TextView nameView;
        public TextView nicknameView;
        public ImageView iconView;
        public View actionView;
        public TextView actionTextView;
        public Drawable addDrawable;
        public Drawable sixinDrawable;
        public Drawable phoneDrawable;
        public String inviteText;

        ViewHolder(InviteSnsFriendListAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
