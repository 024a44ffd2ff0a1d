/*
 * Backs a list of buddies the user can tick as message recipients. newView inflates a row and
 * caches its child views in a RecipientViewHolder tag. getView reuses recycled rows, and bindView
 * fills in the avatar, name, id text and checkbox state for the buddy at that position. Selection
 * lives in the selectedKeys list the caller passes in, which is shared with each row's
 * RecipientClickListener. That listener also updates countView, so the caller sees the current
 * selection through its own list reference.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

import java.util.List;

class RecipientSelectAdapter extends BaseAdapter {
    /**
     * Row count and order come from this list as passed in; the adapter keeps the same reference.
     */
    List<BuddyEntry> buddies;
    Context context;
    /**
     * Holds the accountIds of checked buddies; contains and remove scan the list.
     */
    List<String> selectedKeys;
    /**
     * Passed in as logView. It shows the "select" count text and is enabled only while at least
     * one key is selected.
     */
    TextView countView;

    public RecipientSelectAdapter(Context context, List<BuddyEntry> buddies, List<String> selectedKeys, TextView logView) {
        this.context = context;
        this.buddies = buddies;
        this.selectedKeys = selectedKeys;
        this.countView = logView;
    }

    @Override
    public int getCount() {
        return buddies.size();
    }

    @Override
    public Object getItem(int pos) {
        // getItem and getItemId return placeholders, so callers must index buddies by position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup v) {
        if (view == null) {
            // Recycled rows already carry their holder tag, so a row is inflated only when none is
            // given.
            view = newView(context, null, null);
        }
        bindView(view, pos);
        return view;
    }

    public void bindView(View view, int pos) {
        BuddyEntry buddy = buddies.get(pos);
        // The view must come from newView, since only those views carry a RecipientViewHolder tag.
        RecipientViewHolder holder = (RecipientViewHolder) view.getTag();
        String thumbnailUrl = PhotoNameUtil.getThumbnailUrl(buddy.photoUrl);
        // The accountId is used as the selection key, to look up the display label, and for the
        // local part shown under the name.
        String key = buddy.accountId;
        String name = WifiMessage$Buddy.getBuddyLabelByAccount(key, context);

        // The remote thumbnail is used only when a URL exists and image loading is enabled. The
        // default avatar also serves as the placeholder while it loads.
        if (!TextUtils.isEmpty(thumbnailUrl) && !CommonUtils.isImageLoadingDisabled()) {
            holder.avatar.setImageUrl(thumbnailUrl, R.drawable.ic_contact_list_picture_boy, new com.loopj.android.image.RoundedCornerProcessor());
        } else {
            holder.avatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
        }
        holder.nameView.setName(name);
        float textsize = 18;
        holder.nameView.setNameTextSize(1, textsize);
        holder.nameView.setVerified(buddy.verifiedType, false);
        holder.nameView.setNameTextColor(context.getResources().getColor(R.drawable.read_black_color));
        holder.miidView.setText(JIDUtils.getLocalPart(key));
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setEnabled(true);
        // The checked state is set on every bind, because a recycled row still shows the previous
        // buddy's state.
        if (selectedKeys.contains(key)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // A new listener on each bind captures this row's key and holder, so a recycled view never
        // toggles the buddy it showed before.
        view.setOnClickListener(new RecipientClickListener(this, key, holder));
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.recipient_select_item, parent, false);
        RecipientViewHolder holder = new RecipientViewHolder();
        holder.avatar = (SmartImageView) view.findViewById(R.id.recip_sel_item_avatar);
        holder.nameView = (BuddyNameView) view.findViewById(R.id.buddy_name_view);
        holder.miidView = (TextView) view.findViewById(R.id.recip_sel_item_miid);
        holder.checkBox = (CheckBox) view.findViewById(R.id.recip_sel_item_check);
        holder.scrollerBlank = view.findViewById(R.id.recip_sel_item_scroller_blank);
        // Disabling clicks on the box lets row taps reach the listener that bindView sets.
        holder.checkBox.setClickable(false);
        view.setTag(holder);
        return view;
    }
}
